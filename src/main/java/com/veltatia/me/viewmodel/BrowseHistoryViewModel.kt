/*
 * Keeps the user's browsing history as a paged list of posts fetched from PostService, and exposes
 * the list, empty, loading and error state as LiveData for a screen to observe. loadHistory starts
 * again at page 0 and replaces the list. loadMoreHistory appends the next page, relying on the
 * isLoading flag and currentPage that loadHistory also sets. clearHistory asks the server to clear
 * the history and then empties the list. A server failure message or an exception's message ends
 * up in error.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import com.veltatia.retrofit.service.bean.PostResponse
import kotlinx.coroutines.launch

class BrowseHistoryViewModel : BaseViewModel() {

    private val postService = ServiceCreator.create(PostService::class.java)

    /**
     * Starts as an empty list rather than null; loadMoreHistory adds to this same list object and
     * sets it again so observers are notified.
     */
    val dataList = MutableLiveData<MutableList<PostResponse>>(mutableListOf())
    val isEmpty = MutableLiveData(false)
    val isLoading = MutableLiveData(false)
    val error = MutableLiveData<String?>()

    /**
     * Zero-based index of the last page loaded; after loadHistory it is 0, so the first
     * loadMoreHistory asks for page 1, which holds items 20 to 39 at a page size of 20.
     */
    private var currentPage = 0
    private val pageSize = 20

    fun loadHistory() {
        // Resetting here makes a later loadMoreHistory continue from page 1, however many pages
        // were loaded before.
        currentPage = 0
        isLoading.value = true
        viewModelScope.launch {
            try {
                val response = postService.getBrowsingHistory(0, pageSize)
                // The flag is cleared before the result is checked, so a success and a server
                // error both end loading; the catch block clears it too.
                isLoading.value = false
                if (response.isSuccess && response.data != null) {
                    val pageData = response.data!!
                    dataList.value = pageData.content.toMutableList()
                    isEmpty.value = pageData.content.isEmpty()
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                isLoading.value = false
                error.value = e.message
            }
        }
    }

    fun loadMoreHistory() {
        // While a page is loading, its answer comes first, so the same page is not asked for twice.
        if (isLoading.value == true) return
        val nextPage = currentPage + 1
        isLoading.value = true
        viewModelScope.launch {
            try {
                val response = postService.getBrowsingHistory(nextPage, pageSize)
                isLoading.value = false
                if (response.isSuccess && response.data != null) {
                    val pageData = response.data!!
                    val currentList = dataList.value ?: mutableListOf()
                    // With 20 items already held, a full page appends 20 more and the list holds
                    // 40.
                    currentList.addAll(pageData.content)
                    dataList.value = currentList
                    // The page only advances once it has been loaded successfully
                    currentPage = nextPage
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                isLoading.value = false
                error.value = e.message
            }
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            try {
                val response = postService.clearBrowsingHistory()
                if (response.isSuccess) {
                    // A new list is set rather than clearing the old one in place, so observers
                    // receive a fresh value.
                    dataList.value = mutableListOf()
                    isEmpty.value = true
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                error.value = e.message
            }
        }
    }
}
