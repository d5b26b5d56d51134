package com.veltatia.database.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.veltatia.database.model.Post

/**
 * 帖子 DAO
 */
@Dao
interface PostDao {

    /**
     * 获取所有已发布的活跃帖子
     */
    @Query("SELECT * FROM posts WHERE status = 'PUBLISHED' AND expiresAt > (strftime('%s','now') * 1000) ORDER BY isPinned DESC, pushedAt DESC")
    suspend fun getAllActive(): List<Post>

    /**
     * 获取所有帖子（包括过期的）
     */
    @Query("SELECT * FROM posts ORDER BY pushedAt DESC")
    suspend fun getAll(): List<Post>

    /**
     * 按ID获取帖子
     */
    @Query("SELECT * FROM posts WHERE id = :postId")
    suspend fun getById(postId: String): Post?

    /**
     * 获取用户的所有帖子
     */
    @Query("SELECT * FROM posts WHERE authorId = :authorId AND status != 'DRAFT' ORDER BY pushedAt DESC")
    suspend fun getByAuthor(authorId: String): List<Post>

    /**
     * 获取用户的草稿
     */
    @Query("SELECT * FROM posts WHERE authorId = :authorId AND status = 'DRAFT' ORDER BY updatedAt DESC")
    suspend fun getDraftsByAuthor(authorId: String): List<Post>

    /**
     * 获取用户草稿数量
     */
    @Query("SELECT COUNT(*) FROM posts WHERE authorId = :authorId AND status = 'DRAFT'")
    suspend fun getDraftCount(authorId: String): Int

    /**
     * 按派别筛选帖子
     */
    @Query("SELECT * FROM posts WHERE status = 'PUBLISHED' AND expiresAt > (strftime('%s','now') * 1000) AND authorSect = :sect ORDER BY pushedAt DESC")
    suspend fun getBySect(sect: String): List<Post>

    /**
     * 按体型筛选帖子
     */
    @Query("SELECT * FROM posts WHERE status = 'PUBLISHED' AND expiresAt > (strftime('%s','now') * 1000) AND authorBodyType = :bodyType ORDER BY pushedAt DESC")
    suspend fun getByBodyType(bodyType: String): List<Post>

    /**
     * 按玩法类型筛选帖子
     */
    @Query("SELECT * FROM posts WHERE status = 'PUBLISHED' AND expiresAt > (strftime('%s','now') * 1000) AND playStyle = :playStyle ORDER BY pushedAt DESC")
    suspend fun getByPlayStyle(playStyle: String): List<Post>

    /**
     * 按大区和区服筛选帖子
     */
    @Query("SELECT * FROM posts WHERE status = 'PUBLISHED' AND expiresAt > (strftime('%s','now') * 1000) AND authorRegion = :region AND authorServer = :server ORDER BY pushedAt DESC")
    suspend fun getByRegionAndServer(region: String, server: String): List<Post>

    /**
     * 综合筛选
     */
    @Query("SELECT * FROM posts WHERE status = 'PUBLISHED' AND expiresAt > (strftime('%s','now') * 1000) AND (:sect = 'ALL' OR authorSect = :sect) AND (:bodyType = 'ALL' OR authorBodyType = :bodyType) AND (:playStyle = 'ALL' OR playStyle = :playStyle) ORDER BY pushedAt DESC")
    suspend fun getByFilters(sect: String, bodyType: String, playStyle: String): List<Post>

    /**
     * 全部筛选（含地区服务器）
     */
    @Query("SELECT * FROM posts WHERE status = 'PUBLISHED' AND expiresAt > (strftime('%s','now') * 1000) AND (:sect = 'ALL' OR authorSect = :sect) AND (:region = 'ALL' OR authorRegion = :region) AND (:server = 'ALL' OR authorServer = :server) AND (:bodyType = 'ALL' OR authorBodyType = :bodyType) AND (:playStyle = 'ALL' OR playStyle = :playStyle) ORDER BY pushedAt DESC")
    suspend fun getByAllFilters(sect: String, region: String, server: String, bodyType: String, playStyle: String): List<Post>

    /**
     * 插入帖子
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(post: Post)

    /**
     * 批量插入帖子
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(posts: List<Post>)

    /**
     * 删除帖子
     */
    @Delete
    suspend fun delete(post: Post)

    /**
     * 按ID删除帖子
     */
    @Query("DELETE FROM posts WHERE id = :postId")
    suspend fun deleteById(postId: String)

    /**
     * 删除所有帖子
     */
    @Query("DELETE FROM posts")
    suspend fun deleteAll()

    /**
     * 更新帖子
     */
    @Update
    suspend fun update(post: Post)

    /**
     * 删除草稿帖子
     */
    @Query("DELETE FROM posts WHERE id = :postId AND status = 'DRAFT'")
    suspend fun deleteDraftById(postId: String)
}
