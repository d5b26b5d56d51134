package com.veltatia.database.model

data class Message(
    val messageId: String,
    val chatId: String,
    val senderId: String,
    val receiverId: String,
    val content: String,
    val type: MessageType,
    val status: MessageStatus,
    val sentAt: Long,
    val readAt: Long? = null,
    val isRead: Boolean = false,
    val imageUrl: String? = null,
    val isFirstMessage: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * Requires 1 to 500 UTF-16 chars of content and distinct sender and receiver; whitespace-only
     * content passes.
     */
    fun validate(): Boolean {
        return content.isNotEmpty() && 
               content.length <= 500 &&
               senderId != receiverId
    }
    
    fun isValid(): Boolean = validate()
}
