/*
 * Declares suspending storage operations for Message records between two String user IDs: sending,
 * a check before sending, lookups by message ID, sender, receiver, read state or user, read
 * marking, and deletion. Lookups that find a single message return a nullable Message, so callers
 * must handle absence; the other queries return lists.
 */
package com.veltatia.database.repository

import com.veltatia.database.model.Message

/**
 * 私信数据仓库接口
 */
interface MessageRepository {
    // ==================== 发送消息 ====================
    suspend fun sendMessage(message: Message)

    // 检查是否可以发送消息
    suspend fun canSendMessage(senderId: String, receiverId: String): Boolean

    // ==================== 查询操作 ====================
    suspend fun getMessageById(messageId: String): Message?

    // 获取两个用户之间的会话
    suspend fun getConversation(userId1: String, userId2: String): List<Message>

    /**
     * Filters on the sender side only, while getReceivedMessages filters on the receiver side;
     * getMessagesByUser takes a single user ID with no side named.
     */
    suspend fun getSentMessages(senderId: String): List<Message>

    suspend fun getReceivedMessages(receiverId: String): List<Message>

    suspend fun getUnreadMessages(receiverId: String): List<Message>

    suspend fun getMessagesByUser(userId: String): List<Message>

    // 获取发送者发给接收者的第一条消息
    suspend fun getFirstMessageSent(senderId: String, receiverId: String): Message?

    // ==================== 更新操作 ====================
    suspend fun markAsRead(messageId: String)

    // 标记所有消息为已读
    suspend fun markAllAsRead(receiverId: String)

    // ==================== 删除操作 ====================
    suspend fun deleteMessage(messageId: String)

    // 删除两个用户之间的所有消息
    suspend fun deleteConversation(userId1: String, userId2: String)

    suspend fun deleteAllMessages()
}
