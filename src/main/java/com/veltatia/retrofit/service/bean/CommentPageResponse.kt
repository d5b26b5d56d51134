package com.veltatia.retrofit.service.bean

/**
 * 评论分页响应
 */
data class CommentPageResponse(
    val content: List<CommentResponse> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 20,
    val totalPages: Int = 0
)
