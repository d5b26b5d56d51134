package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * 粉丝响应
 */
data class FollowerResponse(
    @SerializedName("userId")
    val userId: Double,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("avatarUrl")
    val avatarUrl: String?,
    @SerializedName("followedAt")
    val followedAt: String,               // 关注时间
    @SerializedName("followedBack")
    val followedBack: Boolean              // 当前用户是否关注了该粉丝
)
