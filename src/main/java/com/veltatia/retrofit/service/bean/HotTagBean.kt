package com.veltatia.retrofit.service.bean

/**
 * 热门标签响应
 */
data class HotTagBean(
    val tagName: String,
    val count: Int
)
