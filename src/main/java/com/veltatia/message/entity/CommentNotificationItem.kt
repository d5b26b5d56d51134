package com.veltatia.message.entity

/**
 * 评论通知项
 */
data class CommentNotificationItem(
    val fromUserId: Long,
    val fromNickname: String,
    val fromAvatarUrl: String?,
    val type: String,
    val postId: Long,
    val postTitle: String,
    val commentId: Long,
    val commentContent: String,
    val timestamp: Long         // 通知时间
)
