package com.veltatia.retrofit.service.bean

/**
 * 聊天会话
 */
data class ChatConversationResponse(
    val id: Long,
    val user1Id: Long,
    val user2Id: Long,
    val otherUser: UserBrief? = null,
    val lastMessage: ChatMessageResponse? = null,
    val unreadCount: Int = 0,
    val lastMessageAt: String? = null,
    val createdAt: String? = null
)
