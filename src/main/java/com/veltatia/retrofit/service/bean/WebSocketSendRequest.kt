package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * WebSocket 发送请求
 */
data class WebSocketSendRequest(
    @SerializedName("conversationId") val conversationId: Long,
    @SerializedName("content") val content: String,
    @SerializedName("type") val type: Int = 1
)
