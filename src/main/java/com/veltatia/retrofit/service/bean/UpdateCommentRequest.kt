package com.veltatia.retrofit.service.bean

/**
 * 修改评论请求
 */
data class UpdateCommentRequest(
    val content: String
)
