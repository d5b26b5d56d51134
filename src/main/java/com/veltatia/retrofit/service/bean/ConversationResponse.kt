package com.veltatia.retrofit.service.bean

/**
 * 会话响应
 *
 * @property userId 对方用户ID
 * @property nickname 对方昵称
 * @property avatarUrl 对方头像URL
 * @property lastMessage 最后一条消息内容
 * @property lastMessageTime 最后一条消息时间戳
 * @property unreadCount 未读消息数量
 * @property isMutual 是否为互关用户
 */
data class ConversationResponse(
    val userId: String,
    val nickname: String,
    val avatarUrl: String?,
    val lastMessage: String,
    val lastMessageTime: Long,
    val unreadCount: Int,
    val isMutual: Boolean
)
