package com.veltatia.retrofit.service.bean

/**
 * 创建评论请求
 *
 * @property content 评论内容（必填）
 * @property parentId 父评论ID，用于构建评论树结构，根评论为null，回复时传入父评论ID（可选）
 */
data class CreateCommentRequest(
    val content: String,  // 评论内容
    val parentId: Long? = null  // 父评论ID，根评论为null
)
