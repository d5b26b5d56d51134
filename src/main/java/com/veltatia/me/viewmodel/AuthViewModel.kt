/*
 * Runs the login and registration calls through AuthService and publishes each outcome as a
 * LiveData state. Each suspend method first sets its state to Loading. It then awaits the service
 * and maps the result to Success or Error. Login and registration each have their own state
 * stream, so both flows can be observed separately. Because LiveData.value is set directly,
 * callers must run these methods in a main-thread coroutine.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.retrofit.service.AuthService
import com.veltatia.retrofit.service.bean.LoginRequest
import com.veltatia.retrofit.service.bean.RefreshTokenRequest
import com.veltatia.retrofit.service.bean.RegisterRequest

/**
 * 授权模块 ViewModel
 * 处理登录、注册等业务逻辑
 */
class AuthViewModel(private val authService: AuthService) : BaseViewModel() {

    // ========== 登录相关 ==========

    private val _loginState = MutableLiveData<LoginState>()
    /**
     * This is a read-only view of _loginState, and only login writes to it; observers see no value
     * until the first login call.
     */
    val loginState: LiveData<LoginState> = _loginState

    // ========== 注册相关 ==========

    private val _registerState = MutableLiveData<RegisterState>()
    val registerState: LiveData<RegisterState> = _registerState

    /**
     * 用户注册
     *
     * @param phoneNumber 手机号
     * @param password 密码
     */
    suspend fun register(phoneNumber: String, password: String) {
        try {
            // Loading is published before the request is built, so observers see it even if the
            // call fails at once.
            _registerState.value = RegisterState.Loading

            val request = RegisterRequest(
                phone = phoneNumber,
                password = password
            )
            val response = authService.register(request)

            if (response.success) {
                // A response marked successful but with null data still ends in Error with the
                // default registration failure message.
                response.data?.let { authResponse ->
                    _registerState.value = RegisterState.Success(
                        userId = authResponse.userId.toString(),
                        accessToken = authResponse.accessToken,
                        refreshToken = authResponse.refreshToken,
                        expiresIn = authResponse.expiresIn
                    )
                } ?: run {
                    _registerState.value = RegisterState.Error("注册失败")
                }
            } else {
                // ifEmpty covers only an empty server message; for example, success=false with
                // message "" yields the default text instead of a blank error.
                _registerState.value = RegisterState.Error(
                    message = response.message.ifEmpty { "注册失败" }
                )
            }
        } catch (e: Exception) {
            // Any exception from the request, such as a network failure, becomes Error; when the
            // exception has no message, the fixed network-error text is used.
            _registerState.value = RegisterState.Error(
                message = e.message ?: "网络错误"
            )
        }
    }

    /**
     * 用户登录
     *
     * @param phoneNumber 手机号
     * @param password 密码
     */
    suspend fun login(phoneNumber: String, password: String) {
        try {
            _loginState.value = LoginState.Loading

            val request = LoginRequest(
                phoneNumber = phoneNumber,
                password = password
            )
            val response = authService.login(request)

            if (response.success) {
                // This mirrors register: for example, success=true with data carrying userId 42
                // yields Success("42", ...), and null data yields the default login failure.
                response.data?.let { authResponse ->
                    _loginState.value = LoginState.Success(
                        userId = authResponse.userId.toString(),
                        accessToken = authResponse.accessToken,
                        refreshToken = authResponse.refreshToken,
                        expiresIn = authResponse.expiresIn
                    )
                } ?: run {
                    _loginState.value = LoginState.Error("登录失败")
                }
            } else {
                _loginState.value = LoginState.Error(
                    message = response.message.ifEmpty { "登录失败" }
                )
            }
        } catch (e: Exception) {
            _loginState.value = LoginState.Error(
                message = e.message ?: "网络错误"
            )
        }
    }

    /**
     * 刷新token
     *
     * @param refreshToken Refresh Token
     */
    suspend fun refreshToken(refreshToken: String) {
        try {
            val request = RefreshTokenRequest(refreshToken)
            val response = authService.refreshToken(request)

            // 结果目前未被使用
            response.success
        } catch (e: Exception) {
            // 刷新失败时忽略
        }
    }

    // ========== 状态定义 ==========

    /**
     * 登录状态
     */
    sealed class LoginState {
        object Idle : LoginState()
        object Loading : LoginState()
        /**
         * userId holds the response's userId converted by toString, and the other three fields are
         * copied from the response unchanged.
         */
        data class Success(
            val userId: String,
            val accessToken: String,
            val refreshToken: String,
            val expiresIn: Long
        ) : LoginState()
        data class Error(val message: String) : LoginState()
    }

    /**
     * 注册状态
     */
    sealed class RegisterState {
        object Idle : RegisterState()
        object Loading : RegisterState()
        data class Success(
            val userId: String,
            val accessToken: String,
            val refreshToken: String,
            val expiresIn: Long
        ) : RegisterState()
        data class Error(val message: String) : RegisterState()
    }
}
