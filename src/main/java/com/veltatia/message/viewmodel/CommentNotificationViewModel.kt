/*
 * Loads comment notifications page by page from NotificationService and publishes them through
 * LiveData. loadFirstPage resets paging and loadNextPage requests the following page. Both call
 * loadPage in viewModelScope, which maps each entry to a CommentNotificationItem. currentPage and
 * hasMore keep the paging position between calls.
 */
package com.veltatia.message.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.message.entity.CommentNotificationItem
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.NotificationService
import com.veltatia.retrofit.service.bean.CommentNotificationResponse
import com.veltatia.retrofit.service.bean.parseIso8601ToMillis

import kotlinx.coroutines.launch

class CommentNotificationViewModel : BaseViewModel() {

    private val service = ServiceCreator.create(NotificationService::class.java)

    val dataList = MutableLiveData<MutableList<CommentNotificationItem>>(mutableListOf())
    val isEmpty = MutableLiveData(true)
    /**
     * Starts true, so loadNextPage does nothing until a first load has finished.
     */
    val isLoading = MutableLiveData(true)
    val error = MutableLiveData<String?>()

    private var currentPage = 0
    private var hasMore = true

    fun loadFirstPage() {
        currentPage = 0
        hasMore = true
        loadPage()
    }

    fun loadNextPage() {
        // Skips when the last page is reached or a request is in flight, so one page is never
        // fetched twice.
        if (!hasMore || isLoading.value == true) return
        loadPage()
    }

    private fun loadPage() {
        viewModelScope.launch {
            isLoading.value = true
            try {
                val page = currentPage
                val resp = service.getComments(page, 20)
                // A refresh while this page loaded has reset the counter; this answer is stale.
                if (page != currentPage) return@launch
                if (resp.isSuccess && resp.data != null) {
                    val pageResp = resp.data!!
                    val items = pageResp.content.map { it.toEntity() }
                    // Page 0 replaces the list, so a refresh drops older items; later pages are
                    // appended to it.
                    val list = if (currentPage == 0) items else {
                        dataList.value?.plus(items) ?: items
                    }
                    dataList.value = list.toMutableList()
                    isEmpty.value = list.isEmpty()
                    // With totalPages 3, pages 0 and 1 advance the counter, and page 2 sets
                    // hasMore to false; totalPages 0 also gives false.
                    hasMore = currentPage < pageResp.totalPages.toInt() - 1
                    if (hasMore) currentPage++
                } else {
                    error.value = resp.message
                }
            } catch (e: Exception) {
                // Any exception from the call or the mapping ends up here, and its message may be
                // null.
                error.value = e.message
            } finally {
                isLoading.value = false
            }
        }
    }

    /**
     * A missing title or comment becomes empty text, and createdAt goes through
     * parseIso8601ToMillis.
     */
    private fun CommentNotificationResponse.toEntity() = CommentNotificationItem(
        fromUserId.toLong(),
        fromNickname,
        fromAvatarUrl,
        type,
        postId.toLong(),
        postTitle ?: "",
        commentId.toLong(),
        commentContent ?: "",
        parseIso8601ToMillis(createdAt)
    )
}
