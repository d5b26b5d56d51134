/*
 * Identifies a user by the required id; username, nickname and avatar URL default to null.
 */
package com.veltatia.retrofit.service.bean

data class ReplyToUser(
    val id: Long,
    val username: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null
)
