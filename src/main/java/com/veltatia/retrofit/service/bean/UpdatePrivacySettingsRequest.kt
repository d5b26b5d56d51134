package com.veltatia.retrofit.service.bean

/**
 * 更新隐私设置请求。
 * Update privacy settings request.
 */
data class UpdatePrivacySettingsRequest(
    val followingVisibility: Int? = null,
    val followerVisibility: Int? = null
)
