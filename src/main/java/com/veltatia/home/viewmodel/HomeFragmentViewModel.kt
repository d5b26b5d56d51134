/*
 * Keeps a paged, filtered and sorted list of posts and exposes it as LiveData, together with
 * loading, empty, has-more and error flags. fetchPosts, setFilter, setSortBy and loadFirstTime
 * restart from page 0, while loadMorePosts appends the next page. Both paths go through loadPosts,
 * which runs the request on the IO dispatcher and passes the result to handleResponse on the main
 * thread. The current page, the filters and the sort fields are shared state that is read when a
 * request starts.
 */
package com.veltatia.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import com.veltatia.retrofit.service.bean.PostPageResponse
import com.veltatia.retrofit.service.bean.PostResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragmentViewModel : BaseViewModel() {
    private val postService = ServiceCreator.create(PostService::class.java)

    /**
     * Zero-based index of the next page to request. fetchPosts resets it to 0, and handleResponse
     * increments it only after a successful page with data.
     */
    private var currentPage = 0
    private var loadJob: Job? = null
    private var filterFaction: String? = null
    private var filterRegion: String? = null
    private var filterServer: String? = null
    private var filterBodyType: String? = null
    private var filterGameplay: String? = null
    private var filterTag: String? = null

    private val _postList = MutableLiveData<List<PostResponse>>()
    val postList: LiveData<List<PostResponse>> = _postList

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Starts true and is updated only when page 0 arrives, so appended pages never change it.
     */
    private val _isEmpty = MutableLiveData<Boolean>(true)
    val isEmpty: LiveData<Boolean> = _isEmpty

    private val _hasMore = MutableLiveData<Boolean>()
    val hasMore: LiveData<Boolean> = _hasMore

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    private val pageSize = 10

    // 默认按发布时间倒序排列
    private var sortBy = "publishedAt"
    private var sortDirection = "desc"

    fun loadFirstTime() {
        if (_postList.value.isNullOrEmpty()) {
            fetchPosts()
        }
    }

    fun fetchPosts() {
        currentPage = 0
        // A page still loading belongs to the old filter or sort: it is dropped, not shown.
        loadJob?.cancel()
        // loadPosts returns early while this flag is true, so a stale true left by the cancelled
        // job would block the new request.
        _isLoading.value = false
        loadPosts()
    }

    fun loadMorePosts() {
        // A null hasMore, before any response has arrived, still allows loading. Only an explicit
        // false stops it.
        if (_hasMore.value == false || _isLoading.value == true) {
            return
        }
        loadPosts()
    }

    fun setFilter(
        faction: String? = null,
        region: String? = null,
        server: String? = null,
        bodyType: String? = null,
        gameplay: String? = null,
        tag: String? = null
    ) {
        filterFaction = faction
        filterRegion = region
        filterServer = server
        filterBodyType = bodyType
        filterGameplay = gameplay
        filterTag = tag
        fetchPosts()
    }

    fun setSortBy(sortBy: String, sortDirection: String = "desc") {
        this.sortBy = sortBy
        this.sortDirection = sortDirection
        fetchPosts()
    }

    private fun loadPosts() {
        // A call made while a request is running is dropped rather than queued.
        if (_isLoading.value == true) return
        _isLoading.value = true

        // 在协程中使用 IO 调度器执行网络请求
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // 直接调用 Retrofit 挂起函数
                val response = postService.getPostList(
                    currentPage,
                    pageSize,
                    filterFaction,
                    filterRegion,
                    filterServer,
                    filterBodyType,
                    filterGameplay,
                    filterTag,
                    sortBy,
                    sortDirection
                )

                // 切换到主线程更新 UI
                withContext(Dispatchers.Main) {
                    handleResponse(response)
                }
            } catch (e: Exception) {
                // 切换到主线程处理异常
                withContext(Dispatchers.Main) {
                    // Setting hasMore to false blocks loadMorePosts until a later fetchPosts
                    // succeeds and sets it again.
                    _error.value = e.message
                    _isLoading.value = false
                    _hasMore.value = false
                }
            }
        }
    }

    private fun handleResponse(response: BaseResponse<PostPageResponse>) {
        _isLoading.value = false
        val data = response.data
        if (response.isSuccess()) {
            // A success with no data changes only the loading flag.
            if (data == null) return
            // Page 0 replaces the whole list. For example, after setFilter the old results are
            // discarded rather than appended to.
            if (currentPage == 0) {
                _postList.value = data.content
                _isEmpty.value = data.content.isEmpty()
            } else {
                val current = _postList.value.orEmpty()
                _postList.value = current + data.content
            }
            // Example: with totalPages 3, page 0 or 1 gives true and page 2 gives false. With
            // totalPages 0, 0 < -1 is false.
            _hasMore.value = currentPage < data.totalPages - 1
            _error.value = null
            currentPage++
        } else {
            _error.value = response.message
            _hasMore.value = false
        }
    }

    fun updatePost(updatedPost: PostResponse) {
        val currentList = _postList.value ?: return
        // Replaces the matching post in place so its position in the list is kept. If no id
        // matches, or no list has loaded yet, nothing changes.
        val index = currentList.indexOfFirst { it.id == updatedPost.id }
        if (index != -1) {
            val newList = currentList.toMutableList()
            newList[index] = updatedPost
            _postList.value = newList
        }
    }
}
