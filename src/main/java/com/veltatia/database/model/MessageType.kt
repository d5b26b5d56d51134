package com.veltatia.database.model

/**
 * 消息类型枚举
 * 定义消息的所有可能类型
 */
enum class MessageType {
    /**
     * valueOf matches these exact names; renaming one breaks lookups by old name.
     */
    TEXT,    // 文本消息
    IMAGE,   // 图片消息
    SYSTEM   // 系统消息
}
