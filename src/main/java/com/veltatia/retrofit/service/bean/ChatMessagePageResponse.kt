package com.veltatia.retrofit.service.bean

/**
 * 聊天消息分页: page 0 holds the newest messages.
 */
data class ChatMessagePageResponse(
    val content: List<ChatMessageResponse> = emptyList(),
    val totalPages: Int = 0
)
