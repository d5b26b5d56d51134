/*
 * Runs the account-security screen's password change and account deletion as coroutine calls to
 * the user service, and reports results through LiveData. Each operation sets isLoading to true
 * and runs one request in viewModelScope. It then posts either a success signal or an error text.
 * It resets isLoading in finally, so the flag drops even when the call throws. A successful
 * deletion also clears the stored session before it signals deleteSuccess.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.UserService
import com.veltatia.retrofit.service.bean.ChangePasswordRequest
import kotlinx.coroutines.launch

class AccountSecurityViewModel : BaseViewModel() {

    private val userService = ServiceCreator.create(UserService::class.java)

    // 加载状态
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    // 错误消息
    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    // 成功消息
    private val _successMessage = MutableLiveData<String>()
    val successMessage: LiveData<String> = _successMessage

    // 注销成功
    private val _deleteSuccess = MutableLiveData(false)
    val deleteSuccess: LiveData<Boolean> = _deleteSuccess

    /**
     * 修改密码
     */
    fun changePassword(oldPassword: String, newPassword: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val request = ChangePasswordRequest(oldPassword, newPassword)
                val response = userService.changePassword(request)
                if (response.isSuccess()) {
                    // The server's message is preferred, and the fallback text is used only when
                    // that message is empty.
                    _successMessage.value = response.message.ifEmpty { "密码修改成功" }
                } else {
                    _error.value = response.message.ifEmpty { "修改失败" }
                }
            } catch (e: Exception) {
                // Exceptions from the request become error text that includes the exception
                // message, which can read "null" when the exception has none.
                _error.value = "修改失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 注销账号
     */
    fun deleteAccount() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = userService.deleteAccount()
                if (response.isSuccess()) {
                    // The session is cleared before deleteSuccess is set, so an observer reacting
                    // to the flag already finds no session.
                    SessionManager.clearSession()
                    _deleteSuccess.value = true
                } else {
                    _error.value = response.message.ifEmpty { "注销失败" }
                }
            } catch (e: Exception) {
                _error.value = "注销失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }
}
