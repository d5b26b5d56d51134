package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * 评论通知响应
 */
data class CommentNotificationResponse(
    @SerializedName("type")
    val type: String,
    
    @SerializedName("fromUserId")
    val fromUserId: Double,
    
    @SerializedName("fromNickname")
    val fromNickname: String,
    
    @SerializedName("fromAvatarUrl")
    val fromAvatarUrl: String?,
    
    @SerializedName("postId")
    val postId: Double,
    
    @SerializedName("postTitle")
    val postTitle: String?,
    
    @SerializedName("commentId")
    val commentId: Double,
    
    @SerializedName("commentContent")
    val commentContent: String?,
    
    @SerializedName("createdAt")
    val createdAt: String
)
