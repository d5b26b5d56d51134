/*
 * Pages through the posts from PostService.getUserFavorites, twenty per request, and exposes the
 * list, a loading flag, an empty flag and an error message as LiveData. loadCollections resets to
 * page 0 and replaces the list. loadMoreCollections appends the following page. Both share
 * currentPage and isLoading. Calling loadMoreCollections before any load fetches page 1, since
 * currentPage starts at 0.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import com.veltatia.retrofit.service.bean.PostResponse

import kotlinx.coroutines.launch

class MyCollectionsViewModel : BaseViewModel() {

    private val postService = ServiceCreator.create(PostService::class.java)

    /**
     * Starts as an empty list, so loadMoreCollections can append to it even before a first load.
     */
    val dataList = MutableLiveData<MutableList<PostResponse>>(mutableListOf())
    val isEmpty = MutableLiveData<Boolean>(false)
    val isLoading = MutableLiveData<Boolean>(false)
    /**
     * Holds the server message or exception message of the last failure. A later success does not
     * clear it.
     */
    val error = MutableLiveData<String?>()

    /**
     * Index of the last page taken in. With pageSize 20, page 2 covers items 40 to 59.
     */
    private var currentPage = 0
    private val pageSize = 20

    fun loadCollections() {
        currentPage = 0
        isLoading.value = true
        viewModelScope.launch {
            try {
                val response = postService.getUserFavorites(currentPage, pageSize)
                isLoading.value = false
                if (response.isSuccess() && response.data != null) {
                    // The page is copied into a new mutable list, so later appends in
                    // loadMoreCollections do not change response.data.
                    dataList.value = response.data!!.content.toMutableList()
                    isEmpty.value = response.data!!.content.isEmpty()
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                isLoading.value = false
                error.value = e.message
            }
        }
    }

    /**
     * Pages are zero-based. The first load fetches page 0, so this fetches 1, 2 and so on.
     * Nothing is fetched while a page is loading, so the same page is not asked for twice.
     */
    fun loadMoreCollections() {
        if (isLoading.value == true) return
        // The page counter only advances once the page has been loaded
        val nextPage = currentPage + 1
        isLoading.value = true
        viewModelScope.launch {
            try {
                val response = postService.getUserFavorites(nextPage, pageSize)
                isLoading.value = false
                if (response.isSuccess() && response.data != null) {
                    val currentList = dataList.value ?: mutableListOf()
                    currentList.addAll(response.data!!.content)
                    // Setting the same list instance again still notifies observers, because
                    // setValue dispatches on every call.
                    dataList.value = currentList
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
}
