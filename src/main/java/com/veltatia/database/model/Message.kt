/*
 * Stores one chat message as a Room row in the "messages" table and checks it with validate;
 * messageId and sentAt are saved under the columns "id" and "pushedAt".
 */
package com.veltatia.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "messages")
data class Message(
    @PrimaryKey @ColumnInfo(name = "id") val messageId: String,
    val chatId: String,
    val senderId: String,
    val receiverId: String,
    val content: String,
    val type: MessageType,
    val status: MessageStatus,
    @ColumnInfo(name = "pushedAt") val sentAt: Long,
    val readAt: Long? = null,
    val isRead: Boolean = false,
    val imageUrl: String? = null,
    val isFirstMessage: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
) {
    fun validate(): Boolean {
        // Passes only for 1 to 500 characters and a sender different from the receiver, so a
        // 501-character text fails.
        return content.isNotEmpty() && 
               content.length <= 500 &&
               senderId != receiverId
    }
    
    fun isValid(): Boolean = validate()
}
