/*
 * Loads the current user's profile from UserService and then the local draft count from
 * DatabasePostRepository, both in one coroutine started by loadUserInfo. Each result is published
 * through postValue. Failures in either step are swallowed, so observers keep their earlier
 * values, and draftCount starts at 0 until a count arrives.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.database.repository.DatabasePostRepository
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.UserService
import com.veltatia.retrofit.service.bean.UserInfoResponse
import kotlinx.coroutines.launch

/**
 * 个人页面 ViewModel，负责用户信息和草稿箱数量管理。
 *
 * ### 职责
 * 1. 从后端获取当前登录用户的基本信息
 * 2. 查询本地草稿数量
 *
 * ### 依赖
 * - [UserService]：获取用户信息
 * - [DatabasePostRepository]：查询草稿数量
 */
class MeFragmentViewModel : BaseViewModel() {

    private val userService = ServiceCreator.create(UserService::class.java)
    private val postRepository = DatabasePostRepository.getInstance()

    /** 当前用户信息 */
    private val _userInfo = MutableLiveData<UserInfoResponse?>()
    val userInfo: LiveData<UserInfoResponse?> = _userInfo

    /** 草稿数量 */
    private val _draftCount = MutableLiveData(0)
    val draftCount: LiveData<Int> = _draftCount

    /**
     * 加载当前登录用户的信息
     *
     * 请求成功后通过 LiveData 推送用户信息，失败时保持现有数据。
     */
    fun loadUserInfo() {
        // Without a stored userId, neither the profile nor the draft count is loaded.
        val userId = SessionManager.userId ?: return
        viewModelScope.launch {
            try {
                val response = userService.getUserInfo(userId)
                // Only success is checked, so a successful response with null data sets userInfo
                // to null.
                if (response.success) {
                    _userInfo.postValue(response.data)
                }
            } catch (e: Exception) {
                // 网络异常时不更新 UI，保持现有数据
            }
            // 同时查询草稿数量
            try {
                // Runs after the profile request finishes or throws, in its own try block, so a
                // profile failure does not skip it.
                val count = postRepository.getDraftCount(userId)
                _draftCount.postValue(count)
            } catch (e: Exception) {
                // 草稿查询异常不影响主流程
            }
        }
    }
}
