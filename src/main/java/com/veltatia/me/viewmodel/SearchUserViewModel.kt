/*
 * Runs a debounced user search and publishes its state through LiveData. onSearchTextChanged waits
 * 300 ms, then doSearch fetches either one user for a "#digits" query or a page of keyword
 * results. loadMore advances currentPage and appends the next page to the list. Follow and
 * unfollow calls rewrite the matching item in the current list. searchJob is shared: each new
 * keystroke cancels it, and doSearch replaces it with its own request job.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.UserService
import com.veltatia.retrofit.service.bean.UserInfoResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 搜索用户 ViewModel
 */
class SearchUserViewModel : BaseViewModel() {

    /**
     * Holds every page loaded so far for the current keyword; doSearch and the follow methods set
     * it with postValue from coroutines.
     */
    val searchResults = MutableLiveData<List<UserInfoResponse>>()
    val isLoading = MutableLiveData(false)
    val isEmpty = MutableLiveData(false)
    /**
     * Gates loadMore; only a keyword page response sets it to true.
     */
    val hasMore = MutableLiveData(false)
    val error = MutableLiveData<String?>()

    private var currentKeyword = ""
    /**
     * Page numbers start at zero, so with currentPage 1 and totalPages 3 the check 2 < 3 leaves
     * hasMore true.
     */
    private var currentPage = 0
    private val pageSize = 20
    private var searchJob: Job? = null

    private val userService = ServiceCreator.create(UserService::class.java)

    /**
     * 搜索文本变化（带防抖）
     */
    fun onSearchTextChanged(text: String) {
        // Cancelling stops a search still waiting out the delay, or the request that doSearch
        // keeps in searchJob, so an older answer can't replace newer or cleared results.
        searchJob?.cancel()
        // Blank text clears the list and keeps isEmpty false, so no empty-result state shows when
        // there is no query.
        if (text.isBlank()) {
            searchResults.postValue(emptyList())
            isEmpty.postValue(false)
            return
        }
        searchJob = viewModelScope.launch {
            delay(300) // 防抖 300ms
            doSearch(text)
        }
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        // Because isLoading is set synchronously here, a second call made before the coroutine
        // runs is rejected; setValue requires the main thread.
        if (hasMore.value == true && isLoading.value != true) {
            isLoading.value = true
            // The page is advanced before the request, and doSearch steps it back if that page
            // fails.
            currentPage++
            doSearch(currentKeyword, append = true)
        }
    }

    /**
     * 关注用户
     */
    fun followUser(userId: Long) {
        viewModelScope.launch {
            try {
                // The request runs on the IO dispatcher, and execution returns to the launching
                // context to update LiveData.
                val response = withContext(Dispatchers.IO) {
                    userService.followUser(userId.toString())
                }
                if (response.isSuccess()) {
                    // 更新列表中该用户的关注状态
                    updateItemFollowing(userId, true)
                } else {
                    error.postValue(response.message)
                }
            } catch (e: Exception) {
                // Falls back to a fixed message when the exception carries none.
                error.postValue(e.message ?: "关注失败")
            }
        }
    }

    /**
     * 取消关注
     */
    fun unfollowUser(userId: Long) {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    userService.unfollowUser(userId.toString())
                }
                if (response.isSuccess()) {
                    updateItemFollowing(userId, false)
                } else {
                    error.postValue(response.message)
                }
            } catch (e: Exception) {
                error.postValue(e.message ?: "取消关注失败")
            }
        }
    }

    /**
     * 更新列表中指定用户的关注状态
     */
    private fun updateItemFollowing(userId: Long, isFollowing: Boolean) {
        // With no list loaded there is nothing to update.
        val currentList = searchResults.value ?: return
        val updated = currentList.map {
            if (it.id == userId) it.copy(isFollowing = isFollowing) else it
        }
        searchResults.postValue(updated)
    }

    private fun doSearch(keyword: String, append: Boolean = false) {
        currentKeyword = keyword
        // A new keyword always starts again from the first page.
        if (!append) currentPage = 0

        searchJob = viewModelScope.launch {
            isLoading.postValue(true)
            error.postValue(null)
            try {
                // Check if it's a user ID search (#XXX format)
                val userIdMatch = Regex("^#(\\d+)$").find(keyword.trim())
                if (userIdMatch != null) {
                    // Group 1 is the digits after '#', so "#123" requests user "123", " #123 "
                    // also matches after trimming, and "#12a" becomes a keyword search.
                    val userId = userIdMatch.groupValues[1]
                    val response = withContext(Dispatchers.IO) {
                        userService.getUserInfo(userId)
                    }
                    val user = response.data
                    if (response.isSuccess() && user != null) {
                        searchResults.postValue(listOf(user))
                        isEmpty.postValue(false)
                        // A lookup by ID returns at most one user, so paging is switched off.
                        hasMore.postValue(false)
                    } else {
                        searchResults.postValue(emptyList())
                        isEmpty.postValue(true)
                    }
                } else {
                    val response = withContext(Dispatchers.IO) {
                        userService.searchUsers(keyword, currentPage, pageSize)
                    }
                    if (response.isSuccess()) {
                        val pageData = response.data
                        if (pageData != null) {
                            if (append) {
                                // Appending joins the new page onto the items already shown.
                                val current = searchResults.value ?: emptyList()
                                searchResults.postValue(current + pageData.content)
                            } else {
                                searchResults.postValue(pageData.content)
                            }
                            hasMore.postValue(currentPage + 1 < pageData.totalPages)
                            // Only an empty first page counts as no results; an empty appended
                            // page leaves the list as it is.
                            isEmpty.postValue(pageData.content.isEmpty() && !append)
                        }
                    } else {
                        // A failed next page is asked for again by the next loadMore.
                        if (append) currentPage--
                        error.postValue(response.message)
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown, so a superseded search reports no error and keeps its
                // page number, while finally still clears isLoading.
                if (e is CancellationException) throw e
                if (append) currentPage--
                error.postValue(e.message ?: "搜索失败")
            } finally {
                // Runs on success, failure and cancellation alike, so loading never stays stuck
                // on.
                isLoading.postValue(false)
            }
        }
    }
}
