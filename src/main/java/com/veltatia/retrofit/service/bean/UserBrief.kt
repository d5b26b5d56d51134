package com.veltatia.retrofit.service.bean

/**
 * 用户简要信息 (the other member of a conversation, the sender of a message)
 */
data class UserBrief(
    val id: Long,
    val username: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null
)
