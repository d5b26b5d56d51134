package com.veltatia.retrofit

/**
 * 通用响应包装
 *
 * Every endpoint answers {"success", "message", "data"}. Callers read the flag in three forms
 * (success, isSuccess, isSuccess()), all the same value. Open with a no-arg constructor, so
 * Gson can build it and UserResp can extend it.
 */
open class BaseResponse<T> {
    val success: Boolean = false
    val message: String = ""
    val data: T? = null

    @get:JvmName("isSuccessFlag")
    val isSuccess: Boolean
        get() = success

    fun isSuccess(): Boolean = success
}
