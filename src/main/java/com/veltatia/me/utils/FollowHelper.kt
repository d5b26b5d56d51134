/*
 * Answers follow questions about pairs of users by querying the FollowRepository passed into each
 * call, so the object keeps no state of its own. Pair checks look up the directed follow row both
 * ways with getFollowByPair. A pair counts as mutual when both rows exist, and the stored isMutual
 * flag is read only when deciding whether to rewrite it. Counts load the full lists and take their
 * size.
 */
package com.veltatia.me.utils

import com.veltatia.database.model.FollowRelationship
import com.veltatia.database.repository.FollowRepository

/**
 * 关注关系辅助工具类
 */
object FollowHelper {
    
    /**
     * 检查是否互相关注
     */
    suspend fun isMutualFollow(
        userId1: String,
        userId2: String,
        followRepository: FollowRepository
    ): Boolean {
        // Two directed lookups; the stored isMutual flag plays no part in this check.
        val follow1 = followRepository.getFollowByPair(userId1, userId2)
        val follow2 = followRepository.getFollowByPair(userId2, userId1)
        
        return follow1 != null && follow2 != null
    }
    
    /**
     * 获取互相关注列表
     */
    suspend fun getMutualFollowIds(
        userId: String,
        followRepository: FollowRepository
    ): List<String> {
        val mutualFollows: List<FollowRelationship> = followRepository.getMutualFollows(userId)
        // userId may sit on either side of a row, so the other side is taken. distinct lists an id
        // once even if, say, both A→B and B→A come back.
        return mutualFollows.map { relationship ->
            if (relationship.followerId == userId) {
                relationship.followingId
            } else {
                relationship.followerId
            }
        }.distinct()
    }
    
    /**
     * 检查关注关系是否可以变成互相关注
     */
    suspend fun canBecomeMutual(
        followerId: String,
        followingId: String,
        followRepository: FollowRepository
    ): Boolean {
        val follow1 = followRepository.getFollowByPair(followerId, followingId)
        val follow2 = followRepository.getFollowByPair(followingId, followerId)
        
        // Needs both rows plus at least one unset flag; e.g. A→B flagged true and B→A false gives
        // true.
        return follow1 != null && follow2 != null && 
               (!follow1.isMutual || !follow2.isMutual)
    }
    
    /**
     * 更新互相关注状态
     */
    suspend fun updateMutualFollowStatus(
        userId1: String,
        userId2: String,
        followRepository: FollowRepository
    ): Boolean {
        val follow1 = followRepository.getFollowByPair(userId1, userId2)
        val follow2 = followRepository.getFollowByPair(userId2, userId1)
        
        if (follow1 != null && follow2 != null) {
            // Same test as canBecomeMutual; both directions are written so the flags match, and
            // true means writes happened.
            if (!follow1.isMutual || !follow2.isMutual) {
                // 更新互相关注状态
                followRepository.updateMutualStatus(userId1, userId2, true)
                followRepository.updateMutualStatus(userId2, userId1, true)
                return true
            }
        }
        
        return false
    }
    
    /**
     * 检查是否已经关注
     */
    suspend fun isFollowing(
        followerId: String,
        followingId: String,
        followRepository: FollowRepository
    ): Boolean {
        return followRepository.getFollowByPair(followerId, followingId) != null
    }
    
    /**
     * 获取关注者数量
     */
    suspend fun getFollowerCount(
        userId: String,
        followRepository: FollowRepository
    ): Int {
        // The whole follower list is loaded just to count it.
        return followRepository.getFollowers(userId).size
    }
    
    /**
     * 获取正在关注数量
     */
    suspend fun getFollowingCount(
        userId: String,
        followRepository: FollowRepository
    ): Int {
        return followRepository.getFollowing(userId).size
    }
    
    /**
     * 获取关注关系状态描述
     */
    suspend fun getFollowStatusText(
        userId: String,
        targetUserId: String,
        followRepository: FollowRepository
    ): String {
        // Mutual is tested first because a mutual pair also passes isFollowing, so A↔B yields
        // "互相关注"; this can take up to six lookups.
        return when {
            isMutualFollow(userId, targetUserId, followRepository) -> "互相关注"
            isFollowing(userId, targetUserId, followRepository) -> "已关注"
            isFollowing(targetUserId, userId, followRepository) -> "关注了你"
            else -> "未关注"
        }
    }
}
