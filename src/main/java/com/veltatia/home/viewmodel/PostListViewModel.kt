/*
 * Holds a post list, plus its loading, error and emptiness state, as LiveData for a screen to
 * observe, and fills it through PostRepository calls launched in viewModelScope. The two load
 * methods replace the whole list and derive isEmpty from its size. On failure they store a
 * message, clear the list and mark it empty. Like, unlike and report call the repository first,
 * then patch the matching post in the current list through updatePostInList, so a failed call
 * leaves the list as it was. Deleting a post refetches the full unfiltered list instead.
 */
package com.veltatia.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.model.Post
import com.veltatia.database.repository.PostRepository
import kotlinx.coroutines.launch

class PostListViewModel(
    private val postRepository: PostRepository
) : BaseViewModel() {
    
    // 帖子列表
    private val _posts = MutableLiveData<List<Post>>()
    val posts: LiveData<List<Post>> = _posts
    
    // 加载状态
    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading
    
    // 错误信息
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    // 列表是否为空
    private val _isEmpty = MutableLiveData<Boolean>(false)
    val isEmpty: LiveData<Boolean> = _isEmpty
    
    /**
     * 加载帖子列表
     */
    fun loadPosts() {
        // viewModelScope dispatches on the main thread, which is what lets this body assign .value
        // directly.
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
                
                val postList = postRepository.getAllPosts()
                _posts.value = postList
                _isEmpty.value = postList.isEmpty()
            } catch (e: Exception) {
                _error.value = "加载帖子失败: ${e.message}"
                _posts.value = emptyList()
                _isEmpty.value = true
            } finally {
                // Runs after success and failure alike, so the loading flag is cleared either way.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 刷新帖子列表
     */
    fun refreshPosts() {
        // Same as loadPosts, so filters passed earlier to loadPostsWithFilters are not reapplied.
        loadPosts()
    }
    
    /**
     * 根据筛选条件加载帖子
     */
    fun loadPostsWithFilters(
        sect: String? = null,
        region: String? = null,
        server: String? = null,
        bodyType: String? = null,
        playStyle: String? = null
    ) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
                
                // Null arguments are passed through as they are; how a null narrows the result is
                // decided by the repository.
                val postList = postRepository.getPostsByFilters(
                    sect = sect,
                    region = region,
                    server = server,
                    bodyType = bodyType,
                    playStyle = playStyle
                )
                _posts.value = postList
                _isEmpty.value = postList.isEmpty()
            } catch (e: Exception) {
                _error.value = "筛选帖子失败: ${e.message}"
                _posts.value = emptyList()
                _isEmpty.value = true
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 删除帖子
     */
    fun deletePost(postId: String) {
        viewModelScope.launch {
            try {
                // Only after the delete succeeds does it reload, which launches a separate
                // coroutine; errors from that reload are reported by loadPosts, not by this catch.
                postRepository.deletePost(postId)
                // 重新加载帖子列表
                loadPosts()
            } catch (e: Exception) {
                _error.value = "删除帖子失败: ${e.message}"
            }
        }
    }
    
    /**
     * 点赞帖子
     */
    fun likePost(postId: String) {
        viewModelScope.launch {
            try {
                // The count is raised locally rather than refetched, so 4 shows as 5.
                postRepository.likePost(postId)
                // 更新本地列表中的点赞数
                updatePostInList(postId) { post ->
                    post.copy(likeCount = post.likeCount + 1)
                }
            } catch (e: Exception) {
                _error.value = "点赞失败: ${e.message}"
            }
        }
    }
    
    /**
     * 取消点赞帖子
     */
    fun unlikePost(postId: String) {
        viewModelScope.launch {
            try {
                // After success the count is lowered locally with a floor of zero: 3 becomes 2,
                // and 0 stays 0.
                postRepository.unlikePost(postId)
                // 更新本地列表中的点赞数
                updatePostInList(postId) { post ->
                    post.copy(likeCount = maxOf(0, post.likeCount - 1))
                }
            } catch (e: Exception) {
                _error.value = "取消点赞失败: ${e.message}"
            }
        }
    }
    
    /**
     * 举报帖子
     */
    fun reportPost(postId: String, reason: String) {
        viewModelScope.launch {
            try {
                postRepository.reportPost(postId, reason)
                // 更新本地列表中的举报状态
                updatePostInList(postId) { post ->
                    post.copy(isReported = true, reportReason = reason)
                }
            } catch (e: Exception) {
                _error.value = "举报帖子失败: ${e.message}"
            }
        }
    }
    
    /**
     * 获取帖子详情
     */
    suspend fun getPostById(postId: String): Post? {
        // A failure sets error and returns null, so callers need error to tell a failure from a
        // null result. Because error is assigned with .value, this must be called on the main
        // thread.
        return try {
            postRepository.getPostById(postId)
        } catch (e: Exception) {
            _error.value = "获取帖子详情失败: ${e.message}"
            null
        }
    }
    
    /**
     * 更新列表中的指定帖子
     */
    private fun updatePostInList(postId: String, update: (Post) -> Post) {
        // If nothing has been loaded yet, nothing is changed. Every post whose postId matches is
        // transformed.
        val currentList = _posts.value ?: return
        val updatedList = currentList.map { post ->
            if (post.postId == postId) {
                update(post)
            } else {
                post
            }
        }
        // A new list is assigned even if no id matched, so observers are notified in either case.
        _posts.value = updatedList
    }
}
