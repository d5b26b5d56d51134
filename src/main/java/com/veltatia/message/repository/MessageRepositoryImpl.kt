/*
 * An in-memory implementation of MessageRepository that keeps every message in one mutable list,
 * seeded at construction with four sample messages across two chats. Each operation first suspends
 * for 100 ms, then reads or changes that list, and the data lasts only as long as the instance
 * does. Reads filter on sender and receiver, and conversation lookups match both directions.
 * Read-state updates put a copy of the message back at the same index. Most changes print a line
 * to standard output.
 */
package com.veltatia.message.repository

import com.veltatia.database.model.Message
import com.veltatia.database.model.MessageStatus
import com.veltatia.database.model.MessageType
import com.veltatia.database.repository.MessageRepository
import kotlinx.coroutines.delay

class MessageRepositoryImpl : MessageRepository {
    
    /**
     * The only store. It keeps insertion order, and add, index replacement, removeIf and clear all
     * change it in place.
     */
    private val mockMessages = mutableListOf<Message>()
    
    /**
     * Timestamps are relative to construction time. For example, the first message was sent
     * 3600000 ms (one hour) earlier and read 1800000 ms earlier.
     */
    init {
        // 初始化模拟数据
        mockMessages.addAll(listOf(
            Message(
                messageId = "message_mock_001",
                chatId = "chat_mock_001",
                senderId = "user_mock_001",
                receiverId = "user_mock_002",
                content = "你好！想一起打竞技场吗？",
                type = MessageType.TEXT,
                status = MessageStatus.SENT,
                sentAt = System.currentTimeMillis() - 3600000,
                readAt = System.currentTimeMillis() - 1800000,
                isRead = true,
                isFirstMessage = true,
                createdAt = System.currentTimeMillis() - 3600000
            ),
            Message(
                messageId = "message_mock_002",
                chatId = "chat_mock_001",
                senderId = "user_mock_002",
                receiverId = "user_mock_001",
                content = "好啊！我正好在找竞技场队友，你是什么门派？",
                type = MessageType.TEXT,
                status = MessageStatus.SENT,
                sentAt = System.currentTimeMillis() - 1800000,
                readAt = System.currentTimeMillis() - 900000,
                isRead = true,
                isFirstMessage = false,
                createdAt = System.currentTimeMillis() - 1800000
            ),
            Message(
                messageId = "message_mock_003",
                chatId = "chat_mock_001",
                senderId = "user_mock_001",
                receiverId = "user_mock_002",
                content = "我是纯阳，你是什么体型？",
                type = MessageType.TEXT,
                status = MessageStatus.SENT,
                sentAt = System.currentTimeMillis() - 600000,
                readAt = null,
                isRead = false,
                isFirstMessage = false,
                createdAt = System.currentTimeMillis() - 600000
            ),
            Message(
                messageId = "message_mock_004",
                chatId = "chat_mock_002",
                senderId = "user_mock_001",
                receiverId = "user_mock_003",
                content = "你好，看到你的帖子想认识一下",
                type = MessageType.TEXT,
                status = MessageStatus.SENT,
                sentAt = System.currentTimeMillis() - 86400000,
                readAt = null,
                isRead = false,
                isFirstMessage = true,
                createdAt = System.currentTimeMillis() - 86400000
            )
        ))
    }
    
    override suspend fun getMessageById(messageId: String): Message? {
        delay(100)
        return mockMessages.find { it.messageId == messageId }
    }
    
    /**
     * Matches either direction between the two users. sortedBy is stable, so equal sentAt values
     * keep list order. For user_mock_001 and user_mock_002 this returns messages 001, 002 and 003.
     */
    override suspend fun getConversation(userId1: String, userId2: String): List<Message> {
        delay(100)
        return mockMessages.filter { 
            (it.senderId == userId1 && it.receiverId == userId2) || 
            (it.senderId == userId2 && it.receiverId == userId1) 
        }.sortedBy { it.sentAt }
    }
    
    /**
     * Results come back in list order, unsorted.
     */
    override suspend fun getMessagesByUser(userId: String): List<Message> {
        delay(100)
        return mockMessages.filter { it.senderId == userId || it.receiverId == userId }
    }
    
    override suspend fun getSentMessages(senderId: String): List<Message> {
        delay(100)
        return mockMessages.filter { it.senderId == senderId }
    }
    
    override suspend fun getReceivedMessages(receiverId: String): List<Message> {
        delay(100)
        return mockMessages.filter { it.receiverId == receiverId }
    }
    
    /**
     * With the seed data, user_mock_002 gets only message_mock_003 and user_mock_003 gets only
     * message_mock_004.
     */
    override suspend fun getUnreadMessages(receiverId: String): List<Message> {
        delay(100)
        return mockMessages.filter { it.receiverId == receiverId && !it.isRead }
    }
    
    /**
     * Appends without checking messageId, so lookups by id return the first entry with that id.
     */
    override suspend fun sendMessage(message: Message) {
        delay(100)
        mockMessages.add(message)
        println("模拟发送消息: ${message.senderId} -> ${message.receiverId}: ${message.content}")
    }
    
    override suspend fun markAsRead(messageId: String) {
        delay(100)
        // When no message has this id, nothing changes and nothing is printed.
        val message = mockMessages.find { it.messageId == messageId }
        if (message != null) {
            val index = mockMessages.indexOf(message)
            if (index != -1) {
                // Sets readAt again even if the message was already read. All other fields are
                // kept by copy.
                val updatedMessage = message.copy(readAt = System.currentTimeMillis(), isRead = true)
                mockMessages[index] = updatedMessage
                println("模拟标记消息为已读: $messageId")
            }
        }
    }
    
    override suspend fun markAllAsRead(receiverId: String) {
        delay(100)
        // Loops by index so each matching element can be replaced in place. Read messages are
        // skipped, so their readAt stays the same. Each updated message gets its own
        // currentTimeMillis reading.
        for (i in mockMessages.indices) {
            val message = mockMessages[i]
            if (message.receiverId == receiverId && !message.isRead) {
                mockMessages[i] = message.copy(readAt = System.currentTimeMillis(), isRead = true)
            }
        }
        println("模拟标记所有消息为已读: $receiverId")
    }
    
    override suspend fun deleteMessage(messageId: String) {
        delay(100)
        // Removes every entry with this id. An unknown id changes nothing, but the line is still
        // printed.
        mockMessages.removeIf { it.messageId == messageId }
        println("模拟删除消息: $messageId")
    }
    
    /**
     * Removes messages in both directions between the two users.
     */
    override suspend fun deleteConversation(userId1: String, userId2: String) {
        delay(100)
        mockMessages.removeIf { 
            (it.senderId == userId1 && it.receiverId == userId2) || 
            (it.senderId == userId2 && it.receiverId == userId1) 
        }
        println("模拟删除对话: $userId1 和 $userId2")
    }
    
    override suspend fun deleteAllMessages() {
        delay(100)
        mockMessages.clear()
        println("模拟删除所有消息")
    }
    
    /**
     * Returns false only when the sender already has a first message to this receiver, in that
     * direction. With the seed data, user_mock_001 to user_mock_002 gives false, and the reverse
     * gives true because message_mock_002 is not marked as a first message.
     */
    override suspend fun canSendMessage(senderId: String, receiverId: String): Boolean {
        delay(100)
        val hasSentFirstMessage = mockMessages.any { 
            it.senderId == senderId && it.receiverId == receiverId && it.isFirstMessage 
        }
        if (hasSentFirstMessage) {
            println("模拟检查：$senderId 已发送第一条消息给 $receiverId")
            return false
        }
        return true
    }
    
    /**
     * Uses the same predicate as canSendMessage and returns the first match, or null.
     */
    override suspend fun getFirstMessageSent(senderId: String, receiverId: String): Message? {
        delay(100)
        return mockMessages.find { 
            it.senderId == senderId && it.receiverId == receiverId && it.isFirstMessage 
        }
    }
}
