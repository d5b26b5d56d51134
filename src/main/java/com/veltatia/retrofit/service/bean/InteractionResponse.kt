/*
 * One interaction record decoded from JSON by Gson, saying who acted, on what target, and on which
 * post.
 */
package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName matches its property name; only fromAvatarUrl and targetTitle may be null.
 */
data class InteractionResponse(
    @SerializedName("type") val type: String,
    @SerializedName("fromUserId") val fromUserId: Double,
    @SerializedName("fromNickname") val fromNickname: String,
    @SerializedName("fromAvatarUrl") val fromAvatarUrl: String?,
    @SerializedName("targetId") val targetId: Double,
    @SerializedName("targetTitle") val targetTitle: String?,
    @SerializedName("postId") val postId: Double,
    @SerializedName("createdAt") val createdAt: String
)
