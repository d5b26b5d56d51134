package com.veltatia.retrofit.service.bean

/**
 * 评论作者信息
 */
data class CommentAuthor(
    val id: Long,
    val username: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val role: String? = null
)
