/*
 * Declares suspending operations on User records keyed by String IDs: saving, lookup by ID,
 * nickname or phone number, update and deletion, plus following, relationship checks and searches
 * by sect, by region with server, or by play style. Single-user lookups return a nullable User;
 * follower, following and search queries return lists of User, not FollowRelationship records as
 * in FollowRepository.
 */
package com.veltatia.database.repository

import com.veltatia.database.model.User

/**
 * 用户数据仓库接口
 */
interface UserRepository {
    // ==================== 用户信息操作 ====================
    suspend fun saveUser(user: User)

    suspend fun getUserById(userId: String): User?

    // 通过昵称查询
    suspend fun getUserByNickname(nickname: String): User?

    // 通过手机号查询
    suspend fun getUserByPhoneNumber(phoneNumber: String): User?

    suspend fun getAllUsers(): List<User>

    // 更新用户信息
    suspend fun updateUser(user: User)

    suspend fun deleteUser(userId: String)

    // ==================== 关注操作 ====================
    suspend fun followUser(followerId: String, followingId: String)

    /**
     * Takes the same argument order as followUser, with the follower first and the followed user
     * second.
     */
    suspend fun unfollowUser(followerId: String, followingId: String)

    suspend fun getFollowers(userId: String): List<User>

    suspend fun getFollowing(userId: String): List<User>

    // 是否互相关注
    suspend fun isMutualFollow(userId1: String, userId2: String): Boolean

    // 是否关注
    suspend fun isFollowing(followerId: String, followingId: String): Boolean

    // 搜索用户（按门派筛选）
    suspend fun searchUsersBySect(sect: String): List<User>

    // 搜索用户（按大区和服务器筛选）
    suspend fun searchUsersByRegionAndServer(
        region: String,
        server: String
    ): List<User>

    suspend fun searchUsersByPlayStyle(playStyle: String): List<User>
}
