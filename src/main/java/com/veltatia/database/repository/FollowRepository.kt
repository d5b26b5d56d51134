/*
 * Declares suspending operations over follow relationships keyed by String user IDs: creating and
 * removing a follower-to-following pair, listing by either side, looking up one relationship by ID
 * or by pair, setting the mutual flag, and deleting records. Single lookups return a nullable
 * FollowRelationship; every list query returns a list.
 */
package com.veltatia.database.repository

import com.veltatia.database.model.FollowRelationship

/**
 * 关注关系数据仓库接口
 */
interface FollowRepository {
    // ==================== 关注操作 ====================
    suspend fun follow(followerId: String, followingId: String)

    /**
     * Takes the same argument order as follow, with the follower first and the followed user
     * second.
     */
    suspend fun unfollow(followerId: String, followingId: String)

    // ==================== 查询操作 ====================
    suspend fun getFollowing(userId: String): List<FollowRelationship>

    suspend fun getFollowers(userId: String): List<FollowRelationship>

    suspend fun getMutualFollows(userId: String): List<FollowRelationship>

    // 通过ID查询
    suspend fun getFollowById(followId: String): FollowRelationship?

    // 获取两个用户之间的关注关系
    suspend fun getFollowByPair(followerId: String, followingId: String): FollowRelationship?

    // ==================== 更新操作 ====================
    // 更新互关状态
    suspend fun updateMutualStatus(followerId: String, followingId: String, isMutual: Boolean)

    // ==================== 删除操作 ====================
    suspend fun deleteFollow(followId: String)

    suspend fun deleteAllFollows()
}
