/*
 * Keeps a fixed, in-memory catalog of nineteen servers spread over four regions and answers
 * lookups against it. Callers pass region display names as strings. Every region-based query first
 * converts the name through Region.fromDisplayName, so an unknown name yields an empty list, null,
 * false, 0 or the fallback description rather than an error. Nothing is ever mutated, so the
 * functions can be called in any order.
 */
package com.veltatia.core.model

/**
 * 游戏大区和服务器数据结构
 */
object GameRegion {
    
    /**
     * 大区类型枚举
     */
    enum class Region(val displayName: String) {
        /**
         * Declaration order here sets the order of getAllRegionDisplayNames and of the values()
         * scan in fromDisplayName.
         */
        TELECOM("电信区"),
        NETCOM("网通区"),
        BILINE("双线区"),
        BOUNDLESS("无界区");
        
        companion object {
            /**
             * Does an exact, case-sensitive linear scan over values(), which builds a fresh array
             * on each call; an unknown or empty name gives null.
             */
            fun fromDisplayName(displayName: String): Region? {
                return values().find { it.displayName == displayName }
            }
        }
    }
    
    /**
     * 服务器数据类
     */
    data class Server(
        val id: String,
        val name: String,
        val region: Region,
        val isPopular: Boolean = false, // 是否为热门服务器
        val description: String? = null // 服务器描述
    )
    
    // 完整的服务器数据
    private val allServers = listOf(
        // 电信区 (7个)
        Server("dx_dm", "双梦", Region.TELECOM, isPopular = true, description = "电信五区 双梦镇"),
        Server("dx_wgdz", "唯我独尊", Region.TELECOM, isPopular = true, description = "电信五区 唯我独尊"),
        Server("dx_qkyz", "乾坤一掷", Region.TELECOM, description = "电信八区 乾坤一掷"),
        Server("dx_mjn", "梦江南", Region.TELECOM, description = "电信五区 梦江南"),
        Server("dx_cac", "长安城", Region.TELECOM, isPopular = true, description = "电信五区 长安城"),
        Server("dx_dlh", "蝶恋花", Region.TELECOM, description = "电信五区 蝶恋花"),
        Server("dx_jdqx", "剑胆琴心", Region.TELECOM, description = "电信五区 剑胆琴心"),
        
        // 网通区 (5个)
        Server("wt_zy", "纵月", Region.NETCOM, isPopular = true, description = "网通一二区 纵月六只鹅"),
        Server("wt_pzz", "破阵子", Region.NETCOM, description = "网通一二区 破阵子"),
        Server("wt_zjh", "战江湖", Region.NETCOM, description = "网通一二区 战江湖"),
        Server("wt_nnj", "念奴娇", Region.NETCOM, description = "网通一二区 念奴娇"),
        Server("wt_flzt", "飞龙在天", Region.NETCOM, description = "网通一二区 飞龙在天"),
        
        // 双线区 (4个)
        Server("sx_tep", "天鹅坪", Region.BILINE, isPopular = true, description = "双线一区 天鹅坪"),
        Server("sx_syyl", "山雨欲来", Region.BILINE, description = "双线一区 山雨欲来"),
        Server("sx_fytz", "风雨同舟", Region.BILINE, description = "双线一区 风雨同舟"),
        Server("sx_dtss", "大唐盛世", Region.BILINE, description = "双线一区 大唐盛世"),
        
        // 无界区 (3个)
        Server("wj_yq", "无界一区", Region.BOUNDLESS, isPopular = true, description = "无界一区"),
        Server("wj_eq", "无界二区", Region.BOUNDLESS, description = "无界二区"),
        Server("wj_sq", "无界三区", Region.BOUNDLESS, description = "无界三区")
    )
    
    /**
     * 获取所有大区列表
     */
    fun getAllRegionDisplayNames(): List<String> {
        return Region.values().map { it.displayName }
    }
    
    /**
     * 根据大区获取服务器列表
     */
    fun getServersByRegion(region: String): List<String> {
        // An unknown region returns early, so callers cannot tell it apart from a region that has
        // no servers.
        val regionEnum = Region.fromDisplayName(region) ?: return emptyList()
        // Keeps catalog order, so "双线区" yields its four names starting with 天鹅坪.
        return allServers.filter { it.region == regionEnum }.map { it.name }
    }
    
    /**
     * 根据大区获取服务器详细信息列表
     */
    fun getServersDetailByRegion(region: String): List<Server> {
        val regionEnum = Region.fromDisplayName(region) ?: return emptyList()
        return allServers.filter { it.region == regionEnum }
    }
    
    /**
     * 获取所有服务器
     */
    fun getAllServers(): List<Server> {
        // Hands back the backing list itself, not a copy.
        return allServers
    }
    
    /**
     * 根据服务器名称获取服务器信息
     */
    fun getServerByName(serverName: String): Server? {
        // Matches on name, not id, and returns the first hit; the names in the catalog are
        // distinct.
        return allServers.find { it.name == serverName }
    }
    
    /**
     * 验证大区是否有效
     */
    fun isValidRegion(region: String): Boolean {
        return Region.fromDisplayName(region) != null
    }
    
    /**
     * 验证服务器是否有效
     */
    fun isValidServer(serverName: String): Boolean {
        return getServerByName(serverName) != null
    }
    
    /**
     * 验证服务器是否属于指定大区
     */
    fun isServerInRegion(serverName: String, region: String): Boolean {
        // Both lookups must succeed, so an unknown server or an unknown region gives false.
        val server = getServerByName(serverName) ?: return false
        val regionEnum = Region.fromDisplayName(region) ?: return false
        return server.region == regionEnum
    }
    
    /**
     * 获取热门服务器列表
     */
    fun getPopularServers(region: String? = null): List<String> {
        // With null this gives all five popular servers. With an unknown region string it gives an
        // empty list, because a null lookup never equals a server's region. For example, "网通区"
        // yields only 纵月.
        return allServers
            .filter { it.isPopular }
            .filter { region == null || Region.fromDisplayName(region) == it.region }
            .map { it.name }
    }
    
    /**
     * 获取大区描述
     */
    fun getRegionDescription(region: String): String {
        // The when covers every constant plus null, so adding a Region constant stops this from
        // compiling until a branch is added.
        return when (Region.fromDisplayName(region)) {
            Region.TELECOM -> "电信网络大区，玩家数量最多，服务器选择丰富"
            Region.NETCOM -> "网通网络大区，北方玩家较多"
            Region.BILINE -> "双线网络大区，电信和网通玩家都可以流畅游戏"
            Region.BOUNDLESS -> "无界大区，新开放的大区，适合新玩家"
            null -> "未知大区"
        }
    }
    
    /**
     * 获取服务器描述
     */
    fun getServerDescription(serverName: String): String? {
        // Gives null both for an unknown server and for a server without a description.
        return getServerByName(serverName)?.description
    }
    
    /**
     * 根据大区获取服务器数量
     */
    fun getServerCountByRegion(region: String): Int {
        // Counts through the name list, so "电信区" gives 7 and an unknown region gives 0.
        return getServersByRegion(region).size
    }
}
