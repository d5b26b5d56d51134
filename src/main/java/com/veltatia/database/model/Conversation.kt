package com.veltatia.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 会话实体类
 */
@Entity(tableName = "conversations")
data class Conversation(
    @PrimaryKey val conversationId: Long,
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
    @ColumnInfo(name = "updatedAt") val lastMessageAt: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
)
