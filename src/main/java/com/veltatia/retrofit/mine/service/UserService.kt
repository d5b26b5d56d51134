/*
 * Retrofit declaration of a no-argument POST that returns a Call yielding UserResp.
 */
package com.veltatia.retrofit.mine.service

import com.veltatia.retrofit.mine.bean.UserResp

import retrofit2.Call
import retrofit2.http.POST

interface UserService {
    @POST("api/v1/loan")
    fun loginByPhone(): Call<UserResp>

}
