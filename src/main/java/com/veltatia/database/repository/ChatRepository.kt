package com.veltatia.database.repository

import com.veltatia.database.model.ChatMessage
import com.veltatia.database.model.Conversation

/**
 * 聊天仓库接口 - 负责会话和消息管理
 */
interface ChatRepository {
    // ==================== 会话管理 ====================
    /**
     * 获取所有会话
     *
     * @param page 页码
     * @param size 每页数量
     * @return 会话分页结果
     */
    suspend fun getConversations(page: Int = 0, size: Int = 20): Result<ConversationPageResult>
    
    /**
     * 从本地数据库获取所有会话
     *
     * @return 会话列表
     */
    suspend fun getAllConversationsFromDb(): List<Conversation>
    
    /**
     * 从本地数据库获取会话详情
     *
     * @param conversationId 会话ID
     * @return 会话对象
     */
    suspend fun getConversationFromDb(conversationId: Long): Conversation?
    
    /**
     * 获取或创建会话
     *
     * @param otherUserId 对方用户ID
     * @return 会话对象
     */
    suspend fun getOrCreateConversation(otherUserId: Long): Result<Conversation>
    
    /**
     * 从本地数据库获取会话（通过对方用户ID）
     *
     * @param otherUserId 对方用户ID
     * @return 会话对象
     */
    suspend fun getConversationByOtherUser(otherUserId: Long): Conversation?
    
    /**
     * 标记会话为已读
     *
     * @param conversationId 会话ID
     * @return 操作结果
     */
    suspend fun markAsRead(conversationId: Long): Result<Unit>
    
    /**
     * 保存会话到本地数据库
     *
     * @param conversations 会话列表
     */
    suspend fun saveConversationsToDb(conversations: List<Conversation>)
    
    /**
     * 清除会话未读数
     *
     * @param conversationId 会话ID
     */
    suspend fun clearConversationUnreadCount(conversationId: Long)
    
    /**
     * 增加会话未读数
     *
     * @param conversationId 会话ID
     */
    suspend fun incrementConversationUnreadCount(conversationId: Long)
    
    /**
     * 更新会话最后消息
     *
     * @param conversationId 会话ID
     * @param messageId 消息ID
     * @param content 消息内容
     * @param type 消息类型
     * @param time 消息时间
     */
    suspend fun updateConversationLastMessage(
        conversationId: Long,
        messageId: Long,
        content: String,
        type: Int,
        time: Long
    )
    
    /**
     * 获取全局未读消息总数
     *
     * @return 未读消息总数
     */
    suspend fun getTotalUnreadCount(): Int
    
    // ==================== 消息管理 ====================
    /**
     * 获取会话消息
     *
     * @param conversationId 会话ID
     * @param page 页码
     * @param size 每页数量
     * @return 消息分页结果
     */
    suspend fun getMessages(conversationId: Long, page: Int, size: Int): Result<MessagePageResult>
    
    /**
     * 从本地数据库获取会话消息
     *
     * @param conversationId 会话ID
     * @param limit 每页数量
     * @param offset 偏移量
     * @return 消息列表
     */
    suspend fun getMessagesFromDb(conversationId: Long, limit: Int, offset: Int): List<ChatMessage>
    
    /**
     * 发送消息（HTTP）
     *
     * @param conversationId 会话ID
     * @param content 消息内容
     * @param type 消息类型
     * @return 操作结果
     */
    suspend fun sendMessageViaHttp(conversationId: Long, content: String, type: Int): Result<ChatMessage>
    
    /**
     * 发送私信
     *
     * @param receiverId 接收者ID
     * @param content 消息内容
     * @param type 消息类型
     * @return 操作结果
     */
    suspend fun sendDirectMessage(receiverId: Long, content: String, type: Int): Result<ChatMessage>
    
    /**
     * 撤回消息
     *
     * @param messageId 消息ID
     * @return 操作结果
     */
    suspend fun recallMessage(messageId: Long): Result<Unit>
    
    /**
     * 保存消息到本地数据库
     *
     * @param messages 消息列表
     */
    suspend fun saveMessagesToDb(messages: List<ChatMessage>)
    
    /**
     * 标记消息为已撤回
     *
     * @param messageId 消息ID
     */
    suspend fun markMessageAsRecalledInDb(messageId: Long)
}
