package com.veltatia.retrofit.service.bean

/**
 * 创建动态请求
 */
data class CreatePostRequest(
    val title: String? = null, // 标题
    val content: String, // 正文内容
    val faction: String, // 阵营
    val region: String, // 服务器区域
    val server: String, // 服务器名称
    val bodyType: String, // Body类型
    val gameplay: String, // 玩法
    val target: String? = null, // 打石头对象
    val contactDetail: String = "", // 联系方式
    val imageUrls: List<String> = emptyList(), // 图片链接列表
    val tags: List<String> = emptyList() // 关键词列表
)
