package com.veltatia.retrofit.service

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.AuthResponse
import com.veltatia.retrofit.service.bean.LoginRequest
import com.veltatia.retrofit.service.bean.RefreshTokenRequest
import com.veltatia.retrofit.service.bean.RefreshTokenResponse
import com.veltatia.retrofit.service.bean.RegisterRequest

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 认证服务接口
 *
 * 提供用户注册、登录、刷新Token、登出等认证相关功能
 */
interface AuthService {

    /**
     * 用户注册
     * POST /api/v1/auth/register
     *
     * @param request 注册请求体
     * @return 认证响应
     */
    @POST("api/v1/auth/register")
    suspend fun register(@Body request: RegisterRequest): BaseResponse<AuthResponse>

    /**
     * 用户登录
     * POST /api/v1/auth/login
     *
     * @param request 登录请求体
     * @return 认证响应
     */
    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): BaseResponse<AuthResponse>

    /**
     * 刷新访问Token
     * POST /api/v1/auth/refresh
     *
     * @param request 刷新请求体
     * @return 刷新Token响应
     */
    @POST("api/v1/auth/refresh")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): BaseResponse<RefreshTokenResponse>

    /**
     * 用户登出
     * POST /api/v1/auth/logout
     *
     * @return 成功响应
     */
    @POST("api/v1/auth/logout")
    suspend fun logout(): BaseResponse<Unit>
}
