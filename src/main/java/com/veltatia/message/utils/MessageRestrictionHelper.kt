package com.veltatia.message.utils

import com.veltatia.database.model.Message
import com.veltatia.database.repository.FollowRepository
import com.veltatia.database.repository.MessageRepository
import com.veltatia.me.utils.FollowHelper

/**
 * 消息限制检查工具类
 *
 * 实现功能：
 * 1. 检查用户是否可以发送消息（是否互关）
 * 2. 限制非互关用户只能发送一条消息
 * 3. 提供消息限制的状态检查
 */
object MessageRestrictionHelper {

    /**
     * 检查当前用户是否可以向目标用户发送消息
     *
     * @param senderId 当前用户 ID
     * @param receiverId 目标用户 ID
     * @param messageRepository 消息仓库
     * @param followRepository 关注仓库
     * @return 是否可以发送消息
     */
    suspend fun canSendMessage(
        senderId: String,
        receiverId: String,
        messageRepository: MessageRepository,
        followRepository: FollowRepository
    ): Boolean {
        // 1. 如果是互关用户，可以对话无数次
        if (FollowHelper.isMutualFollow(senderId, receiverId, followRepository)) {
            return true
        }

        // 2. 检查是否已经发送过消息
        val hasFirstMessage = messageRepository.getFirstMessageSent(
            senderId,
            receiverId
        ) != null

        // 3. 如果还没有发送过消息，允许发送
        return !hasFirstMessage
    }

    /**
     * 获取当前用户可以发送的消息类型
     *
     * @param senderId 当前用户 ID
     * @param receiverId 目标用户 ID
     * @return 消息类型限制
     */
    suspend fun getAllowedMessageTypes(
        senderId: String,
        receiverId: String,
        messageRepository: MessageRepository,
        followRepository: FollowRepository
    ): MessageRestriction {
        val isMutualFollow = FollowHelper.isMutualFollow(senderId, receiverId, followRepository)
        val hasFirstMessage = messageRepository.getFirstMessageSent(senderId, receiverId) != null

        // Order matters: mutual follow wins even when a first message already exists, so mutual
        // followers never get NONE.
        return when {
            isMutualFollow -> MessageRestriction.UNLIMITED
            !hasFirstMessage -> MessageRestriction.ONE_MESSAGE
            else -> MessageRestriction.NONE
        }
    }

    /**
     * 检查是否是第一条消息
     *
     * @param senderId 当前用户 ID
     * @param receiverId 目标用户 ID
     * @return 是否是第一条消息
     */
    suspend fun isFirstMessage(
        senderId: String,
        receiverId: String,
        messageRepository: MessageRepository
    ): Boolean {
        return messageRepository.getFirstMessageSent(senderId, receiverId) == null
    }

    /**
     * 获取消息限制描述
     *
     * @param senderId 当前用户 ID
     * @param receiverId 目标用户 ID
     * @return 限制描述文本
     */
    suspend fun getRestrictionDescription(
        senderId: String,
        receiverId: String,
        messageRepository: MessageRepository,
        followRepository: FollowRepository
    ): String {
        // The when is exhaustive over the enum, so a new MessageRestriction constant needs its own
        // text here.
        return when (getAllowedMessageTypes(senderId, receiverId, messageRepository, followRepository)) {
            MessageRestriction.UNLIMITED -> "互相关注用户，可以无限发送消息"
            MessageRestriction.ONE_MESSAGE -> "非互关用户，只能发送一条消息"
            MessageRestriction.NONE -> "已发送第一条消息，请互相关注后继续聊天"
        }
    }

    /**
     * 验证消息内容
     *
     * @param senderId 当前用户 ID
     * @param receiverId 目标用户 ID
     * @param content 消息内容
     * @return 验证结果 (是否有效, 错误消息)
     */
    suspend fun validateMessage(
        senderId: String,
        receiverId: String,
        content: String,
        messageRepository: MessageRepository,
        followRepository: FollowRepository
    ): ValidationResult {
        // 1. 检查消息内容是否为空
        if (content.isBlank()) {
            // Whitespace-only content is rejected too, before any repository query.
            return ValidationResult(
                isValid = false,
                errorMessage = "消息内容不能为空"
            )
        }

        // 2. 检查消息内容长度
        if (content.length > 1000) {
            // String.length counts UTF-16 units, so exactly 1000 is accepted and a character
            // outside the basic plane, such as many emoji, counts as two.
            return ValidationResult(
                isValid = false,
                errorMessage = "消息内容不能超过1000个字符"
            )
        }

        // 3. 检查是否可以发送消息
        val canSend = canSendMessage(senderId, receiverId, messageRepository, followRepository)
        // Reached only when not mutual and a first message exists, so the text below should be the
        // NONE one; it is built from fresh queries, so a follow change in between can yield
        // another text while isValid stays false.
        if (!canSend) {
            return ValidationResult(
                isValid = false,
                errorMessage = getRestrictionDescription(senderId, receiverId, messageRepository, followRepository)
            )
        }

        return ValidationResult(isValid = true, errorMessage = null)
    }

    /**
     * 获取已发送的消息数量
     *
     * @param senderId 当前用户 ID
     * @param receiverId 目标用户 ID
     * @return 消息数量
     */
    suspend fun getSentMessageCount(
        senderId: String,
        receiverId: String,
        messageRepository: MessageRepository
    ): Int {
        val messages = messageRepository.getConversation(senderId, receiverId)
        // Only messages authored by senderId count; replies from receiverId are excluded, and an
        // empty conversation gives 0.
        return messages.count { it.senderId == senderId }
    }

    /**
     * 检查是否还能继续发送消息
     *
     * @param senderId 当前用户 ID
     * @param receiverId 目标用户 ID
     * @return 还能发送的消息数量（-1 表示无限）
     */
    suspend fun getRemainingMessageCount(
        senderId: String,
        receiverId: String,
        messageRepository: MessageRepository,
        followRepository: FollowRepository
    ): Int {
        // Returns -1 for unlimited, otherwise 0 or 1; callers must test -1 before using the value
        // as a count. Branch order mirrors getAllowedMessageTypes.
        return when {
            // 互关用户无限制
            FollowHelper.isMutualFollow(senderId, receiverId, followRepository) -> {
                -1 // UNLIMITED
            }
            // 非互关用户只能发一条
            messageRepository.getFirstMessageSent(senderId, receiverId) != null -> {
                0 // 已经发送过
            }
            else -> {
                1 // 可以发送一条
            }
        }
    }

    /**
     * 消息限制类型
     */
    enum class MessageRestriction {
        UNLIMITED,       // 无限制（互关用户）
        ONE_MESSAGE,     // 只能发一条消息（非互关用户）
        /**
         * NONE means sending is blocked, not that no restriction applies.
         */
        NONE             // 不能发送（已发送一条，等待互关）
    }

    /**
     * 验证结果
     */
    data class ValidationResult(
        val isValid: Boolean,
        val errorMessage: String?
    )
}
