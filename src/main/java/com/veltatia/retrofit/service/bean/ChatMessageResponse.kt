package com.veltatia.retrofit.service.bean

/**
 * 聊天消息
 *
 * type: 1 text, 2 image (content is the image URL). status: 0 recalled, 1 sent, 2 delivered,
 * 3 read. createdAt is "yyyy-MM-dd HH:mm:ss" at UTC+8.
 */
data class ChatMessageResponse(
    val id: Long,
    val conversationId: Long,
    val senderId: Long,
    val content: String,
    val type: Int = 1,
    val status: Int = 1,
    val sender: UserBrief? = null,
    val createdAt: String? = null
)
