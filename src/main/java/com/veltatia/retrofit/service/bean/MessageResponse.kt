/*
 * One chat message with sender, receiver, content, type, read state and Long timestamps; imageUrl,
 * readAt and isFirstMessage have defaults.
 */
package com.veltatia.retrofit.service.bean

data class MessageResponse(
    val messageId: String,
    val senderId: String,
    val receiverId: String,
    val content: String,
    val messageType: String,
    val imageUrl: String? = null,
    val isRead: Boolean,
    val readAt: Long? = null,
    val isFirstMessage: Boolean = false,
    val createdAt: Long
)
