package com.veltatia.retrofit.service.bean

/**
 * 贴子评论响应
 */
data class CommentResponse(
    val id: Long,
    /**主题ID*/
    val postId: Long,
    /**评论用户ID*/
    val userId: Long,
    /**评论内容*/
    val content: String,
    /**父评论ID，用于构建评论树结构，根评论为null*/
    val parentId: Long? = null,
    /**点赞数*/
    val likeCount: Int = 0,
    /**回复数*/
    val replyCount: Int = 0,
    /**状态*/
    val status: Int = 0,
    /**当前用户是否已点赞*/
    val liked: Boolean = false,
    /**创建时间*/
    val createdAt: String? = null,
    /**更新时间*/
    val updatedAt: String? = null,
    /**评论人信息*/
    val author: CommentAuthor? = null,
    /**回复列表*/
    val replies: List<CommentReply> = emptyList(),
    /**根评论ID，顶级评论为null，二级评论为顶级评论的ID*/
    val rootId: Long? = null,
    /**被回复的用户ID，顶级评论为null，二级评论为被回复的用户ID*/
    val replyToUserId: Long? = null,
    /**被回复用户的简要信息*/
    val replyToUser: ReplyToUser? = null
)
