package com.veltatia.me.viewmodel

/**
 * 关注状态枚举
 */
enum class FollowState {
    NOT_FOLLOWING,    // 未关注
    FOLLOWING,        // 已关注
    /**
     * Mutual following is its own state, separate from FOLLOWING.
     */
    MUTUAL_FOLLOWING  // 相互关注
}
