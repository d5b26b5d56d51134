/*
 * Backs a post detail screen by fetching one post and its comment list, then applying like,
 * favorite, follow, comment and delete actions through PostService and UserService. Each call
 * starts on the caller's thread, does network work in viewModelScope on Dispatchers.IO, and
 * switches to Dispatchers.Main for every LiveData write and callback, since setting LiveData.value
 * off the main thread throws. currentPostId is shared state written only by loadPost, and every
 * other post-level method reads it, so loadPost must run first or those methods return without
 * doing anything. Boolean in-progress flags allow one request at a time per action pair.
 */
package com.veltatia.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import com.veltatia.retrofit.service.UserService
import com.veltatia.retrofit.service.bean.CommentResponse
import com.veltatia.retrofit.service.bean.PostResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PostDetailViewModel : BaseViewModel() {

    /**
     * Both services are built once per view model instance and reused by every request.
     */
    internal val postService: PostService = ServiceCreator.create(PostService::class.java)
    internal val userService: UserService = ServiceCreator.create(UserService::class.java)

    /**
     * Holds null both before the first successful load and after deleteCurrentPost succeeds.
     */
    internal val _post = MutableLiveData<PostResponse?>()
    val post: LiveData<PostResponse?> = _post

    internal val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    internal val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    // 评论
    internal val _comments = MutableLiveData<List<CommentResponse>>()
    val comments: LiveData<List<CommentResponse>> = _comments
    internal val _commentLoading = MutableLiveData(false)
    val commentLoading: LiveData<Boolean> = _commentLoading

    /**
     * Empty until loadPost runs. Every post-level method checks isEmpty before sending a request.
     */
    private var currentPostId: String = ""
    /**
     * These flags are plain vars, not synchronized. They are set on the calling thread and cleared
     * on Main in each finally block. Each one is shared by an action and its reverse, such as like
     * and unlike, so the two can never overlap.
     */
    internal var likeActionInProgress = false
    internal var followActionInProgress = false
    internal var favoriteActionInProgress = false
    /**
     * A single flag covers every comment, so liking comment B while the request for comment A is
     * still pending is dropped silently.
     */
    internal var commentLikeActionInProgress = false

    fun loadPost(postId: String) {
        // Set before launching so the loadComments call at the end reads the new id, even though
        // the detail request has not finished yet.
        currentPostId = postId
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                _isLoading.value = true
                _error.value = null
            }
            try {
                val result = postService.getPostDetail(postId)
                // Logs the followed flag and the author nickname at debug level before the success
                // check, so a failed response is logged too.
                android.util.Log.d("PostDetailVM", "getPostDetail response: followed=${result.data?.followed}, author=${result.data?.author?.nickname}")
                withContext(Dispatchers.Main) {
                    _isLoading.value = false
                    // On failure the previous post stays in place, and only error changes. If the
                    // server sends no message, error is set to null.
                    if (result.isSuccess) {
                        _post.value = result.data
                    } else {
                        _error.value = result.message
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("PostDetailVM", "loadPost failed", e)
                withContext(Dispatchers.Main) {
                    _isLoading.value = false
                    // When the exception carries no message, a fixed fallback text is shown
                    // instead.
                    _error.value = e.message ?: "网络异常，请稍后重试"
                }
            }
        }
        // Runs alongside the detail request, not after it. The comment list can arrive before,
        // after, or without the post.
        loadComments()
    }

    /** 加载评论列表 */
    fun loadComments() {
        val postId = currentPostId
        // Nothing is fetched, and commentLoading stays unchanged, until loadPost has set an id.
        if (postId.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                _commentLoading.value = true
            }
            try {
                val result = postService.getComments(postId)
                withContext(Dispatchers.Main) {
                    _commentLoading.value = false
                    // A failed response only clears the loading flag, and the old list stays. A
                    // successful response with null data replaces the list with an empty one.
                    if (result.isSuccess) {
                        val data = result.data
                        _comments.value = data?.content ?: emptyList()
                    }
                }
            } catch (_: Exception) {
                // 评论加载失败不影响主流程
                withContext(Dispatchers.Main) {
                    _commentLoading.value = false
                }
            }
        }
    }

    /** 发表评论 */
    fun sendComment(content: String, parentId: Long? = null) {
        val postId = currentPostId
        // A blank or whitespace-only comment returns without any request and without any feedback.
        if (postId.isEmpty() || content.isBlank()) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = postService.createComment(
                    postId,
                    com.veltatia.retrofit.service.bean.CreateCommentRequest(content, parentId)
                )
                if (result.isSuccess) {
                    // The whole list is fetched again instead of inserting the new comment, so the
                    // server's order and fields are used. Failures, whether thrown or returned,
                    // are dropped and the list is left unchanged.
                    withContext(Dispatchers.Main) { loadComments() }
                }
            } catch (_: Exception) {
            }
        }
    }

    /** 点赞当前帖子 */
    fun likeCurrentPost(onError: (() -> Unit)? = null) {
        // The flag is set before the empty-id check, so the early return below must clear it.
        // Otherwise every later like or unlike would be ignored.
        if (likeActionInProgress) return
        likeActionInProgress = true
        val postId = currentPostId
        if (postId.isEmpty()) {
            likeActionInProgress = false
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = postService.likePost(postId)
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        // The whole post is replaced by the copy the server returns, so liked
                        // state and counts come from the server and are never computed locally.
                        _post.value = result.data
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // onError runs on Main, both for a returned failure and for a thrown
                        // exception. It is not run when a call is dropped because another like
                        // request is in progress.
                        onError?.invoke()
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("PostDetailVM", "likeCurrentPost failed", e)
                withContext(Dispatchers.Main) {
                    onError?.invoke()
                }
            } finally {
                withContext(Dispatchers.Main) {
                    likeActionInProgress = false
                }
            }
        }
    }

    /** 取消点赞当前帖子 */
    fun unlikeCurrentPost(onError: (() -> Unit)? = null) {
        if (likeActionInProgress) return
        likeActionInProgress = true
        val postId = currentPostId
        if (postId.isEmpty()) {
            likeActionInProgress = false
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = postService.unlikePost(postId)
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        // Like likeCurrentPost, the server's copy of the post replaces the local
                        // one in full.
                        _post.value = result.data
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        onError?.invoke()
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("PostDetailVM", "unlikeCurrentPost failed", e)
                withContext(Dispatchers.Main) {
                    onError?.invoke()
                }
            } finally {
                withContext(Dispatchers.Main) {
                    likeActionInProgress = false
                }
            }
        }
    }

    /** 点赞评论 */
    fun likeComment(commentId: Long, onError: (() -> Unit)? = null) {
        if (commentLikeActionInProgress) return
        commentLikeActionInProgress = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Comment ids are Long here but are sent to the service as strings.
                val result = postService.likeComment(commentId.toString())
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) { 
                        // 更新本地评论列表中的点赞状态
                        _comments.value = _comments.value?.map {
                            // Only the matching top-level comment changes. For example, likeCount
                            // 4 becomes 5 and liked becomes true. If the list was never loaded, it
                            // stays null.
                            if (it.id == commentId) it.copy(liked = true, likeCount = it.likeCount + 1) else it
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) { onError?.invoke() }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onError?.invoke() }
            } finally {
                withContext(Dispatchers.Main) { commentLikeActionInProgress = false }
            }
        }
    }

    /** 取消点赞评论 */
    fun unlikeComment(commentId: Long, onError: (() -> Unit)? = null) {
        if (commentLikeActionInProgress) return
        commentLikeActionInProgress = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = postService.unlikeComment(commentId.toString())
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) { 
                        // 更新本地评论列表中的点赞状态
                        _comments.value = _comments.value?.map {
                            if (it.id == commentId) it.copy(
                                liked = false,
                                likeCount = if (it.likeCount > 0) it.likeCount - 1 else it.likeCount
                            ) else it
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) { onError?.invoke() }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onError?.invoke() }
            } finally {
                withContext(Dispatchers.Main) { commentLikeActionInProgress = false }
            }
        }
    }

    /** 加载评论回复 */
    fun loadCommentReplies(commentId: Long, onLoaded: (List<CommentResponse>) -> Unit) {
        // Unlike the like methods, this method uses no in-progress flag, so repeated taps send
        // parallel requests.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = postService.getCommentReplies(commentId.toString())
                if (result.isSuccess) {
                    result.data?.let { pageResp ->
                        withContext(Dispatchers.Main) {
                            // onLoaded is called only on success with non-null data. On any
                            // failure the caller never hears back.
                            onLoaded(pageResp.content)
                        }
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /** 更新评论 */
    fun updateComment(commentId: Long, content: String, onSuccess: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = postService.updateComment(
                    commentId.toString(),
                    com.veltatia.retrofit.service.bean.UpdateCommentRequest(content)
                )
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        // loadComments only starts another request, so onSuccess runs before the
                        // refreshed list arrives.
                        loadComments()
                        onSuccess()
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /** 删除评论 */
    fun deleteComment(commentId: Long, onSuccess: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = postService.deleteComment(commentId.toString())
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        // 从列表中移除该评论
                        _comments.value = _comments.value?.filter { it.id != commentId } ?: emptyList()
                        onSuccess()
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /** 删除当前帖子 */
    fun deleteCurrentPost(onDeleted: (() -> Unit)? = null) {
        // The post id is captured before the detached coroutine starts.
        val postId = currentPostId
        if (postId.isEmpty()) return
        // The page closes as soon as it asks, which cancels viewModelScope, so the request runs
        // outside it and onDeleted is called once the server has deleted the post.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = postService.deletePost(postId)
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        // Clearing the post makes observers of post receive null before onDeleted
                        // runs. A failed or thrown delete leaves the post in place and never calls
                        // onDeleted.
                        _post.value = null
                        onDeleted?.invoke()
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Follows the given authorId, which is not checked against the loaded post's author. Only the
     * local copy is patched, e.g. followerCount 10 becomes 11. If the post has no author, author
     * stays null while followed still becomes true. If no post is loaded nothing changes.
     */
    fun followAuthor(authorId: Long, onError: (() -> Unit)? = null) {
        // There is no currentPostId check here. The request goes out even before any post is
        // loaded.
        if (followActionInProgress) return
        followActionInProgress = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = userService.followUser(authorId.toString())
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        _post.value = _post.value?.let { current ->
                            current.copy(
                                author = current.author?.copy(
                                    followerCount = (current.author?.followerCount ?: 0) + 1
                                ),
                                followed = true
                            )
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) { onError?.invoke() }
                }
            } catch (e: Exception) {
                android.util.Log.e("PostDetailVM", "followUser failed", e)
                withContext(Dispatchers.Main) { onError?.invoke() }
            } finally {
                withContext(Dispatchers.Main) {
                    followActionInProgress = false
                }
            }
        }
    }

    /** 取消关注作者 */
    fun unfollowAuthor(authorId: Long, onError: (() -> Unit)? = null) {
        // This shares followActionInProgress with followAuthor, so a follow and an unfollow can
        // never be in flight together.
        if (followActionInProgress) return
        followActionInProgress = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = userService.unfollowUser(authorId.toString())
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        _post.value = _post.value?.let { current ->
                            current.copy(
                                author = current.author?.copy(
                                    followerCount = ((current.author?.followerCount ?: 0) - 1).coerceAtLeast(0)
                                ),
                                followed = false
                            )
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) { onError?.invoke() }
                }
            } catch (e: Exception) {
                android.util.Log.e("PostDetailVM", "unfollowUser failed", e)
                withContext(Dispatchers.Main) { onError?.invoke() }
            } finally {
                withContext(Dispatchers.Main) {
                    followActionInProgress = false
                }
            }
        }
    }

    /** 收藏当前帖子 */
    fun favoriteCurrentPost(onError: (() -> Unit)? = null) {
        if (favoriteActionInProgress) return
        favoriteActionInProgress = true
        // As in likeCurrentPost, the flag is raised before the id check and lowered on the
        // empty-id return.
        val postId = currentPostId
        if (postId.isEmpty()) {
            favoriteActionInProgress = false
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = postService.favoritePost(postId)
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        // Only favorited changes; no count is adjusted locally.
                        _post.value = _post.value?.let { it.copy(favorited = true) }
                    }
                } else {
                    withContext(Dispatchers.Main) { onError?.invoke() }
                }
            } catch (e: Exception) {
                android.util.Log.e("PostDetailVM", "favoriteCurrentPost failed", e)
                withContext(Dispatchers.Main) { onError?.invoke() }
            } finally {
                withContext(Dispatchers.Main) {
                    favoriteActionInProgress = false
                }
            }
        }
    }

    /** 取消收藏当前帖子 */
    fun unfavoriteCurrentPost(onError: (() -> Unit)? = null) {
        if (favoriteActionInProgress) return
        favoriteActionInProgress = true
        val postId = currentPostId
        if (postId.isEmpty()) {
            favoriteActionInProgress = false
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = postService.unfavoritePost(postId)
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        // This is a local patch like the one in favoriteCurrentPost, so nothing is
                        // read back from the server's response.
                        _post.value = _post.value?.let { it.copy(favorited = false) }
                    }
                } else {
                    withContext(Dispatchers.Main) { onError?.invoke() }
                }
            } catch (e: Exception) {
                android.util.Log.e("PostDetailVM", "unfavoriteCurrentPost failed", e)
                withContext(Dispatchers.Main) { onError?.invoke() }
            } finally {
                withContext(Dispatchers.Main) {
                    favoriteActionInProgress = false
                }
            }
        }
    }

    /** 刷新帖子详情 */
    fun refresh() {
        // Before the first loadPost this does nothing. After it, both the post and the comment
        // list are fetched again.
        if (currentPostId.isNotEmpty()) {
            loadPost(currentPostId)
        }
    }
}
