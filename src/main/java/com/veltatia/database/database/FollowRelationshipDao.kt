package com.veltatia.database.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.veltatia.database.model.FollowRelationship

/**
 * 关注关系 DAO
 */
@Dao
interface FollowRelationshipDao {

    /**
     * 获取关注关系（我关注的人）
     */
    @Query("SELECT * FROM follow_relationships WHERE followerId = :followerId AND followStatus = 'FOLLOWING'")
    suspend fun getByFollower(followerId: String): List<FollowRelationship>

    /**
     * 获取粉丝关系（关注我的人）
     */
    @Query("SELECT * FROM follow_relationships WHERE followingId = :followingId AND followStatus = 'FOLLOWING'")
    suspend fun getByFollowing(followingId: String): List<FollowRelationship>

    /**
     * 获取特定关注关系
     */
    @Query("SELECT * FROM follow_relationships WHERE followerId = :followerId AND followingId = :followingId LIMIT 1")
    suspend fun getByPair(followerId: String, followingId: String): FollowRelationship?

    /**
     * 按ID获取关注关系
     */
    @Query("SELECT * FROM follow_relationships WHERE id = :followId")
    suspend fun getById(followId: String): FollowRelationship?

    /**
     * 获取互相关注
     */
    @Query("SELECT * FROM follow_relationships WHERE followStatus = 'MUTUAL'")
    suspend fun getMutualFollows(): List<FollowRelationship>

    /**
     * 插入关注关系
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(follow: FollowRelationship)

    /**
     * 批量插入关注关系
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(follows: List<FollowRelationship>)

    /**
     * 删除关注关系
     */
    @Delete
    suspend fun delete(follow: FollowRelationship)

    /**
     * 按ID删除关注关系
     */
    @Query("DELETE FROM follow_relationships WHERE id = :followId")
    suspend fun deleteById(followId: String)

    /**
     * 删除特定关注关系
     */
    @Query("DELETE FROM follow_relationships WHERE followerId = :followerId AND followingId = :followingId")
    suspend fun deleteByPair(followerId: String, followingId: String)

    /**
     * 删除所有关注关系
     */
    @Query("DELETE FROM follow_relationships")
    suspend fun deleteAll()

    /**
     * 更新关注关系
     */
    @Update
    suspend fun update(follow: FollowRelationship)
}
