package com.veltatia.retrofit.service.bean

// 刷新Token请求
data class RefreshTokenRequest(
    val refreshToken: String
)
