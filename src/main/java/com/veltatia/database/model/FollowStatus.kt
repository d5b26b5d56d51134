package com.veltatia.database.model

/**
 * 关注状态枚举
 */
enum class FollowStatus {
    /**
     * Default status given to a FollowRelationship when none is passed.
     */
    ACTIVE,    // 活跃关注
    INACTIVE,  // 取消关注
    BLOCKED    // 屏蔽关注
}
