/*
 * Holds the state of a user profile screen: the profile itself, the follow relation with that
 * user, and two paged lists of posts and favorites, each exposed as read-only LiveData backed by a
 * private mutable one. loadUserProfile stores currentUserId, fetches the profile and then checks
 * the follow status. toggleFollow picks follow or unfollow from the current follow state and
 * re-fetches the profile afterwards. The first-page loaders reset paging and replace their list,
 * while the load-more methods read currentUserId, so loadUserProfile must have run with a
 * non-blank id first. All requests run in viewModelScope and set values on the main thread.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import com.veltatia.retrofit.service.UserService
import com.veltatia.retrofit.service.bean.PagedResult
import com.veltatia.retrofit.service.bean.PostResponse
import com.veltatia.retrofit.service.bean.UserInfoResponse
import kotlinx.coroutines.launch

/**
 * 用户主页ViewModel
 * 负责处理用户主页数据加载和关注操作
 */
class UserProfileViewModel : BaseViewModel() {
    
    /**
     * Created once per view model: profile and follow calls go through userService, post and
     * favorite lists through postService.
     */
    private val userService = ServiceCreator.create(UserService::class.java)
    private val postService = ServiceCreator.create(PostService::class.java)
    
    // 用户信息，使用API返回的数据
    private val _userProfile = MutableLiveData<UserInfoResponse?>()
    /**
     * Stays null until the first successful fetch; a failed fetch leaves the last profile in
     * place.
     */
    val userProfile: LiveData<UserInfoResponse?> = _userProfile
    
    // 关注状态
    private val _followState = MutableLiveData<FollowState>(FollowState.NOT_FOLLOWING)
    /**
     * Starts as NOT_FOLLOWING, and toggleFollow branches on this value, so a toggle made before
     * checkFollowStatus finishes sends a follow request.
     */
    val followState: LiveData<FollowState> = _followState
    
    // 加载状态
    private val _isFollowLoading = MutableLiveData<Boolean>(false)
    /**
     * The finally block in toggleFollow clears this on success, failure and exception alike.
     */
    val isFollowLoading: LiveData<Boolean> = _isFollowLoading
    
    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading
    
    /**
     * Cleared only when loadUserProfile starts, so a follow error stays visible until the next
     * profile load.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    // 帖子列表状态
    private val _posts = MutableLiveData<MutableList<PostResponse>>(mutableListOf())
    /**
     * Exposes the list instance itself: loadMorePosts appends to it in place and then reassigns it
     * so observers are notified.
     */
    val posts: LiveData<MutableList<PostResponse>> = _posts
    
    private val _isPostsLoading = MutableLiveData<Boolean>(false)
    val isPostsLoading: LiveData<Boolean> = _isPostsLoading
    
    /**
     * Reflects only the first page; loading more pages never changes it.
     */
    private val _isPostsEmpty = MutableLiveData<Boolean>(false)
    val isPostsEmpty: LiveData<Boolean> = _isPostsEmpty
    
    // 收藏列表状态
    private val _favorites = MutableLiveData<MutableList<PostResponse>>(mutableListOf())
    val favorites: LiveData<MutableList<PostResponse>> = _favorites

    private val _isFavoritesLoading = MutableLiveData<Boolean>(false)
    val isFavoritesLoading: LiveData<Boolean> = _isFavoritesLoading

    private val _isFavoritesEmpty = MutableLiveData<Boolean>(false)
    val isFavoritesEmpty: LiveData<Boolean> = _isFavoritesEmpty
    
    // 记录是否已经加载过收藏数据
    var favoritesLoaded = false
        private set
    
    // 分页相关
    private var postsPage = 0
    /**
     * Page indexes are zero-based, so 0 means only the first page has been loaded.
     */
    private var favoritesPage = 0
    private var hasMorePosts = true
    private var hasMoreFavorites = true
    /**
     * Used for both lists.
     */
    private val pageSize = 20
    
    // 保存当前加载的用户ID
    private var currentUserId: String = ""
    
    /**
     * 加载用户主页信息
     */
    fun loadUserProfile(userId: String) {
        // 用户ID无效时直接返回
        if (userId.isBlank()) return
        
        // 保存当前用户ID
        currentUserId = userId
        
        // The loading flag is cleared before branching, so it is false on both the success and
        // error paths.
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
                
                // 获取指定用户信息
                val userResponse = userService.getUserInfo(userId)
                
                _isLoading.value = false
                // Needs both a success result and non-null data; anything else shows the response
                // message.
                if (userResponse.isSuccess() && userResponse.data != null) {
                    // 设置用户资料
                    _userProfile.value = userResponse.data
                    
                    // 检查关注状态
                    checkFollowStatus(userId)
                } else {
                    _error.value = userResponse.message
                }
            } catch (e: Exception) {
                _isLoading.value = false
                _error.value = "加载失败: ${e.message}"
            }
        }
    }
    
    /**
     * 刷新用户主页数据
     */
    fun refreshUserProfile(userId: String) {
        // Identical to a fresh load, including the follow status check.
        loadUserProfile(userId)
    }
    
    /**
     * 检查关注状态
     */
    private fun checkFollowStatus(userId: String) {
        // Runs in its own coroutine, so isLoading is already false while this request is still
        // pending.
        viewModelScope.launch {
            try {
                val response = userService.checkFollowingStatus(userId)
                if (response.isSuccess() && response.data != null) {
                    val isFollowing = response.data!!
                    // Read from the profile set just before. For example, following true with
                    // isFollowed true gives MUTUAL_FOLLOWING, following true with isFollowed false
                    // gives FOLLOWING, and following false always gives NOT_FOLLOWING.
                    val isFollowedBack = _userProfile.value?.isFollowed ?: false
                    
                    // 更新关注状态
                    _followState.value = when {
                        isFollowing && isFollowedBack -> FollowState.MUTUAL_FOLLOWING
                        isFollowing -> FollowState.FOLLOWING
                        else -> FollowState.NOT_FOLLOWING
                    }
                }
            } catch (e: Exception) {
                // 关注状态检查失败，保持当前状态
            }
        }
    }
    
    /**
     * 切换关注状态
     */
    fun toggleFollow(userId: String) {
        viewModelScope.launch {
            try {
                _isFollowLoading.value = true
                
                // A null state falls back to NOT_FOLLOWING, which leads to a follow request.
                val currentState = _followState.value ?: FollowState.NOT_FOLLOWING
                
                // Both following states lead to an unfollow request.
                when (currentState) {
                    FollowState.NOT_FOLLOWING -> {
                        // 关注用户
                        val response = userService.followUser(userId)
                        if (response.isSuccess()) {
                            // 检查是否互相关注
                            val isMutual = _userProfile.value?.isFollowed ?: false
                            // Set from the cached profile before refreshUserStats re-fetches it.
                            // The follow state is not recomputed after that fetch.
                            _followState.value = if (isMutual) FollowState.MUTUAL_FOLLOWING else FollowState.FOLLOWING
                            
                            // 刷新用户信息
                            refreshUserStats(userId)
                        } else {
                            _error.value = response.message
                        }
                    }
                    FollowState.FOLLOWING, FollowState.MUTUAL_FOLLOWING -> {
                        // 取消关注
                        val response = userService.unfollowUser(userId)
                        if (response.isSuccess()) {
                            // A mutual follow also drops straight to NOT_FOLLOWING.
                            _followState.value = FollowState.NOT_FOLLOWING
                            
                            // 刷新用户信息
                            refreshUserStats(userId)
                        } else {
                            _error.value = response.message
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions without a message show the fallback text.
                _error.value = e.message ?: "操作失败"
            } finally {
                _isFollowLoading.value = false
            }
        }
    }
    
    /**
     * 刷新用户统计信息
     */
    private fun refreshUserStats(userId: String) {
        // Only replaces the profile on success; errors are dropped and the loading flags are left
        // untouched.
        viewModelScope.launch {
            try {
                val response = userService.getUserInfo(userId)
                if (response.isSuccess() && response.data != null) {
                    _userProfile.value = response.data
                }
            } catch (e: Exception) {
                // 忽略错误
            }
        }
    }
    
    /**
     * 加载用户帖子列表（第一页）
     * @param userId 用户ID
     */
    fun loadUserPosts(userId: String) {
        // A blank id returns before the paging state is reset.
        if (userId.isBlank()) return
        
        // 重置分页状态
        postsPage = 0
        hasMorePosts = true
        
        viewModelScope.launch {
            try {
                _isPostsLoading.value = true
                // Always asks for page 0, whatever postsPage was before.
                val response = postService.getUserPosts(userId, 0, pageSize, 1)
                if (response.isSuccess() && response.data != null) {
                    val pagedResult = response.data!!
                    // Replaces the whole list with a fresh copy, discarding any pages appended
                    // earlier.
                    _posts.value = pagedResult.content.toMutableList()
                    _isPostsEmpty.value = pagedResult.content.isEmpty()
                    // For example, page 0 of 3 gives 0 < 2, so more pages remain; page 2 gives 2 <
                    // 2, so none do. With totalPages 0 the check is 0 < -1, which is false.
                    hasMorePosts = pagedResult.page < pagedResult.totalPages - 1
                }
                // An unsuccessful response keeps the previous list and leaves hasMorePosts true.
                _isPostsLoading.value = false
            } catch (e: Exception) {
                _isPostsLoading.value = false
            }
        }
    }
    
    /**
     * 加载更多帖子
     */
    fun loadMorePosts() {
        // Uses the id from loadUserProfile, not the one passed to loadUserPosts.
        if (!hasMorePosts || currentUserId.isBlank()) return
        
        // postsPage advances only after a successful response, so a failed page is requested again
        // on the next call. For example, postsPage 1 requests page 2 and becomes 2 on success.
        val nextPage = postsPage + 1
        viewModelScope.launch {
            try {
                _isPostsLoading.value = true
                val response = postService.getUserPosts(currentUserId, nextPage, pageSize, 1)
                if (response.isSuccess() && response.data != null) {
                    val pagedResult = response.data!!
                    val currentList = _posts.value ?: mutableListOf()
                    // Appends to the list held by the LiveData rather than to a copy.
                    currentList.addAll(pagedResult.content)
                    _posts.value = currentList
                    postsPage = nextPage
                    hasMorePosts = pagedResult.page < pagedResult.totalPages - 1
                }
                _isPostsLoading.value = false
            } catch (e: Exception) {
                _isPostsLoading.value = false
            }
        }
    }
    
    /**
     * 加载用户收藏列表（第一页）
     * @param userId 用户ID
     */
    fun loadUserFavorites(userId: String) {
        if (userId.isBlank()) return
        
        // 重置分页状态
        favoritesPage = 0
        hasMoreFavorites = true
        // Set before the request runs and stays true even if the request fails.
        favoritesLoaded = true
        
        viewModelScope.launch {
            try {
                _isFavoritesLoading.value = true
                // Unlike the posts request, this call takes no fourth argument.
                val response = postService.getUserFavoritesByUserId(userId, 0, pageSize)
                if (response.isSuccess() && response.data != null) {
                    val pagedResult = response.data!!
                            _favorites.value = pagedResult.content.toMutableList()
                    _isFavoritesEmpty.value = pagedResult.content.isEmpty()
                    // Same last-page rule as the posts list.
                    hasMoreFavorites = pagedResult.page < pagedResult.totalPages - 1
                }
                _isFavoritesLoading.value = false
            } catch (e: Exception) {
                _isFavoritesLoading.value = false
            }
        }
    }

    /**
     * 加载更多收藏
     */
    fun loadMoreFavorites() {
        // Depends on currentUserId in the same way as loadMorePosts.
        if (!hasMoreFavorites || currentUserId.isBlank()) return
        
        val nextPage = favoritesPage + 1
        viewModelScope.launch {
            try {
                _isFavoritesLoading.value = true
                val response = postService.getUserFavoritesByUserId(currentUserId, nextPage, pageSize)
                if (response.isSuccess() && response.data != null) {
                    val pagedResult = response.data!!
                            val currentList = _favorites.value ?: mutableListOf()
                    currentList.addAll(pagedResult.content)
                            _favorites.value = currentList
                    // Advances only on success, so a failed page is retried.
                    favoritesPage = nextPage
                    hasMoreFavorites = pagedResult.page < pagedResult.totalPages - 1
                }
                _isFavoritesLoading.value = false
            } catch (e: Exception) {
                _isFavoritesLoading.value = false
            }
        }
    }
}
