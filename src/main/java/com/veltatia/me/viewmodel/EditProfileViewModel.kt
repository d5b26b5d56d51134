/*
 * Keeps the edit-profile screen's user data in LiveData. At construction it fills userInfo from
 * the values stored in SessionManager. It then starts loadUserProfile, which replaces both the
 * stored values and the LiveData when the request succeeds. uploadAvatar only changes avatarUrl,
 * and that URL reaches the server only when saveProfile sends it with the other fields. Each
 * launched request sets isLoading to true and resets it in finally, and failures are reported
 * through error as text.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.ImageService
import com.veltatia.retrofit.service.UserService
import com.veltatia.retrofit.service.bean.UpdateUserInfoRequest
import com.veltatia.retrofit.service.bean.UserInfoResponse
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 编辑资料 ViewModel
 *
 * 缓存策略：
 * 1. 初始化时同步从 SessionManager 构建缓存数据，界面立即可用
 * 2. 后台异步从网络刷新最新数据，成功后覆盖缓存
 */
class EditProfileViewModel : BaseViewModel() {

    private val userService = ServiceCreator.create(UserService::class.java)
    private val imageService = ServiceCreator.create(ImageService::class.java)

    // 用户信息
    private val _userInfo = MutableLiveData<UserInfoResponse>()
    val userInfo: LiveData<UserInfoResponse> = _userInfo

    // 加载状态
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    // 错误消息
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    // 保存成功事件
    private val _successMessage = MutableLiveData<String?>()
    val successMessage: LiveData<String?> = _successMessage

    // 头像URL（上传后更新）
    private val _avatarUrl = MutableLiveData(SessionManager.avatarUrl)
    val avatarUrl: LiveData<String?> = _avatarUrl

    /**
     * Fills userInfo synchronously, so observers get the cached values before any request is made,
     * then refreshes it from the network.
     */
    init {
        // 同步初始化：用缓存数据立即填充，界面第一帧就有内容
        _userInfo.value = buildCachedUserInfo()
        // Called after the cached value is set, so a successful response overwrites the cache
        // rather than the reverse.
        loadUserProfile()
    }

    /**
     * 从网络刷新最新用户信息，刷新成功后写入缓存
     */
    fun loadUserProfile() {
        // With no stored userId nothing is requested, isLoading stays false and the cached values
        // remain.
        val userId = SessionManager.userId ?: return
        viewModelScope.launch {
            // The value setter is used directly because viewModelScope runs on the main
            // dispatcher.
            _isLoading.value = true
            try {
                val response = userService.getUserInfo(userId)
                if (response.isSuccess && response.data != null) {
                    val data = response.data!!
                    saveToCache(data)
                    _userInfo.value = data
                    // This overwrites any avatar URL set by uploadAvatar that has not been saved
                    // yet.
                    _avatarUrl.value = data.avatarUrl
                } else {
                    _error.value = response.message
                }
            } catch (e: Exception) {
                // A null exception message is rendered as the text "null" by the string template.
                _error.value = "加载失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 上传头像
     */
    fun uploadAvatar(file: File) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val requestBody = RequestBody.create(
                    "image/*".toMediaType(),
                    file
                )
                // The form field is named "file", and the local file's name is used as the
                // filename.
                val filePart = MultipartBody.Part.createFormData("file", file.name, requestBody)

                val response = imageService.uploadFile(filePart, "avatars")
                if (response.isSuccess && response.data != null) {
                    // Only the LiveData changes here; SessionManager and the server profile keep
                    // the old avatar until saveProfile succeeds.
                    _avatarUrl.value = response.data!!.fileUrl
                    // 暂时不立即保存到服务器，等待点击保存
                } else {
                    _error.value = response.message
                }
            } catch (e: Exception) {
                _error.value = "头像上传失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 保存用户资料
     */
    fun saveProfile(
        nickname: String?,
        bio: String?,
        gender: Int,
        email: String?
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // avatarUrl is read when the request is built, so it is null if nothing was cached
                // or uploaded.
                val request = UpdateUserInfoRequest(
                    nickname = nickname,
                    avatarUrl = _avatarUrl.value,
                    bio = bio,
                    gender = gender,
                    email = email
                )

                val response = userService.updateUserInfo(request)
                if (response.isSuccess && response.data != null) {
                    val updated = response.data!!
                    // Only SessionManager is updated with the returned profile; userInfo keeps its
                    // old value until the next load.
                    saveToCache(updated)
                    _successMessage.value = "保存成功"
                } else {
                    _error.value = response.message
                }
            } catch (e: Exception) {
                _error.value = "保存失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    // ==================== 内部工具方法 ====================

    /** 从 SessionManager 的 SP 缓存构建用户信息（同步，无需网络） */
    private fun buildCachedUserInfo(): UserInfoResponse {
        // id falls back to 0L when userId is missing or not numeric; for example, "abc" gives 0.
        return UserInfoResponse(
            id = SessionManager.userId?.toLongOrNull() ?: 0L,
            username = SessionManager.username,
            nickname = SessionManager.nickname,
            avatarUrl = SessionManager.avatarUrl,
            bio = SessionManager.bio,
            gender = SessionManager.gender,
            email = SessionManager.email
        )
    }

    /** 将网络响应同步到 SP 缓存 */
    private fun saveToCache(data: UserInfoResponse) {
        SessionManager.nickname = data.nickname
        SessionManager.avatarUrl = data.avatarUrl
        SessionManager.bio = data.bio
        SessionManager.gender = data.gender
        // A null email in the response leaves the stored email unchanged, while the other four
        // fields are overwritten even with null.
        data.email?.let { SessionManager.email = it }
    }
}
