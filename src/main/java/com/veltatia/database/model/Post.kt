/*
 * Models one row of the "posts" table, with several properties stored under column names that
 * differ from their Kotlin names (postId as "id", createdAt as "pushedAt", the game fields as
 * author-prefixed columns). Both checks are pure: they read only the instance's own fields plus
 * allowed-value lists held on User and in this companion. validate() covers content, game profile,
 * choice fields, counters and report reason. isGameCriteriaValid() repeats just the game-profile
 * checks, so a rule change there must be made in both.
 */
package com.veltatia.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A post built from only the required fields is a DRAFT with expiresAt at Long.MAX_VALUE.
 */
@Entity(tableName = "posts")
data class Post(
    @PrimaryKey @ColumnInfo(name = "id") val postId: String,  // 帖子ID
    val authorId: String,            // 作者ID（用户ID）

    // 帖子基础内容
    val title: String? = null,       // 帖子标题（可选，最多50字符）
    val content: String,             // 帖子内容（必填，最多500字）
    val imageUrls: List<String> = emptyList(), // 配图URL列表（最多9张，可选）

    // 游戏相关信息
    @ColumnInfo(name = "authorSect") val gameSect: String,  // 作者所在门派
    @ColumnInfo(name = "authorRegion") val gameRegion: String,  // 作者所在分区
    @ColumnInfo(name = "authorServer") val gameServer: String,  // 作者所在服务器（属于所选分区）
    @ColumnInfo(name = "authorBodyType") val gameBodyType: String,  // 作者体型（少林：成男/正太；七秀：萝莉/成女）
    @ColumnInfo(name = "playStyle") val gamePlayStyle: String,  // 作者运营

    // 帖子特有信息
    val lookingFor: String,          // 想要认识的人（队友/情缘/亲友/其他）
    val contactPreference: String? = null, // 希望的联系方式（可选）
    val contactDetail: String? = null,     // 联系方式详情（可选）
    val tags: List<String> = emptyList(),   // 帖子标签（可选）

    // 互动与状态
    val likeCount: Int = 0,          // 点赞数
    val commentCount: Int = 0,       // 评论数
    val viewCount: Int = 0,          // 浏览数
    val isDeleted: Boolean = false,  // 是否已删除
    val isReported: Boolean = false, // 是否被举报
    val reportReason: String? = null, // 举报原因

    // 时间信息
    @ColumnInfo(name = "pushedAt") val createdAt: Long,  // 创建时间戳
    val updatedAt: Long? = null,     // 更新时间戳
    val status: PostStatus = PostStatus.DRAFT, // 帖子状态
    val isPinned: Boolean = false,   // 是否置顶
    val expiresAt: Long = Long.MAX_VALUE // 过期时间戳（默认不过期）
) {
    /**
     * 校验帖子基础内容和游戏相关信息是否符合规则
     */
    fun validate(): Boolean {
        // 基础内容校验
        if (content.isEmpty() || content.length > 500) return false
        // A null title passes, and so does an empty one, since only a length above 50 fails;
        // lengths count UTF-16 chars.
        if (title != null && title.length > 50) return false
        if (imageUrls.size > 9) return false

        // 门派校验
        if (gameSect !in User.VALID_SECTS) return false

        // 分区+服务器校验
        if (gameRegion !in User.VALID_REGIONS) return false
        // An unknown region maps to an empty list, so every server fails rather than throwing.
        if (gameServer !in (User.REGION_SERVER_MAP[gameRegion] ?: emptyList())) return false

        // 体型/运营校验
        if (gameBodyType !in User.VALID_BODY_TYPES) return false
        if (gamePlayStyle !in User.VALID_PLAY_STYLES) return false

        // 门派-体型绑定校验（少林→男性体型，七秀→女性体型）
        if (gameSect == "少林" && gameBodyType !in listOf("成男", "正太")) return false
        // Only these two sects restrict body type; for example, 少林 with 萝莉 fails even though 萝莉 is
        // in VALID_BODY_TYPES, while other sects accept any listed body type.
        if (gameSect == "七秀" && gameBodyType !in listOf("萝莉", "成女")) return false

        // 想要认识的人校验
        if (lookingFor !in LOOKING_FOR_OPTIONS) return false

        // 联系方式校验（可选）
        if (contactPreference != null && contactPreference !in CONTACT_PREFERENCE_OPTIONS) return false

        // 互动数字校验
        if (likeCount < 0 || commentCount < 0) return false

        // 举报原因校验（可选）
        if (reportReason != null && reportReason.length > 100) return false

        // Each check returns on its first failure, so a false result does not say which rule
        // broke.
        return true
    }

    /**
     * 校验帖子的游戏相关信息是否有效
     */
    fun isGameCriteriaValid(): Boolean {
        // 基础字段校验
        if (gameSect !in User.VALID_SECTS) return false
        if (gameRegion !in User.VALID_REGIONS) return false
        // Same region-to-server membership rule as in validate().
        if (gameServer !in (User.REGION_SERVER_MAP[gameRegion] ?: emptyList())) return false
        if (gameBodyType !in User.VALID_BODY_TYPES) return false
        if (gamePlayStyle !in User.VALID_PLAY_STYLES) return false

        // 门派-体型绑定校验
        if (gameSect == "少林" && gameBodyType !in listOf("成男", "正太")) return false
        if (gameSect == "七秀" && gameBodyType !in listOf("萝莉", "成女")) return false

        return true
    }

    // Matching uses exact string equality, so stored values must use these exact strings.
    companion object {
        // 想要认识的人选项
        val LOOKING_FOR_OPTIONS = listOf("队友", "情缘", "亲友", "其他")
        // 联系方式偏好选项
        val CONTACT_PREFERENCE_OPTIONS = listOf("游戏内", "微信", "QQ")
    }
}
