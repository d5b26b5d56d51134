package com.veltatia.retrofit.service.bean

/**
 * 关注用户响应
 */
data class FollowResponse(
    val isMutual: Boolean  // 是否互相关注
)
