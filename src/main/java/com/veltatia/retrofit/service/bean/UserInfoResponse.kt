/*
 * Carries a user's profile, activity counts, follow flags, game traits and privacy settings as one
 * immutable value that supports Java serialization.
 */
package com.veltatia.retrofit.service.bean

import java.io.Serializable

/**
 * Only id and the four nullable text fields lack defaults; counts default to 0, follow flags to
 * false, both visibility settings to 1, and role, game and email fields to null.
 */
data class UserInfoResponse(
    val id: Long,
    val username: String?,
    val nickname: String?,
    val avatarUrl: String?,
    val bio: String?,
    val gender: Int = 0,
    val postCount: Int = 0,
    val followerCount: Int = 0,
    val followingCount: Int = 0,
    val likeCount: Int = 0,
    val collectionCount: Int = 0,
    val historyCount: Int = 0,
    val receivedFavoriteCount: Int = 0,
    val role: String? = null,
    val isFollowing: Boolean = false,
    val isFollowed: Boolean = false,
    // 游戏特质相关字段
    val gameSect: String? = null,
    val gameRegion: String? = null,
    val gameServer: String? = null,
    val gameBodyType: String? = null,
    val gamePlayStyle: String? = null,
    val email: String? = null,
    // 隐私设置：关注和粉丝可见性
    val followingVisibility: Int = 1,
    val followerVisibility: Int = 1,
) : Serializable
