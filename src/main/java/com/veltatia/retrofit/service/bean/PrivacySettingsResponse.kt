/*
 * Carries two integer visibility settings, for following and follower lists, each defaulting to 1
 * when not supplied.
 */
package com.veltatia.retrofit.service.bean

data class PrivacySettingsResponse(
    val followingVisibility: Int = 1,
    val followerVisibility: Int = 1
)
