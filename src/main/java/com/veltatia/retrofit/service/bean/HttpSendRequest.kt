/*
 * Gson-serialized request body carrying text content and an integer type.
 */
package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

/**
 * Omitting type sends the default value 1.
 */
data class HttpSendRequest(
    @SerializedName("content")
    val content: String,
    @SerializedName("type")
    val type: Int = 1
)
