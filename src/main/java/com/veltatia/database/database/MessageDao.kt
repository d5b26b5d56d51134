package com.veltatia.database.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.veltatia.database.model.Message

/**
 * 猪猪消息 DAO
 */
@Dao
interface MessageDao {

    /**
     * 获取用户收到的消息
     */
    @Query("SELECT * FROM messages WHERE receiverId = :receiverId ORDER BY pushedAt DESC")
    suspend fun getReceivedMessages(receiverId: String): List<Message>

    /**
     * 获取用户发送的消息
     */
    @Query("SELECT * FROM messages WHERE senderId = :senderId ORDER BY pushedAt DESC")
    suspend fun getSentMessages(senderId: String): List<Message>

    /**
     * 获取与特定用户的对话
     */
    @Query("SELECT * FROM messages WHERE (senderId = :senderId AND receiverId = :receiverId) OR (senderId = :receiverId AND receiverId = :senderId) ORDER BY pushedAt ASC")
    suspend fun getConversation(senderId: String, receiverId: String): List<Message>

    /**
     * 获取未读消息
     */
    @Query("SELECT * FROM messages WHERE receiverId = :receiverId AND isRead = 0 ORDER BY pushedAt DESC")
    suspend fun getUnreadMessages(receiverId: String): List<Message>

    /**
     * 按ID获取消息
     */
    @Query("SELECT * FROM messages WHERE id = :messageId")
    suspend fun getById(messageId: String): Message?

    /**
     * 获取用户相关的所有消息
     */
    @Query("SELECT * FROM messages WHERE senderId = :userId OR receiverId = :userId ORDER BY pushedAt DESC")
    suspend fun getMessagesByUser(userId: String): List<Message>

    /**
     * 插入消息
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(message: Message)

    /**
     * 批量插入消息
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(messages: List<Message>)

    /**
     * 删除消息
     */
    @Delete
    suspend fun delete(message: Message)

    /**
     * 按ID删除消息
     */
    @Query("DELETE FROM messages WHERE id = :messageId")
    suspend fun deleteById(messageId: String)

    /**
     * 删除指定发送方发给指定接收方的消息
     */
    @Query("DELETE FROM messages WHERE senderId = :senderId AND receiverId = :receiverId")
    suspend fun deleteConversation(senderId: String, receiverId: String)

    /**
     * 删除所有消息
     */
    @Query("DELETE FROM messages")
    suspend fun deleteAll()

    /**
     * 标记消息已读
     */
    @Query("UPDATE messages SET isRead = 1, readAt = :readAt WHERE id = :messageId")
    suspend fun markAsRead(messageId: String, readAt: Long)

    /**
     * 标记所有消息已读
     */
    @Query("UPDATE messages SET isRead = 1, readAt = :readAt WHERE receiverId = :receiverId AND isRead = 0")
    suspend fun markAllAsRead(receiverId: String, readAt: Long)

    /**
     * 更新消息
     */
    @Update
    suspend fun update(message: Message)
}
