package com.veltatia.retrofit.service.bean

// 刷新Token响应
data class RefreshTokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String,
    val expiresIn: Long
)
