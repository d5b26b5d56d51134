/*
 * Message payload whose type defaults to "text" and whose image URL is optional.
 */
package com.veltatia.retrofit.service.bean

data class SendMessageRequest(
    val receiverId: String,
    val content: String,
    val messageType: String = "text",
    val imageUrl: String? = null
)
