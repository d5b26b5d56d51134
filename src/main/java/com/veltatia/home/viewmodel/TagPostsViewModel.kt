/*
 * Loads the posts for one tag page by page, newest published first, and exposes them with the
 * loading, empty, more-pages and error flags as LiveData. loadTagPosts starts again at page 0 and
 * replaces the list, while loadMore moves to the next page and appends to it. Both go through
 * executeLoad, which calls the post service on the IO dispatcher with the stored tag name and
 * page, 20 posts at a time.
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

class TagPostsViewModel : BaseViewModel() {

    private val postService = ServiceCreator.create(PostService::class.java)

    val posts = MutableLiveData<List<PostResponse>>()
    val isLoading = MutableLiveData(false)
    val isEmpty = MutableLiveData(false)
    val hasMore = MutableLiveData(false)
    val error = MutableLiveData<String?>()

    private var currentTagName = ""
    private var currentPage = 0
    private val pageSize = 20

    fun loadTagPosts(tagName: String) {
        // A blank tag name is ignored, so the earlier tag and posts stay in place.
        if (tagName.isBlank()) return
        currentTagName = tagName
        currentPage = 0
        executeLoad(append = false)
    }

    fun loadMore() {
        val hasMoreValue = hasMore.value ?: false
        val isLoadingValue = isLoading.value ?: false
        // A null value counts as false, so no page is fetched until a response has set hasMore to
        // true and the previous load has finished.
        if (!hasMoreValue || isLoadingValue) return
        currentPage++
        executeLoad(append = true)
    }

    private fun executeLoad(append: Boolean) {
        // Set at once, so a second loadMore made before the response arrives does nothing.
        isLoading.value = true
        // Any earlier error is cleared before the coroutine starts.
        error.postValue(null)
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    postService.getPostsByTag(
                        tagName = currentTagName,
                        page = currentPage,
                        size = pageSize,
                        sort = "publishedAt",
                        order = "desc"
                    )
                }
                if (response.isSuccess()) {
                    val data = response.data
                    if (data != null) {
                        val newList = if (append) {
                            (posts.value ?: emptyList()).toMutableList().also { it.addAll(data.content) }
                        } else {
                            data.content
                        }
                        posts.postValue(newList)
                        // With totalPages 4, loading page 3 gives 4 < 4, which is false, so later
                        // calls to loadMore do nothing.
                        hasMore.postValue(currentPage + 1 < data.totalPages)
                        // Only a first page with no content sets the empty flag.
                        isEmpty.postValue(data.content.isEmpty() && !append)
                    }
                } else {
                    // A failed next page is asked for again by the next loadMore.
                    if (append) currentPage--
                    error.postValue(response.message)
                }
            } catch (e: Exception) {
                // Exceptions thrown by the request also step the page back, and a fixed text is
                // used when the exception has no message.
                if (append) currentPage--
                error.postValue(e.message ?: "加载失败")
            } finally {
                // Clearing the flag in finally lets loadMore run again whatever the outcome.
                isLoading.postValue(false)
            }
        }
    }
}
