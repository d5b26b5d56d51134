package com.veltatia.database.model

/**
 * 聊天消息实体类
 */
data class ChatMessage(
    val messageId: Long,
    val conversationId: Long,
    val senderId: Long,
    val content: String,
    val type: Int = 1,
    val status: Int = 1,
    val senderUsername: String? = null,
    val senderNickname: String? = null,
    val senderAvatarUrl: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
