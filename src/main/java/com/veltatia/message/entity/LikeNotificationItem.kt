package com.veltatia.message.entity

/**
 * 点赞通知项
 */
data class LikeNotificationItem(
    val fromUserId: Long,
    val fromNickname: String,
    val fromAvatarUrl: String?,
    val type: String,
    val targetId: Long,
    val targetTitle: String,
    val postId: Long,
    val timestamp: Long
)
