package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * 用户登录请求; the phone goes out under the same JSON name as in RegisterRequest.
 */
data class LoginRequest(
    @SerializedName("phone")
    val phoneNumber: String,
    val password: String
)
