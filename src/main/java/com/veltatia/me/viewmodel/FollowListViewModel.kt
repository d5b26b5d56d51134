/*
 * Backs a screen that lists followers, followed users or new followers, fetching each list page by
 * page from REST services and publishing the results through LiveData. loadData picks one of three
 * first-page loaders by mode string. Each loader resets currentPage to 0, replaces dataList, and
 * sets isEmpty and hasMore, while the matching load-more method appends the next page and advances
 * currentPage. All modes share currentPage, dataList, hasMore and isLoading, so a load-more call
 * must match the mode last passed to loadData. Follow and unfollow calls patch the matching row in
 * dataList once the server reports success.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.me.entity.FollowItem
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.NotificationService
import com.veltatia.retrofit.service.UserService
import com.veltatia.retrofit.service.bean.FollowerResponse
import com.veltatia.retrofit.service.bean.UserInfoResponse
import com.veltatia.retrofit.service.bean.parseIso8601ToMillis
import kotlinx.coroutines.launch

/**
 * 关注列表 ViewModel — 支持粉丝/关注/新粉丝三种模式
 * 通过 API 获取数据，运行时从 SessionManager 读取当前用户 ID
 */
class FollowListViewModel : BaseViewModel() {

    /**
     * Both services come from ServiceCreator. notificationService serves only the new-followers
     * mode, and userService serves the other two lists plus follow and unfollow.
     */
    private val notificationService = ServiceCreator.create(NotificationService::class.java)
    private val userService = ServiceCreator.create(UserService::class.java)

    /**
     * When set, this overrides the session user as the owner of the followers and following lists;
     * the new-followers mode never reads it.
     */
    private var targetUserId: String? = null

    /**
     * Zero-based index of the last page merged into dataList. The first-page loaders reset it, and
     * the load-more methods advance it only after a successful response, so a failed request can
     * be retried for the same page.
     */
    private var currentPage = 0
    private val pageSize = 20

    /**
     * The load-more methods and updateLocalItem mutate this same list instance and re-post it, so
     * observers receive the identical reference each time.
     */
    val dataList = MutableLiveData<MutableList<FollowItem>>(mutableListOf())
    val isEmpty = MutableLiveData(true)
    val newFollowCount = MutableLiveData(0)
    /**
     * Starts true so the screen can show a loading state before the first request. The load-more
     * guards also read it to drop calls while a request is running.
     */
    val isLoading = MutableLiveData(true)
    val hasMore = MutableLiveData(false)
    /**
     * Receives either the server's message or the exception message. Nothing here clears it, so a
     * later success leaves the previous value in place.
     */
    val error = MutableLiveData<String?>()

    /**
     * Any mode other than the two listed, including an unknown string, falls through to the full
     * followers list.
     */
    fun loadData(mode: String) {
        when (mode) {
            "new_followers" -> loadNewFollowersFromApi()
            "following" -> loadFollowingFromApi()
            else -> loadAllFollowersFromApi()
        }
    }

    /** 新粉丝列表 — REST API 分页 */
    private fun loadNewFollowersFromApi() {
        viewModelScope.launch {
            isLoading.value = true
            currentPage = 0
            try {
                // Always requests page 0 with the fixed page size of 20; unlike the other two
                // lists, no user id is passed.
                val response = notificationService.getFollowers(page = 0, size = pageSize)
                if (response.isSuccess && response.data != null) {
                    val page = response.data!!
                    val items = page.content.map { it.toEntity() }
                    dataList.value = items.toMutableList()
                    isEmpty.value = items.isEmpty()
                    // For example, totalPages 3 gives 0 < 2, so more pages exist; totalPages 1 or
                    // 0 gives false, which also covers an empty result.
                    hasMore.value = currentPage < page.totalPages.toInt() - 1
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                // Running this in finally means isLoading drops even when the request throws,
                // which lets the load-more guards accept calls again.
                isLoading.value = false
            }
        }
    }

    fun loadMoreNewFollowers() {
        // hasMore starts false, so load-more does nothing until a first load has reported another
        // page, nor while a page is loading.
        if (hasMore.value != true || isLoading.value == true) return
        viewModelScope.launch {
            isLoading.value = true
            try {
                // The page index is computed up front but committed to currentPage only after
                // success.
                val nextPage = currentPage + 1
                val response = notificationService.getFollowers(page = nextPage, size = pageSize)
                if (response.isSuccess && response.data != null) {
                    val page = response.data!!
                    val items = page.content.map { it.toEntity() }
                    // Appends to the existing list rather than replacing it, so earlier pages stay
                    // in order ahead of the new ones.
                    val current = dataList.value ?: mutableListOf()
                    current.addAll(items)
                    dataList.value = current
                    currentPage = nextPage
                    // After fetching page 2 of 3, 2 < 2 is false, so further load-more calls
                    // return early.
                    hasMore.value = currentPage < page.totalPages.toInt() - 1
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                isLoading.value = false
            }
        }
    }

    /**
     * Must be called before loadData to list another user's followers or followings. The value
     * stays set for the life of this ViewModel.
     */
    fun setTargetUserId(userId: String) {
        targetUserId = userId
    }

    /**
     * Returns an empty string when neither id exists, which the callers treat as not logged in.
     */
    private fun getEffectiveUserId(): String {
        return targetUserId ?: SessionManager.userId ?: ""
    }

    /** 粉丝列表 — REST API 分页 */
    private fun loadAllFollowersFromApi() {
        val userId = getEffectiveUserId()
        // This check runs before launching, so a missing user sets a login prompt in error without
        // sending a request or changing isLoading.
        if (userId.isBlank()) {
            error.value = "请先登录"
            return
        }
        viewModelScope.launch {
            isLoading.value = true
            currentPage = 0
            try {
                val response = userService.getFollowersList(userId, page = 0, size = pageSize)
                if (response.isSuccess && response.data != null) {
                    val page = response.data!!
                    // Every row in a followers list follows this user, so isFollowed is forced
                    // true while isFollowing keeps the server's value.
                    val items = page.content.map { it.toEntity(isFollowed = true) }
                    dataList.value = items.toMutableList()
                    isEmpty.value = items.isEmpty()
                    hasMore.value = currentPage < page.totalPages - 1
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                isLoading.value = false
            }
        }
    }

    fun loadMoreFollowers() {
        if (hasMore.value != true || isLoading.value == true) return
        val userId = getEffectiveUserId()
        // Returns silently when no user id is available, unlike the first-page loader, which
        // reports an error.
        if (userId.isBlank()) return
        viewModelScope.launch {
            isLoading.value = true
            try {
                val nextPage = currentPage + 1
                val response = userService.getFollowersList(userId, page = nextPage, size = pageSize)
                if (response.isSuccess && response.data != null) {
                    val page = response.data!!
                    val items = page.content.map { it.toEntity(isFollowed = true) }
                    val current = dataList.value ?: mutableListOf()
                    current.addAll(items)
                    dataList.value = current
                    currentPage = nextPage
                    hasMore.value = currentPage < page.totalPages - 1
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                isLoading.value = false
            }
        }
    }

    /** 关注列表 — REST API 分页 */
    private fun loadFollowingFromApi() {
        val userId = getEffectiveUserId()
        if (userId.isBlank()) {
            error.value = "请先登录"
            return
        }
        viewModelScope.launch {
            isLoading.value = true
            currentPage = 0
            try {
                val response = userService.getFollowingList(userId, page = 0, size = pageSize)
                if (response.isSuccess && response.data != null) {
                    val page = response.data!!
                    // Rows in a following list are users this user follows, so isFollowing is
                    // forced true and isFollowed keeps the server's value.
                    val items = page.content.map { it.toEntity(isFollowing = true) }
                    dataList.value = items.toMutableList()
                    isEmpty.value = items.isEmpty()
                    hasMore.value = currentPage < page.totalPages - 1
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                isLoading.value = false
            }
        }
    }

    fun loadMoreFollowing() {
        if (hasMore.value != true || isLoading.value == true) return
        val userId = getEffectiveUserId()
        if (userId.isBlank()) return
        viewModelScope.launch {
            isLoading.value = true
            try {
                val nextPage = currentPage + 1
                val response = userService.getFollowingList(userId, page = nextPage, size = pageSize)
                if (response.isSuccess && response.data != null) {
                    val page = response.data!!
                    val items = page.content.map { it.toEntity(isFollowing = true) }
                    val current = dataList.value ?: mutableListOf()
                    current.addAll(items)
                    dataList.value = current
                    currentPage = nextPage
                    hasMore.value = currentPage < page.totalPages - 1
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                isLoading.value = false
            }
        }
    }

    /** FollowerResponse → FollowItem */
    private fun FollowerResponse.toEntity(): FollowItem = FollowItem(
        userId = userId.toLong(),
        nickname = nickname ?: "",
        avatarUrl = avatarUrl,
        isFollowed = true,
        isFollowing = followedBack,
        followTime = parseIso8601ToMillis(followedAt)
    )

    /** UserInfoResponse → FollowItem (used by both followers-list and following-list endpoints) */
    private fun UserInfoResponse.toEntity(
        isFollowing: Boolean = this.isFollowing,
        isFollowed: Boolean = this.isFollowed
    ): FollowItem = FollowItem(
        userId = id,
        nickname = nickname ?: "",
        avatarUrl = avatarUrl,
        isFollowed = isFollowed,
        isFollowing = isFollowing,
        followTime = 0L
    )

    /** 进入粉丝页后标记已查看，清零未读 */
    fun markFollowersViewed() {
        // Stores the viewing time in the session and zeroes the local badge count; nothing here
        // recomputes newFollowCount afterwards.
        SessionManager.lastViewFollowersAt = System.currentTimeMillis()
        newFollowCount.value = 0
    }

    /**
     * Does not touch isLoading and has no guard against repeated taps. The local row changes only
     * after the server confirms.
     */
    fun followUser(item: FollowItem) {
        viewModelScope.launch {
            try {
                // The Long user id is sent as its decimal string.
                val response = userService.followUser(item.userId.toString())
                if (response.isSuccess) {
                    updateLocalItem(item.userId) { it.copy(isFollowing = true) }
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                error.value = e.message
            }
        }
    }

    fun unfollowUser(item: FollowItem) {
        viewModelScope.launch {
            try {
                val response = userService.unfollowUser(item.userId.toString())
                if (response.isSuccess) {
                    updateLocalItem(item.userId) { it.copy(isFollowing = false) }
                } else {
                    error.value = response.message
                }
            } catch (e: Exception) {
                error.value = e.message
            }
        }
    }

    /**
     * Finds the first row with the given id and does nothing if the list is null or the id is
     * absent. Otherwise it replaces that row with the transformed copy and re-posts the same list
     * so observers are notified.
     */
    private fun updateLocalItem(userId: Long, transform: (FollowItem) -> FollowItem) {
        val current = dataList.value ?: return
        val idx = current.indexOfFirst { it.userId == userId }
        if (idx >= 0) {
            current[idx] = transform(current[idx])
            dataList.value = current
        }
    }

    /** Always reports no new followers. */
    fun getNewFollowCount_2(): Int = 0
}
