package com.veltatia.retrofit.service.bean

/**
 * Title may be null, while content must not be. isMutualFollowing is computed from two flags and
 * is true only when both followed and followMe are true. For example, followed=true with
 * followMe=false gives false. imageUrls is one string, kept separately from imageUrlList.
 */
data class PostResponse(
    val id: Long,
    val title: String?,  // 动态可能为空
    val content: String,

    // === 摘要 ===
    val summary: String? = null,

    // === 封面图 ===
    val coverImageUrl: String? = null,

    // === 统计数据 ===
    val viewCount: Int = 0,      // 浏览量
    val likeCount: Int = 0,      // 点赞数
    val commentCount: Int = 0,   // 评论数

    // === 状态字段 ===
    val status: Int = 0,         // 文章状态
    val visibility: Int = 0,     // 可见性
    val isTop: Boolean = false,  // 是否置顶

    // === 时间字段 ===
    val publishedAt: String? = null,

    // === 作者信息 ===
    val author: PostAuthor? = null,

    // === 游戏相关字段 ===
    val faction: String? = null,       // 势力
    val region: String? = null,        // 大区
    val server: String? = null,        // 区服
    val bodyType: String? = null,      // 体型
    val gameplay: String? = null,      // 玩法
    val target: String? = null,        // 目标
    val contactDetail: String? = null, // 联系方式说明

    // === 图片相关 ===
    val imageUrls: String? = null,     // 图片URL
    val imageUrlList: List<String> = emptyList(), // 图片列表

    // === 标签 ===
    val tagList: List<String> = emptyList(),

    // === 当前用户交互状态 ===
    val liked: Boolean = false,        // 当前用户是否已点赞
    val favorited: Boolean = false,    // 当前用户是否已收藏
    val favoriteCount: Int = 0,        // 收藏数
    val followed: Boolean = false,     // 当前用户是否已关注作者
    val followMe: Boolean = false,     // 作者是否关注了当前用户

    val createdAt: String? = null,
    val updatedAt: String? = null,

    val userId: Long? = null           // 作者用户ID
) {
    // 判断是否互相关注
    val isMutualFollowing: Boolean
        get() = followed && followMe
}
