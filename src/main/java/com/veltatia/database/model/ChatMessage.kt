package com.veltatia.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 聊天消息实体类
 */
@Entity(tableName = "chat_messages")
data class ChatMessage(
    @PrimaryKey @ColumnInfo(name = "id") val messageId: Long,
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
