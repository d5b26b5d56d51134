package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * 创建会话请求
 *
 */

data class CreateConversationRequest(
    @SerializedName("otherUserId")
    val otherUserId: Long
)
