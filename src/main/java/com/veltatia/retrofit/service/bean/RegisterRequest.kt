package com.veltatia.retrofit.service.bean

/**
 * 用户注册请求。
 * User registration request.
 */
data class RegisterRequest(
    val phone: String,       // 手机号 / Phone number
    val password: String     // 密码 / Password
)
