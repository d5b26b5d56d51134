/*
 * Keeps the following-list and follower-list visibility toggles as booleans, starting from the
 * copies cached in SessionManager, where any nonzero value means visible. loadPrivacySettings
 * fetches both values from the server. Each update method sends a request with just one field.
 * Every call runs in its own viewModelScope coroutine. On success, the number returned by the
 * server is written both to SessionManager and to the matching LiveData. On failure, error is set
 * and the toggle is set back to the opposite of the requested value.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.UserService
import com.veltatia.retrofit.service.bean.UpdatePrivacySettingsRequest

import kotlinx.coroutines.launch

/**
 * 设置页面ViewModel
 */
class SettingsViewModel : BaseViewModel() {

    /**
     * One service instance is shared by all three network calls.
     */
    private val userService = ServiceCreator.create(UserService::class.java)

    // 初始化时从SessionManager加载本地缓存的隐私设置
    private val _followingVisibility = MutableLiveData<Boolean>(SessionManager.followingVisibility != 0)
    val followingVisibility: LiveData<Boolean> = _followingVisibility

    /**
     * Any nonzero cached number maps to true, so a cached 2 also shows as visible.
     */
    private val _followerVisibility = MutableLiveData<Boolean>(SessionManager.followerVisibility != 0)
    val followerVisibility: LiveData<Boolean> = _followerVisibility

    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Holds either the server's message or the exception text; nothing here clears it.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    private val _successMessage = MutableLiveData<String?>()
    /**
     * Set only after an update succeeds, never by loadPrivacySettings.
     */
    val successMessage: LiveData<String?> = _successMessage

    /**
     * 加载隐私设置
     */
    fun loadPrivacySettings() {
        viewModelScope.launch {
            // Only the load sets this loading flag; the two update methods leave it alone.
            _isLoading.value = true
            try {
                val result = userService.getPrivacySettings()

                // A success with null data still goes to the else branch and reports
                // result.message.
                if (result.isSuccess() && result.data != null) {
                    val settings = result.data!!
                    // 缓存到本地
                    SessionManager.followingVisibility = settings.followingVisibility
                    SessionManager.followerVisibility = settings.followerVisibility
                    // 更新本地值
                    _followingVisibility.value = settings.followingVisibility != 0
                    _followerVisibility.value = settings.followerVisibility != 0
                } else {
                    _error.value = result.message
                }
            } catch (e: Exception) {
                _error.value = "加载失败: ${e.message}"
            } finally {
                // Runs in finally, so the flag drops even when the call throws.
                _isLoading.value = false
            }
        }
    }

    /**
     * 更新关注列表可见性
     * @param visible 是否可见（true=1, false=0）
     */
    fun updateFollowingVisibility(visible: Boolean) {
        viewModelScope.launch {
            try {
                // 转换为后端需要的数字：true=1（visible），false=0（hidden）
                val visibilityValue = if (visible) 1 else 0
                // Only followingVisibility is passed; the other field keeps the constructor's
                // default.
                val request = UpdatePrivacySettingsRequest(
                    followingVisibility = visibilityValue
                )
                val result = userService.updatePrivacySettings(request)

                if (result.isSuccess() && result.data != null) {
                    val settings = result.data!!
                    SessionManager.followingVisibility = settings.followingVisibility
                    // Shows the value the server returned, not the requested one, so a returned 0
                    // turns the toggle off even if true was sent.
                    _followingVisibility.value = settings.followingVisibility != 0
                    _successMessage.value = "更改成功"
                } else {
                    _error.value = result.message
                    // 恢复原值
                    _followingVisibility.value = !visible
                }
            } catch (e: Exception) {
                // An exception gets the same revert as a failed response.
                _error.value = "更新失败: ${e.message}"
                // 恢复原值
                _followingVisibility.value = !visible
            }
        }
    }

    /**
     * 更新粉丝列表可见性
     * @param visible 是否可见（true=1, false=0）
     */
    fun updateFollowerVisibility(visible: Boolean) {
        viewModelScope.launch {
            try {
                // 转换为后端需要的数字：true=1（visible），false=0（hidden）
                val visibilityValue = if (visible) 1 else 0
                // Only followerVisibility is passed; the following setting keeps the constructor's
                // default.
                val request = UpdatePrivacySettingsRequest(
                    followerVisibility = visibilityValue
                )
                val result = userService.updatePrivacySettings(request)

                if (result.isSuccess() && result.data != null) {
                    val settings = result.data!!
                    SessionManager.followerVisibility = settings.followerVisibility
                    // As with the following toggle, the server's returned number decides the
                    // displayed state.
                    _followerVisibility.value = settings.followerVisibility != 0
                    _successMessage.value = "更改成功"
                } else {
                    _error.value = result.message
                    // 恢复原值
                    _followerVisibility.value = !visible
                }
            } catch (e: Exception) {
                _error.value = "更新失败: ${e.message}"
                // 恢复原值
                _followerVisibility.value = !visible
            }
        }
    }
}
