/*
 * Runs a paged keyword search over posts and exposes the results and the loading, empty,
 * more-pages and error flags as LiveData for a screen to observe. doSearch and applyFilters start
 * again at page 0 and replace the list, while loadMore moves to the next page and appends to it.
 * All three go through executeSearch, which reads the stored keyword, page and filters, calls the
 * post service on the IO dispatcher, and posts the outcome back. When an appended page fails, the
 * page number is stepped back, so the same page is asked for again.
 */
package com.veltatia.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import com.veltatia.retrofit.service.bean.PostResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchActivityViewModel : BaseViewModel() {

    private val postService = ServiceCreator.create(PostService::class.java)

    val searchResults = MutableLiveData<List<PostResponse>>()
    val isLoading = MutableLiveData(false)
    val isEmpty = MutableLiveData(false)
    val hasMore = MutableLiveData(false)
    val error = MutableLiveData<String?>()
    val currentFilters = MutableLiveData<Map<String, String>>(emptyMap())

    private var currentKeyword = ""
    private var currentPage = 0
    private val pageSize = 10
    var historyList: MutableLiveData<List<String>> = MutableLiveData() // 搜索历史列表

    fun doSearch(keyword: String) {
        // A blank keyword or one over 100 characters is ignored, so the earlier keyword and
        // results stay in place.
        if (keyword.isBlank() || keyword.length > 100) return
        currentKeyword = keyword
        currentPage = 0
        executeSearch(append = false)
    }

    fun loadMore() {
        // A null value counts as false, so loadMore does nothing until a response has set hasMore
        // to true.
        val hasMoreValue = hasMore.value ?: false
        val isLoadingValue = isLoading.value ?: false
        if (!hasMoreValue || isLoadingValue) return
        currentPage++
        executeSearch(append = true)
    }

    fun applyFilters(filters: Map<String, String>) {
        currentFilters.value = filters
        currentPage = 0
        // The filters are stored even when there is no keyword yet, and the next doSearch uses
        // them.
        if (currentKeyword.isNotBlank()) executeSearch(append = false)
    }

    private fun executeSearch(append: Boolean) {
        // Set before launching, so a second loadMore made before the response arrives does nothing.
        isLoading.value = true
        viewModelScope.launch {
            error.postValue(null)
            try {
                // Only the keys faction, region, server, bodyType and gameplay are read, so any
                // other key in the map is not sent.
                val filters = currentFilters.value ?: emptyMap()
                val response = withContext(Dispatchers.IO) {
                    postService.searchPosts(
                        keyword = currentKeyword,
                        page = currentPage,
                        size = pageSize,
                        factionTag = filters["faction"],
                        regionTag = filters["region"],
                        serverTag = filters["server"],
                        bodyTypeTag = filters["bodyType"],
                        gameplay = filters["gameplay"]
                    )
                }
                if (response.isSuccess()) {
                    val data = response.data
                    // A success that carries no data changes nothing except the loading flag.
                    if (data != null) {
                        val newList = if (append) {
                            (searchResults.value ?: emptyList()).toMutableList().also {
                                it.addAll(data.content)
                            }
                        } else {
                            data.content
                        }
                        searchResults.postValue(newList)
                        // Pages count from 0. With totalPages 3, page 1 gives 2 < 3, which is
                        // true, and page 2 gives 3 < 3, which is false, so loading stops.
                        hasMore.postValue(currentPage + 1 < data.totalPages)
                        // An empty appended page does not set the empty flag, because the earlier
                        // results are still shown.
                        isEmpty.postValue(data.content.isEmpty() && !append)
                    }
                } else {
                    // A failed next page is asked for again by the next loadMore.
                    if (append) currentPage--
                    error.postValue(response.message)
                }
            } catch (e: Exception) {
                if (append) currentPage--
                error.postValue(e.message ?: "搜索失败")
            } finally {
                // Clearing the flag in finally lets loadMore run again after success, failure or
                // an exception.
                isLoading.postValue(false)
            }
        }
    }
}
