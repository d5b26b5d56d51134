/*
 * One row of a chat list: either a time divider label or a stored message.
 */
package com.veltatia.message.adapter

import com.veltatia.database.model.ChatMessage

/**
 * 聊天列表的一行：时间分隔条或一条消息
 */
sealed class ChatMessageItem {
    data class TimeHeader(val label: String) : ChatMessageItem()
    data class MessageItem(val message: ChatMessage) : ChatMessageItem()
}
