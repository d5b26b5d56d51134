package com.veltatia.retrofit.service.bean

/**
 * 分页响应
 */
data class PostPageResponse(
    val content: List<PostResponse> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 10,
    val totalPages: Int = 0
)
