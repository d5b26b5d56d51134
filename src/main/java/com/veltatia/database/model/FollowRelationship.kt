package com.veltatia.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 关注关系实体类
 * @param followId 关注关系ID
 * @param followerId 关注者ID
 * @param followingId 被关注者ID
 * @param isMutual 是否相互关注
 * @param createdAt 创建时间
 * @param status 关注状态
 * @param followStatus 查询用的关注状态（FOLLOWING/MUTUAL）
 */
@Entity(tableName = "follow_relationships")
data class FollowRelationship(
    @PrimaryKey @ColumnInfo(name = "id") val followId: String,
    val followerId: String,
    val followingId: String,
    val isMutual: Boolean = false,
    val createdAt: Long,
    val status: FollowStatus = FollowStatus.ACTIVE,
    val followStatus: String = if (isMutual) "MUTUAL" else "FOLLOWING"
) {
    /**
     * 验证关注关系的有效性
     */
    fun validate(): Boolean {
        // A follow is valid only when the two IDs differ; the check looks at neither blank IDs nor
        // status.
        return followerId != followingId
    }

    /**
     * 验证关注关系 (validate方法的别名)
     */
    fun isValid(): Boolean {
        return validate()
    }
}
