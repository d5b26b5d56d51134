/*
 * Room entity for the "users" table that holds account, profile, in-game choice and follow-list
 * fields, and checks them against fixed lists in its companion object. validate() runs every rule
 * in turn and returns false at the first one that fails. The two narrower checks reuse the same
 * lists. A server is only valid inside the server list of its own region.
 */
package com.veltatia.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 【数据模型】用户
 */
@Entity(tableName = "users")
data class User(
    @PrimaryKey @ColumnInfo(name = "id") val userId: String,
    val phoneNumber: String,
    val passwordHash: String,
    val nickname: String,
    val avatarUrl: String? = null,
    @ColumnInfo(name = "sect") val gameSect: String,
    @ColumnInfo(name = "region") val gameRegion: String,
    @ColumnInfo(name = "server") val gameServer: String,
    val gameBodyType: String,
    val gamePlayStyle: String,
    val bio: String? = null,
    val followingIds: List<String> = emptyList(),
    val followerIds: List<String> = emptyList(),
    val createdAt: Long,
    val updatedAt: Long,
    val isVerified: Boolean = false
) {
    fun validate(): Boolean {
        // matches() must fit the whole string, so only 11 digits starting with 1 and then a digit
        // from 3 to 9 pass; "12012345678" fails.
        if (phoneNumber.length != 11 || !phoneNumber.matches(Regex("1[3-9]\\d{9}"))) return false
        if (passwordHash.length < 8) return false
        if (nickname.length < 2 || nickname.length > 20) return false
        if (gameSect !in VALID_SECTS) return false
        if (gameRegion !in VALID_REGIONS) return false
        // An unknown region falls back to an empty list, so any server fails instead of throwing.
        if (gameServer !in (REGION_SERVER_MAP[gameRegion] ?: emptyList())) return false
        if (gameBodyType !in VALID_BODY_TYPES) return false
        if (gamePlayStyle !in VALID_PLAY_STYLES) return false
        // Only these two sects limit body type; every other sect accepts any value in
        // VALID_BODY_TYPES.
        if (gameSect == "少林" && gameBodyType !in listOf("成男", "正太")) return false
        if (gameSect == "七秀" && gameBodyType !in listOf("萝莉", "成女")) return false
        if (bio != null && bio.length > 200) return false
        // Only the list sizes are checked, so duplicate ids still count toward the 1000 limit.
        if (followingIds.size > 1000 || followerIds.size > 1000) return false
        return true
    }

    /**
     * Each of these checks a single rule, so a user can pass one of them and still fail
     * validate(), for example with a one-character nickname.
     */
    fun isGameSectValid(): Boolean = gameSect in VALID_SECTS
    fun isGameRegionAndServerValid(): Boolean =
        gameRegion in VALID_REGIONS && gameServer in (REGION_SERVER_MAP[gameRegion] ?: emptyList())

    companion object {
        val VALID_SECTS = listOf(
            "纯阳", "万花", "少林", "天策", "七秀", "藏剑", "五毒", "明教",
            "唐门", "苍云", "丐帮", "长歌", "霸刀", "蓬莱", "凌雪", "衍天",
            "药宗", "刀宗", "万灵", "段氏"
        )
        val VALID_REGIONS = listOf("电信区", "双线区", "无界区")
        val VALID_BODY_TYPES = listOf("成男", "成女", "萝莉", "正太")
        val VALID_PLAY_STYLES = listOf("PVP", "PVE", "PVX")
        
        // Keys match VALID_REGIONS; each server name appears under exactly one region.
        val REGION_SERVER_MAP = mapOf(
            "电信区" to listOf("长安城", "龙虎", "蝶服", "双梦", "唯满侠", "华乾", "姨妈", "剑胆", "幽月轮", "绝代"),
            "双线区" to listOf("纵月", "念破", "飞龙", "青梅"),
            "无界区" to listOf("眉间雪", "九万里", "自当狂", "万象长安", "有人赴约", "山海相逢", "英雄客")
        )
    }
}
