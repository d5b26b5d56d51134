package com.veltatia.home.utils

import com.veltatia.database.model.Post

/**
 * Helper class for filtering posts based on game criteria.
 */
object FilterHelper {
    
    /**
     * Filters a list of posts based on provided criteria.
     * All non-null criteria must match for a post to be included.
     * 
     * @param posts The list of posts to filter
     * @param sect Filter by sect (null = no filter)
     * @param region Filter by region (null = no filter)
     * @param server Filter by server (null = no filter)
     * @param bodyType Filter by body type (null = no filter)
     * @param playStyle Filter by play style (null = no filter)
     * @return Filtered list of posts
     */
    fun filterPosts(
        posts: List<Post>,
        sect: String? = null,
        region: String? = null,
        server: String? = null,
        bodyType: String? = null,
        playStyle: String? = null
    ): List<Post> {
        // An empty input always yields a new empty list, never the caller's instance.
        if (posts.isEmpty()) return emptyList()
        
        // If no filters are provided, return all posts
        if (sect == null && region == null && server == null && 
            bodyType == null && playStyle == null) {
            // Deleted posts are dropped here too, as on the filtered path below.
            return posts.filter { !it.isDeleted }
        }
        
        // The deleted check runs before any criterion, so a deleted post never matches, whatever
        // the filters are.
        return posts.filter { post ->
            // Check if post is not deleted
            if (post.isDeleted) return@filter false
            
            // Apply each filter criterion
            val matchesSect = sect == null || post.gameSect == sect
            // Each active criterion needs an exact, case-sensitive string match. A post whose
            // field differs, or is null, fails that criterion.
            val matchesRegion = region == null || post.gameRegion == region
            val matchesServer = server == null || post.gameServer == server
            val matchesBodyType = bodyType == null || post.gameBodyType == bodyType
            val matchesPlayStyle = playStyle == null || post.gamePlayStyle == playStyle
            
            // All criteria must match
            matchesSect && matchesRegion && matchesServer && 
            matchesBodyType && matchesPlayStyle
        }
    }
    
    /**
     * Checks if a post matches all filter criteria.
     * Useful for real-time filtering decisions.
     * 
     * @param post The post to check
     * @param sect Required sect (null = any)
     * @param region Required region (null = any)
     * @param server Required server (null = any)
     * @param bodyType Required body type (null = any)
     * @param playStyle Required play style (null = any)
     * @return true if post matches all criteria, false otherwise
     */
    fun matchesFilter(
        post: Post,
        sect: String? = null,
        region: String? = null,
        server: String? = null,
        bodyType: String? = null,
        playStyle: String? = null
    ): Boolean {
        // Check if post is not deleted
        if (post.isDeleted) return false
        
        // Apply each filter criterion
        val matchesSect = sect == null || post.gameSect == sect
        val matchesRegion = region == null || post.gameRegion == region
        val matchesServer = server == null || post.gameServer == server
        val matchesBodyType = bodyType == null || post.gameBodyType == bodyType
        val matchesPlayStyle = playStyle == null || post.gamePlayStyle == playStyle
        
        // This is the same rule as the filterPosts lambda. Keep the two in step so a single-post
        // check agrees with list filtering.
        return matchesSect && matchesRegion && matchesServer && 
               matchesBodyType && matchesPlayStyle
    }
    
    /**
     * Gets a human-readable description of active filters.
     * 
     * @param sect Active sect filter
     * @param region Active region filter
     * @param server Active server filter
     * @param bodyType Active body type filter
     * @param playStyle Active play style filter
     * @return Description string or "全部帖子" if no filters
     */
    fun getFilterDescription(
        sect: String? = null,
        region: String? = null,
        server: String? = null,
        bodyType: String? = null,
        playStyle: String? = null
    ): String {
        // Labels always come out in the order sect, region, server, body type, play style. For
        // example, sect "少林" with server "纵月" gives "门派: 少林 | 服务器: 纵月".
        val filters = mutableListOf<String>()
        
        sect?.let { filters.add("门派: $it") }
        region?.let { filters.add("大区: $it") }
        server?.let { filters.add("服务器: $it") }
        bodyType?.let { filters.add("体型: $it") }
        playStyle?.let { filters.add("玩法: $it") }
        
        return if (filters.isEmpty()) {
            "全部帖子"
        } else {
            filters.joinToString(" | ")
        }
    }
    
    /**
     * Checks if no filters are applied.
     * 
     * @param sect Sect filter
     * @param region Region filter
     * @param server Server filter
     * @param bodyType Body type filter
     * @param playStyle Play style filter
     * @return true if no filter is applied
     */
    fun isFilterEmpty(
        sect: String? = null,
        region: String? = null,
        server: String? = null,
        bodyType: String? = null,
        playStyle: String? = null
    ): Boolean {
        // This is the same null test filterPosts uses for its early return, so true here means
        // filterPosts returns its input unchanged.
        return sect == null && region == null && server == null && 
               bodyType == null && playStyle == null
    }
    
    /**
     * Gets the count of active filters.
     * 
     * @param sect Sect filter
     * @param region Region filter
     * @param server Server filter
     * @param bodyType Body type filter
     * @param playStyle Play style filter
     * @return Number of active filters (0-5)
     */
    fun getFilterCount(
        sect: String? = null,
        region: String? = null,
        server: String? = null,
        bodyType: String? = null,
        playStyle: String? = null
    ): Int {
        // The result is between 0 and 5. It is 0 exactly when isFilterEmpty returns true for the
        // same arguments.
        var count = 0
        if (sect != null) count++
        if (region != null) count++
        if (server != null) count++
        if (bodyType != null) count++
        if (playStyle != null) count++
        return count
    }
    
    /**
     * Validates sect-bodyType compatibility.
     * 
     * @param sect The sect to check
     * @param bodyType The body type to validate
     * @return true if the combination is valid, false otherwise
     */
    fun validateSectBodyTypeCompatibility(sect: String, bodyType: String): Boolean {
        // This table is repeated in getAllowedBodyTypesForSect and SectBodyTypeValidator, and all
        // three must change together. For example, ("少林", "成女") gives false and ("纯阳", "萝莉") gives
        // true.
        val restrictions = mapOf(
            "少林" to listOf("成男", "正太"),
            "七秀" to listOf("萝莉", "成女")
        )
        
        // Any sect not in the table takes the fallback branch, including a name missing from
        // getAllSects, so only the body type is checked for it.
        val allowed = restrictions[sect]
        return if (allowed != null) {
            allowed.contains(bodyType)
        } else {
            // If sect is not in restrictions, all body types are allowed
            listOf("成男", "成女", "萝莉", "正太").contains(bodyType)
        }
    }
    
    /**
     * Gets the list of valid body types for a given sect.
     * 
     * @param sect The sect to check
     * @return List of valid body types
     */
    fun getAllowedBodyTypesForSect(sect: String): List<String> {
        val restrictions = mapOf(
            "少林" to listOf("成男", "正太"),
            "七秀" to listOf("萝莉", "成女")
        )
        
        // Unlisted or unknown sects get all four body types.
        return restrictions[sect] ?: listOf("成男", "成女", "萝莉", "正太")
    }
    
    /**
     * Validates region-server compatibility.
     * 
     * @param region The region to check
     * @param server The server to validate
     * @return true if the combination is valid, false otherwise
     */
    fun validateRegionServerCompatibility(region: String, server: String): Boolean {
        // The same mapping appears in getServersForRegion. Its keys must match getAllRegions, or a
        // listed region would validate nothing.
        val serverMapping = mapOf(
            "电信区" to listOf("双梦", "唯我独尊", "乾坤一掷", "梦江南", "长安城", "蝶恋花", "剑胆琴心"),
            "网通区" to listOf("纵月", "破阵子", "战江湖", "念奴娇", "飞龙在天"),
            "双线区" to listOf("天鹅坪", "山雨欲来", "风雨同舟", "大唐盛世"),
            "无界区" to listOf("无界一区", "无界二区", "无界三区")
        )
        
        val validServers = serverMapping[region]
        // An unknown region gives false rather than throwing.
        return validServers?.contains(server) ?: false
    }
    
    /**
     * Gets the list of valid servers for a given region.
     * 
     * @param region The region to check
     * @return List of valid servers
     */
    fun getServersForRegion(region: String): List<String> {
        val serverMapping = mapOf(
            "电信区" to listOf("双梦", "唯我独尊", "乾坤一掷", "梦江南", "长安城", "蝶恋花", "剑胆琴心"),
            "网通区" to listOf("纵月", "破阵子", "战江湖", "念奴娇", "飞龙在天"),
            "双线区" to listOf("天鹅坪", "山雨欲来", "风雨同舟", "大唐盛世"),
            "无界区" to listOf("无界一区", "无界二区", "无界三区")
        )
        
        // An unknown region yields an empty list, so callers can show no servers without a null
        // check.
        return serverMapping[region] ?: emptyList()
    }
    
    /**
     * Gets all available regions.
     * 
     * @return List of all regions
     */
    fun getAllRegions(): List<String> {
        // The order follows the keys of the server mappings above.
        return listOf("电信区", "网通区", "双线区", "无界区")
    }
    
    /**
     * Gets all available sects.
     * 
     * @return List of all sects
     */
    fun getAllSects(): List<String> {
        // This list repeats SectBodyTypeValidator.getAllSects. Keep both the same so filter
        // options and validation agree.
        return listOf(
            "纯阳", "万花", "少林", "天策", "七秀", "藏剑",
            "五毒", "明教", "唐门", "苍云", "丐帮", "长歌",
            "霸刀", "蓬莱", "凌雪", "衍天", "药宗", "刀宗",
            "万灵", "段氏"
        )
    }
    
    /**
     * Gets all available play styles.
     * 
     * @return List of all play styles
     */
    fun getAllPlayStyles(): List<String> {
        return listOf("PVP", "PVE", "PVX")
    }
}
