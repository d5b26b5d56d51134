package com.veltatia.me.entity

/**
 * 关注用户列表项
 */
data class FollowItem(
    val userId: Long,
    val nickname: String,
    val avatarUrl: String?,
    val isFollowed: Boolean = false, // 对方是否关注我
    val isFollowing: Boolean = false, // 我是否关注对方
    val followTime: Long = 0 // 关注时间
)
