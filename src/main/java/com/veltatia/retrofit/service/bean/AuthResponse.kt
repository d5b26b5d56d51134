package com.veltatia.retrofit.service.bean

/**
 * 注册/登录响应
 *
 * expiresIn is the access token's life in seconds.
 */
data class AuthResponse(
    val userId: Long,
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Long,
    val username: String? = null,
    val role: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null
)
