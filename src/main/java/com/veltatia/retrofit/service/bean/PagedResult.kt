package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * 分页结果封装类
 */
data class PagedResult<T>(
    @SerializedName(value = "content", alternate = ["list"]) val content: List<T> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 20,
    val totalPages: Int = 0
)
