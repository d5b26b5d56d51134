package com.veltatia.database.model

/**
 * 消息状态枚举
 * 定义消息所有可能的状态
 */
enum class MessageStatus {
    /**
     * Declaration order fixes ordinals; reordering changes ordinal and compareTo results.
     */
    SENDING,    // 发送中
    SENT,       // 已发送
    DELIVERED,  // 已送达
    READ       // 已读
}
