package com.veltatia.me.repository

import com.veltatia.database.model.FollowRelationship
import com.veltatia.database.model.FollowStatus
import com.veltatia.database.repository.FollowRepository
import kotlinx.coroutines.delay

/**
 * FollowRepository 实现类
 * 
 * 当前使用模拟数据
 */
class FollowRepositoryImpl : FollowRepository {
    
    // 模拟数据存储
    private val mockFollows = mutableListOf<FollowRelationship>()
    
    /**
     * Seeds three ACTIVE rows dated one or two days (86400000 or 172800000 ms) before
     * construction: user_mock_001 and user_mock_002 follow each other, both marked mutual, while
     * 001→003 is one-way.
     */
    init {
        // 初始化模拟数据
        mockFollows.addAll(
            listOf(
                FollowRelationship(
                    followId = "follow_mock_001",
                    followerId = "user_mock_001",
                    followingId = "user_mock_002",
                    isMutual = true,
                    createdAt = System.currentTimeMillis() - 86400000,
                    status = FollowStatus.ACTIVE
                ),
                FollowRelationship(
                    followId = "follow_mock_002",
                    followerId = "user_mock_001",
                    followingId = "user_mock_003",
                    isMutual = false,
                    createdAt = System.currentTimeMillis() - 172800000,
                    status = FollowStatus.ACTIVE
                ),
                FollowRelationship(
                    followId = "follow_mock_003",
                    followerId = "user_mock_002",
                    followingId = "user_mock_001",
                    isMutual = true,
                    createdAt = System.currentTimeMillis() - 86400000,
                    status = FollowStatus.ACTIVE
                )
            )
        )
    }
    
    override suspend fun getFollowById(followId: String): FollowRelationship? {
        // 模拟延迟
        delay(100)
        // find yields the first match, or null when no id matches.
        return mockFollows.find { it.followId == followId }
    }
    
    override suspend fun getFollowByPair(followerId: String, followingId: String): FollowRelationship? {
        delay(100)
        // Returns the first row for this exact direction; follow() never adds a second row for a
        // pair already present.
        return mockFollows.find { 
            it.followerId == followerId && it.followingId == followingId 
        }
    }
    
    override suspend fun getFollowers(userId: String): List<FollowRelationship> {
        delay(100)
        // Followers are the rows pointing at the user, so getFollowers("user_mock_001") returns
        // only follow_mock_003.
        return mockFollows.filter { it.followingId == userId }
    }
    
    override suspend fun getFollowing(userId: String): List<FollowRelationship> {
        delay(100)
        return mockFollows.filter { it.followerId == userId }
    }
    
    override suspend fun getMutualFollows(userId: String): List<FollowRelationship> {
        delay(100)
        // Matches the user on either side, so a mutual pair appears twice; user_mock_001 gets both
        // follow_mock_001 and follow_mock_003.
        return mockFollows.filter { 
            it.isMutual && (it.followerId == userId || it.followingId == userId) 
        }
    }
    
    override suspend fun follow(followerId: String, followingId: String) {
        delay(100)
        val existingFollow = mockFollows.find { 
            it.followerId == followerId && it.followingId == followingId 
        }
        
        // An existing row for the same direction makes this a no-op, so repeated calls keep one
        // row.
        if (existingFollow == null) {
            // The id comes from the current time in milliseconds, and isMutual stays false even if
            // the reverse follow exists.
            val newFollow = FollowRelationship(
                followId = "follow_${System.currentTimeMillis()}",
                followerId = followerId,
                followingId = followingId,
                isMutual = false,
                createdAt = System.currentTimeMillis(),
                status = FollowStatus.ACTIVE
            )
            mockFollows.add(newFollow)
            println("模拟关注: $followerId 关注了 $followingId")
        }
    }
    
    override suspend fun unfollow(followerId: String, followingId: String) {
        delay(100)
        // Removes every row for this direction; with none, nothing changes, yet the log line still
        // prints.
        mockFollows.removeIf { 
            it.followerId == followerId && it.followingId == followingId 
        }
        println("模拟取消关注: $followerId 取消关注 $followingId")
    }
    
    override suspend fun updateMutualStatus(followerId: String, followingId: String, isMutual: Boolean) {
        delay(100)
        val follow = mockFollows.find { 
            it.followerId == followerId && it.followingId == followingId 
        }
        
        if (follow != null) {
            val index = mockFollows.indexOf(follow)
            if (index != -1) {
                // copy keeps every other field, and only this direction's row is changed, not the
                // reverse row.
                val updatedFollow = follow.copy(isMutual = isMutual)
                mockFollows[index] = updatedFollow
                println("模拟更新互相关注状态: $followerId 和 $followingId 互相关注状态 = $isMutual")
            }
        }
    }
    
    override suspend fun deleteFollow(followId: String) {
        delay(100)
        // Removes all rows with this id, silently doing nothing if none match.
        mockFollows.removeIf { it.followId == followId }
        println("模拟删除关注关系: $followId")
    }
    
    override suspend fun deleteAllFollows() {
        delay(100)
        // Empties the list, including the seeded rows, which are not restored.
        mockFollows.clear()
        println("模拟删除所有关注关系")
    }
}
