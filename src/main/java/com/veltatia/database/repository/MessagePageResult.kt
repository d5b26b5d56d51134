package com.veltatia.database.repository

import com.veltatia.database.model.ChatMessage

/**
 * 消息分页结果
 */
data class MessagePageResult(
    val messages: List<ChatMessage>,
    val totalPages: Int
)
