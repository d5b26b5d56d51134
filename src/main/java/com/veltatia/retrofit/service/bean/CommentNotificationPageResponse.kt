package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * 通知分页响应
 */
data class CommentNotificationPageResponse(
    @SerializedName("content")
    val content: List<CommentNotificationResponse>,
    
    @SerializedName("total")
    val total: Double,
    
    @SerializedName("page")
    val page: Double,
    
    @SerializedName("size")
    val size: Double,
    
    @SerializedName("totalPages")
    val totalPages: Double
)
