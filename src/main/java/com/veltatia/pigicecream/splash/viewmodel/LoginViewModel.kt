/*
 * Holds the phone and password form for a combined login and register screen, validates it into
 * LiveData flags, and calls the auth service in viewModelScope. The view writes phone, password,
 * confirmPassword and agreedToTerms directly and must then call validateForm or
 * onAgreementChanged, because login and register only proceed when isFormValid is true. A
 * successful response with data stores the session through SessionManager and posts loginResult,
 * and every other outcome becomes a toastMessage. isLoading stays true for the duration of each
 * request.
 */
package com.veltatia.pigicecream.splash.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.AuthService
import com.veltatia.retrofit.service.bean.LoginRequest
import com.veltatia.retrofit.service.bean.RegisterRequest

import kotlinx.coroutines.launch

import retrofit2.HttpException

class LoginViewModel : BaseViewModel() {

    private val authService = ServiceCreator.create(AuthService::class.java)

    private val _isLoginMode = MutableLiveData(true)
    val isLoginMode: LiveData<Boolean> = _isLoginMode

    private val _isFormValid = MutableLiveData(false)
    val isFormValid: LiveData<Boolean> = _isFormValid

    private val _isPhoneValid = MutableLiveData(true)
    val isPhoneValid: LiveData<Boolean> = _isPhoneValid
    
    /**
     * Only ever receives Result.success; failures are reported through toastMessage instead.
     */
    private val _loginResult = MutableLiveData<Result<String>>()
    val loginResult: LiveData<Result<String>> = _loginResult

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    
    private val _toastMessage = MutableLiveData<String?>()
    val toastMessage: LiveData<String?> = _toastMessage
    


    /**
     * These fields are not observable, so changing them does not re-run validation; callers must
     * follow each change with validateForm.
     */
    var phone: String = ""
    var password: String = ""
    var confirmPassword: String = ""
    var agreedToTerms: Boolean = false

    fun toggleMode() {
        // A null mode counts as login, so the first toggle switches to register.
        _isLoginMode.value = !(_isLoginMode.value ?: true)
        validateForm()
    }

    /**
     * The phone is valid at exactly 11 characters and passwords at 6 or more. For example, a
     * 10-character phone makes the form invalid and, being non-empty, sets isPhoneValid false,
     * while an empty phone keeps isPhoneValid true so an untouched field shows no error. In
     * register mode confirmPassword is checked only for length here.
     */
    fun validateForm() {
        val phoneIsValid = phone.length == 11
        val pwdIsValid = password.length >= 6
        
        _isPhoneValid.value = phone.isEmpty() || phoneIsValid

        val isLogin = _isLoginMode.value ?: true
        val valid = if (isLogin) {
            phoneIsValid && pwdIsValid && agreedToTerms
        } else {
            phoneIsValid && pwdIsValid && confirmPassword.length >= 6 && agreedToTerms
        }

        _isFormValid.value = valid
    }

    fun onAgreementChanged(agreed: Boolean) {
        agreedToTerms = agreed
        validateForm()
    }

    fun login() {
        // When both checks fail, the agreement message wins over the generic input message.
        if (_isFormValid.value != true) {
            if (!agreedToTerms) {
                _toastMessage.value = "请先阅读并同意用户协议和隐私政策"
            } else {
                _toastMessage.value = "请检查输入"
            }
            return
        }
        
        _isLoading.value = true
        viewModelScope.launch {
            try {
                val response = authService.login(LoginRequest(phone, password))

                if (response.success) {
                    val data = response.data
                    if (data != null) {
                        // userId is stored as a string, and phoneNumber comes from the form rather
                        // than the response.
                        SessionManager.saveSession(
                            userId = data.userId.toString(),
                            token = data.accessToken,
                            refreshToken = data.refreshToken,
                            expiresIn = data.expiresIn,
                            username = data.username,
                            role = data.role,
                            nickname = data.nickname,
                            avatarUrl = data.avatarUrl,
                            phoneNumber = phone
                        )
                        _loginResult.value = Result.success("登录成功")
                    } else {
                        _toastMessage.value = "登录失败"
                    }
                } else {
                    val serverMsg = response.message
                    _toastMessage.value = if (serverMsg.isNullOrEmpty()) "登录失败" else serverMsg
                }
            } catch (e: HttpException) {
                // A 401 maps to a fixed wrong-credentials message instead of reading the error
                // body.
                if (e.code() == 401) {
                    _toastMessage.value = "手机号或密码错误"
                } else {
                    _toastMessage.value = parseErrorMessage(e) { "登录失败" }
                }
            } catch (e: Exception) {
                // The exception message may be null, in which case the template prints "null".
                _toastMessage.value = "网络错误: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun register() {
        if (_isFormValid.value != true) {
            if (!agreedToTerms) {
                _toastMessage.value = "请先阅读并同意用户协议和隐私政策"
            } else {
                _toastMessage.value = "请检查输入"
            }
            return
        }
        // Equality between the two passwords is checked only here, after validateForm has checked
        // their lengths.
        if (confirmPassword != password) {
            _toastMessage.value = "两次密码输入不一致"
            return
        }

        _isLoading.value = true
        viewModelScope.launch {
            try {
                val response = authService.register(RegisterRequest(phone, password))

                if (response.success) {
                    val data = response.data
                    if (data != null) {
                        SessionManager.saveSession(
                            userId = data.userId.toString(),
                            token = data.accessToken,
                            refreshToken = data.refreshToken,
                            expiresIn = data.expiresIn,
                            username = data.username,
                            role = data.role,
                            nickname = data.nickname,
                            avatarUrl = data.avatarUrl,
                            phoneNumber = phone
                        )
                        _loginResult.value = Result.success("注册成功")
                    } else {
                        _toastMessage.value = "注册失败"
                    }
                } else {
                    val serverMsg = response.message
                    _toastMessage.value = if (serverMsg.isNullOrEmpty()) "注册失败" else serverMsg
                }
            } catch (e: HttpException) {
                // A 409 means the phone is taken, so the screen switches to login mode and
                // revalidates, because the confirmPassword requirement no longer applies.
                if (e.code() == 409) {
                    _toastMessage.value = "该手机号已注册，请直接登录"
                    _isLoginMode.value = true
                    validateForm()
                } else {
                    _toastMessage.value = parseErrorMessage(e) { "注册失败" }
                }
            } catch (e: Exception) {
                _toastMessage.value = "网络错误: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Returns the message field of the error body when it parses as a BaseResponse with a
     * non-empty message. A missing or blank body, a parse failure or an empty message falls back
     * to default(), which is invoked only in that case.
     */
    private fun parseErrorMessage(e: HttpException, default: () -> String): String {
        try {
            // string() consumes the body, so it can be read only once per response.
            val errorBodyStr = e.response()?.errorBody()?.string()
            if (!errorBodyStr.isNullOrBlank()) {
                val gson = Gson()
                val errorResponse = gson.fromJson(errorBodyStr, BaseResponse::class.java)
                if (!errorResponse.message.isNullOrEmpty()) {
                    return errorResponse.message
                }
            }
        } catch (parseEx: Exception) {
            // ignore
        }
        return default()
    }
    
    /**
     * Resetting to null lets the view skip a message it has already shown, since LiveData
     * re-delivers its last value to new observers.
     */
    fun clearToastMessage() {
        _toastMessage.value = null
    }
}
