package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * 系统通知数据类
 */
data class SystemNotification(
    @SerializedName("type")
    val type: String,
    @SerializedName("messageId")
    val messageId: Long
)
