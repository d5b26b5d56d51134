/*
 * Declares suspending storage operations for Post records: saving and updating, queries by ID,
 * author, draft state and the filter fields sect, region with server, body type and play style,
 * like and comment counters, reporting, and deletion. getPostById is the only query with a
 * nullable result; the others return lists, and getDraftCount returns an Int.
 */
package com.veltatia.database.repository

import com.veltatia.database.model.Post

/**
 * 帖子数据仓库接口
 */
interface PostRepository {
    // ==================== 发帖操作 ====================
    suspend fun savePost(post: Post)

    // ==================== 查询操作 ====================
    suspend fun getAllPosts(): List<Post>

    suspend fun getPostById(postId: String): Post?

    suspend fun getPostsByAuthor(authorId: String): List<Post>

    // 获取草稿列表（指定用户的草稿）
    suspend fun getDraftsByAuthor(authorId: String): List<Post>

    // 筛选查询
    suspend fun getPostsBySect(sect: String): List<Post>

    /**
     * Region and server are taken together in one call rather than as separate filters.
     */
    suspend fun getPostsByRegionAndServer(region: String, server: String): List<Post>

    suspend fun getPostsByBodyType(bodyType: String): List<Post>

    /**
     * getPostsByFilters below takes these same fields in one call, and every parameter defaults to
     * null, so a call may name just the fields it needs.
     */
    suspend fun getPostsByPlayStyle(playStyle: String): List<Post>

    // 多条件筛选
    suspend fun getPostsByFilters(
        sect: String? = null,
        region: String? = null,
        server: String? = null,
        bodyType: String? = null,
        playStyle: String? = null
    ): List<Post>

    // 草稿数量
    suspend fun getDraftCount(authorId: String): Int

    // ==================== 更新操作 ====================
    suspend fun updatePost(post: Post)

    // 点赞帖子
    suspend fun likePost(postId: String)

    // 取消点赞
    suspend fun unlikePost(postId: String)

    // 增加评论数
    suspend fun incrementCommentCount(postId: String)

    // 减少评论数
    suspend fun decrementCommentCount(postId: String)

    // 举报帖子
    suspend fun reportPost(postId: String, reason: String)

    // ==================== 删除操作 ====================
    suspend fun deletePost(postId: String)

    // 删除草稿
    suspend fun deleteDraft(postId: String)

    // 删除举报的帖子
    suspend fun deleteReportedPost(postId: String)
}
