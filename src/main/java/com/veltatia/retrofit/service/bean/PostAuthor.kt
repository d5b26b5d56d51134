package com.veltatia.retrofit.service.bean

/**
 * 作者简要信息
 */
data class PostAuthor(
    val id: Long,
    val username: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val gender: Int = 0,
    val postCount: Int = 0,
    val followerCount: Int = 0,
    val followingCount: Int = 0,
    val role: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val lastLoginAt: String? = null
)
