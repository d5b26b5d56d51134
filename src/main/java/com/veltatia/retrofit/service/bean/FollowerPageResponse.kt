package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * 粉丝列表分页响应
 */
data class FollowerPageResponse(
    @SerializedName("content")
    val content: List<FollowerResponse>,
    @SerializedName("total")
    val total: Double,
    @SerializedName("page")
    val page: Double,
    @SerializedName("size")
    val size: Double,
    @SerializedName("totalPages")
    val totalPages: Double
)
