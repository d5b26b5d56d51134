package com.veltatia.retrofit.service.bean

/**
 * 修改密码请求
 */
data class ChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String
)
