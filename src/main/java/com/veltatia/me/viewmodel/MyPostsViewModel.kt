/*
 * Pages through the posts that PostService.getUserPosts returns for SessionManager.userId, twenty
 * per request, and exposes the list, a loading flag, an empty flag and an error message as
 * LiveData. loadPosts resets to page 0 and replaces the list. loadMorePosts appends the following
 * page and only then advances currentPage. Both read the user id on every call, so a null id stops
 * a fetch before any flag changes.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import com.veltatia.retrofit.service.bean.PostResponse

import kotlinx.coroutines.launch

class MyPostsViewModel : BaseViewModel() {

    private val postService = ServiceCreator.create(PostService::class.java)

    val dataList = MutableLiveData<MutableList<PostResponse>>(mutableListOf())
    val isEmpty = MutableLiveData<Boolean>(false)
    val isLoading = MutableLiveData<Boolean>(false)
    val error = MutableLiveData<String?>()

    private var currentPage = 0
    private val pageSize = 20

    fun loadPosts() {
        val userId = SessionManager.userId
        if (userId == null) {
            // Without a user id no request is made and isLoading is left unchanged. The message
            // reaches the screen only through error.
            error.value = "请先登录"
            return
        }
        currentPage = 0
        isLoading.value = true
        viewModelScope.launch {
            try {
                // The fourth argument is the constant 1, on the first page and on every later
                // page.
                val response = postService.getUserPosts(userId, currentPage, pageSize, 1)
                isLoading.value = false
                if (response.isSuccess() && response.data != null) {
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

    fun loadMorePosts() {
        // Unlike loadPosts, a missing user id here returns silently without setting error.
        val userId = SessionManager.userId ?: return
        // While a page is loading, its answer comes first, so the same page is not asked for twice.
        if (isLoading.value == true) return
        // The page counter only advances once the page has been loaded
        val nextPage = currentPage + 1
        isLoading.value = true
        viewModelScope.launch {
            try {
                val response = postService.getUserPosts(userId, nextPage, pageSize, 1)
                isLoading.value = false
                if (response.isSuccess() && response.data != null) {
                    // Falls back to a new list only if dataList was set to null, since it starts
                    // non-null.
                    val currentList = dataList.value ?: mutableListOf()
                    currentList.addAll(response.data!!.content)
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
