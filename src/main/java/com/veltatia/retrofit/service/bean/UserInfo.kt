/*
 * Immutable user profile value: id and four nullable text fields are required, while gender, email
 * and the three counts have defaults.
 */
package com.veltatia.retrofit.service.bean

data class UserInfo(
    val id: Long,
    val username: String?,
    val nickname: String?,
    val avatarUrl: String?,
    val bio: String?,
    val gender: Int = 0,
    val email: String? = null,
    // 统计数据（动态数量和粉丝数）
    val postCount: Int = 0,
    val followerCount: Int = 0,
    val followingCount: Int = 0,
)
