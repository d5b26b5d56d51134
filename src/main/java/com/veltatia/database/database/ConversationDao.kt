package com.veltatia.database.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.veltatia.database.model.Conversation

/**
 * 会话 DAO
 */
@Dao
interface ConversationDao {

    /**
     * 获取所有会话
     */
    @Query("SELECT * FROM conversations ORDER BY lastMessageTime DESC")
    suspend fun getAll(): List<Conversation>

    /**
     * 按ID获取会话
     */
    @Query("SELECT * FROM conversations WHERE conversationId = :conversationId")
    suspend fun getById(conversationId: Long): Conversation?

    /**
     * 按对方用户ID获取会话
     */
    @Query("SELECT * FROM conversations WHERE otherUserId = :otherUserId LIMIT 1")
    suspend fun getByOtherUserId(otherUserId: Long): Conversation?

    /**
     * 插入或更新会话
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(conversation: Conversation)

    /**
     * 批量插入会话
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(conversations: List<Conversation>)

    /**
     * 删除会话
     */
    @Delete
    suspend fun delete(conversation: Conversation)

    /**
     * 按ID删除会话
     */
    @Query("DELETE FROM conversations WHERE conversationId = :conversationId")
    suspend fun deleteById(conversationId: Long)

    /**
     * 删除所有会话
     */
    @Query("DELETE FROM conversations")
    suspend fun deleteAll()

    /**
     * 更新会话最新消息信息
     */
    @Query("UPDATE conversations SET lastMessageId = :messageId, lastMessageContent = :content, lastMessageType = :type, lastMessageTime = :time, updatedAt = :at WHERE conversationId = :conversationId")
    suspend fun updateLastMessage(conversationId: Long, messageId: Long, content: String, type: Int, time: Long, at: Long)

    /**
     * 清除会话未读数量
     */
    @Query("UPDATE conversations SET unreadCount = 0 WHERE conversationId = :conversationId")
    suspend fun clearUnreadCount(conversationId: Long)

    /**
     * 增加会话未读数量
     */
    @Query("UPDATE conversations SET unreadCount = unreadCount + 1 WHERE conversationId = :conversationId")
    suspend fun incrementUnreadCount(conversationId: Long)

    /**
     * 获取总未读消息数
     */
    @Query("SELECT SUM(unreadCount) FROM conversations")
    suspend fun getTotalUnreadCount(): Int?

    /**
     * 更新会话
     */
    @Update
    suspend fun update(conversation: Conversation)
}
