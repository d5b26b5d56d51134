package com.veltatia.database.model

/**
 * 会话实体类
 */
data class Conversation(
    val conversationId: Long,
    val user1Id: Long,
    val user2Id: Long,
    val otherUserId: Long,
    val otherUsername: String?,
    val otherNickname: String?,
    val otherAvatarUrl: String?,
    val lastMessageId: Long? = null,
    val lastMessageContent: String? = null,
    val lastMessageType: Int? = null,
    val lastMessageTime: Long? = null,
    val unreadCount: Int = 0,
    val lastMessageAt: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
)
