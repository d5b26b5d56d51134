package com.veltatia.database.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.veltatia.database.model.ChatMessage

/**
 * 聊天消息 DAO
 */
@Dao
interface ChatMessageDao {

    /**
     * 按会话ID获取消息（分页）
     */
    @Query("SELECT * FROM chat_messages WHERE conversationId = :conversationId ORDER BY createdAt DESC LIMIT :limit OFFSET :offset")
    suspend fun getByConversation(conversationId: Long, limit: Int = 50, offset: Int = 0): List<ChatMessage>

    /**
     * 按ID获取消息
     */
    @Query("SELECT * FROM chat_messages WHERE id = :messageId")
    suspend fun getById(messageId: Long): ChatMessage?

    /**
     * 插入消息
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(message: ChatMessage)

    /**
     * 批量插入消息
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(messages: List<ChatMessage>)

    /**
     * 按ID删除消息
     */
    @Query("DELETE FROM chat_messages WHERE id = :messageId")
    suspend fun deleteById(messageId: Long)

    /**
     * 按会话ID删除消息
     */
    @Query("DELETE FROM chat_messages WHERE conversationId = :conversationId")
    suspend fun deleteByConversation(conversationId: Long)

    /**
     * 删除所有消息
     */
    @Query("DELETE FROM chat_messages")
    suspend fun deleteAll()

    /**
     * 获取已撤回的消息ID列表
     */
    @Query("SELECT id FROM chat_messages WHERE conversationId = :conversationId AND status = 0")
    suspend fun getRecalledMessageIds(conversationId: Long): List<Long>

    /**
     * 标记消息为已撤回
     */
    @Query("UPDATE chat_messages SET status = 0 WHERE id = :messageId")
    suspend fun markAsRecalled(messageId: Long)
}
