package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * 互动列表分页响应
 */
data class InteractionPageResponse(
    @SerializedName("content")
    val content: List<InteractionResponse>,
    @SerializedName("total")
    val total: Double,
    @SerializedName("page")
    val page: Double,
    @SerializedName("size")
    val size: Double,
    @SerializedName("totalPages")
    val totalPages: Double
)
