package com.veltatia.database.repository

import com.veltatia.database.model.Conversation

/**
 * 会话分页结果
 */
data class ConversationPageResult(
    val conversations: List<Conversation>,
    val totalPages: Int
)
