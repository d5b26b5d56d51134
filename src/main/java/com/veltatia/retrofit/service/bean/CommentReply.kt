package com.veltatia.retrofit.service.bean

/**
 * 评论回复
 */
data class CommentReply(
    val id: Long,
    val userId: Long,
    val content: String,
    val createdAt: String? = null,
    val author: CommentAuthor? = null,
    val replyCount: Int = 0,
    val replies: List<CommentReply> = emptyList(),
    val rootId: Long? = null,
    val replyToUserId: Long? = null,
    val replyToUser: ReplyToUser? = null
)
