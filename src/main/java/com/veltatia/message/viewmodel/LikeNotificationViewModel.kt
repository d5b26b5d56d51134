/*
 * Pages through like and interaction notifications from NotificationService.getInteractions and
 * exposes them as LiveData. loadFirstPage restarts at page 0, while loadNextPage continues only
 * while more pages exist and nothing is loading. loadPage fetches 20 entries per request and
 * converts each to a LikeNotificationItem. Its guard drops a reply once a reset has moved
 * currentPage.
 */
package com.veltatia.message.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.message.entity.LikeNotificationItem
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.NotificationService
import com.veltatia.retrofit.service.bean.InteractionResponse
import com.veltatia.retrofit.service.bean.parseIso8601ToMillis

import kotlinx.coroutines.launch

class LikeNotificationViewModel : BaseViewModel() {

    private val service = ServiceCreator.create(NotificationService::class.java)

    val dataList = MutableLiveData<MutableList<LikeNotificationItem>>(mutableListOf())
    val isEmpty = MutableLiveData(true)
    /**
     * True from the start, which blocks loadNextPage until loadFirstPage has completed once.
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
        // Guards against duplicate requests from repeated scroll triggers while a page is pending
        // or none remain.
        if (!hasMore || isLoading.value == true) return
        loadPage()
    }

    private fun loadPage() {
        viewModelScope.launch {
            isLoading.value = true
            try {
                val page = currentPage
                val resp = service.getInteractions(page, 20)
                // A refresh while this page loaded has reset the counter; this answer is stale.
                if (page != currentPage) return@launch
                if (resp.isSuccess && resp.data != null) {
                    val pageResp = resp.data!!
                    val items = pageResp.content.map { it.toEntity() }
                    // A first page replaces the old items, while any later page is added after the
                    // current ones.
                    val list = if (currentPage == 0) items else {
                        dataList.value?.plus(items) ?: items
                    }
                    dataList.value = list.toMutableList()
                    isEmpty.value = list.isEmpty()
                    // currentPage stays on the last index once hasMore is false, so page 1 of
                    // totalPages 2 stops paging.
                    hasMore = currentPage < pageResp.totalPages.toInt() - 1
                    if (hasMore) currentPage++
                } else {
                    error.value = resp.message
                }
            } catch (e: Exception) {
                // The error LiveData receives the exception message, which can be null.
                error.value = e.message
            } finally {
                isLoading.value = false
            }
        }
    }

    /**
     * A null targetTitle becomes empty text, and the ids are converted with toLong.
     */
    private fun InteractionResponse.toEntity() = LikeNotificationItem(
        fromUserId.toLong(),
        fromNickname,
        fromAvatarUrl,
        type,
        targetId.toLong(),
        targetTitle ?: "",
        postId.toLong(),
        parseIso8601ToMillis(createdAt)
    )
}
