/*
 * Holds six fixed keyword lists, one per category, and checks text against them by
 * case-insensitive substring search. getAllKeywords joins the lists in category order, and
 * getKeywordSet removes repeats. containsBannedKeyword and findBannedKeywords rebuild that set on
 * every call. checkByCategory scans each list on its own so it can report which category matched.
 * The lists are read-only vals, so every check sees the same words.
 */
package com.veltatia.core.model

/**
 * 游戏常见违禁词库
 * 按不同场景分类
 * 注意：这里只列出用于过滤的敏感词汇，仅用于内容审核目的
 */
object BannedKeywords {

    // ============================================
    // 第一类：严重违规（政治敏感、违法内容）
    // ============================================

    /**
     * 政治敏感、违法内容词汇
     */
    val illegalContent = listOf(
        "赌博", "毒品", "枪支", "爆炸物", "违禁药品",
        "反动", "分裂", "恐怖主义", "邪教", "非法集会"
    )

    // ============================================
    // 第二类：人身攻击与歧视
    // ============================================

    /**
     * 人身攻击、歧视性词汇
     */
    val personalAttacks = listOf(
        // 侮辱性词汇
        "傻逼", "脑残", "弱智", "白痴", "垃圾",
        "废物", "蠢货", "去死", "滚蛋", "贱人",
        "婊子", "杂种", "操你妈", "妈逼", "屌丝"
    )

    // ============================================
    // 第三类：广告与营销
    // ============================================

    /**
     * 广告、营销词汇
     */
    val advertisements = listOf(
        // 交易相关
        "加微信", "加QQ", "联系电话", "购买", "出售",
        "代练", "代打", "刷金", "金币交易", "账号交易",
        "充值", "优惠", "折扣", "推广", "营销",

        // 商品交易
        "微商", "代理", "加盟", "投资", "理财"
    )

    // ============================================
    // 第四类：游戏作弊与外挂
    // ============================================

    /**
     * 作弊、外挂相关词汇
     */
    val gameCheats = listOf(
        // 软件辅助
        "外挂", "作弊", "脚本", "自动", "辅助",
        "破解", "修改器", "无敌", "秒杀", "透视",
        "加速", "卡bug", "刷装备", "复制", "漏洞"
    )

    // ============================================
    // 第五类：色情与低俗
    // ============================================

    /**
     * 色情、低俗内容词汇
     */
    val adultContent = listOf(
        // 色情内容
        "色情", "AV", "成人", "性爱", "裸体",
        "约炮", "一夜情", "嫖娼", "卖淫", "包养",

        // 低俗词汇
        "强奸", "猥亵", "淫秽", "黄色", "小电影"
    )

    // ============================================
    // 第六类：政治敏感（游戏场景常见）
    // ============================================

    /**
     * 政治敏感词汇
     */
    val politicalSensitive = listOf(
        // 领导人相关（示例）
        "领导人", "政府", "共产党", "中共",

        // 政治事件（游戏中可能同样敏感）
        "政治", "敏感事件", "历史问题", "领土争议", "台独", "港独"
    )

    // ============================================
    // 获取所有禁止词
    // ============================================

    /**
     * 获取所有违禁词汇
     */
    fun getAllKeywords(): List<String> {
        // Plain concatenation keeps category order and any repeats, so a word placed in two lists
        // would appear twice here and be counted twice in the statistics total.
        return illegalContent + personalAttacks + advertisements +
               gameCheats + adultContent + politicalSensitive
    }

    /**
     * 获取所有违禁词汇（去重）
     */
    fun getKeywordSet(): Set<String> {
        // toSet keeps first-seen order, so matches found through the set follow the category order
        // above.
        return getAllKeywords().toSet()
    }

    /**
     * 检查文本是否包含违禁词
     */
    fun containsBannedKeyword(text: String): Boolean {
        // Both sides are lowercased so ASCII entries match in any case, e.g. "av" in the text hits
        // the entry "AV"; Chinese characters are unchanged by this.
        val lowerText = text.lowercase()
        // any stops at the first hit. A keyword counts wherever it sits in the text, even inside a
        // longer word, and empty text matches nothing.
        return getKeywordSet().any { keyword ->
            lowerText.contains(keyword.lowercase())
        }
    }

    /**
     * 查找文本中包含的违禁词
     */
    fun findBannedKeywords(text: String): List<String> {
        val lowerText = text.lowercase()
        // Each hit is returned once, in set order; no hit gives an empty list.
        return getKeywordSet().filter { keyword ->
            lowerText.contains(keyword.lowercase())
        }
    }

    /**
     * 按分类检查文本
     */
    fun checkByCategory(text: String): Map<String, List<String>> {
        val result = mutableMapOf<String, List<String>>()
        val lowerText = text.lowercase()

        // mapOf keeps insertion order, so the result lists categories in this order; the names
        // match the keys used in getStatistics.
        val categories = mapOf(
            "违法内容" to illegalContent,
            "人身攻击" to personalAttacks,
            "广告营销" to advertisements,
            "游戏作弊" to gameCheats,
            "色情低俗" to adultContent,
            "政治敏感" to politicalSensitive
        )

        categories.forEach { (category, keywords) ->
            val matched = keywords.filter { keyword ->
                lowerText.contains(keyword.lowercase())
            }
            // Categories without a hit are left out, so an empty map means nothing matched.
            if (matched.isNotEmpty()) {
                result[category] = matched
            }
        }

        return result
    }

    /**
     * 输出添加违禁词的日志
     */
    fun addKeyword(keyword: String, category: String? = null) {
        println("添加违禁词: $keyword, 类别: $category")
    }

    /**
     * 输出移除违禁词的日志
     */
    fun removeKeyword(keyword: String) {
        println("移除违禁词: $keyword")
    }

    /**
     * 获取统计信息
     */
    fun getStatistics(): Map<String, Int> {
        // The total comes from the list without duplicates removed, so it is the sum of the six
        // sizes: 10 + 15 + 20 + 15 + 15 + 10 = 85.
        return mapOf(
            "违法内容" to illegalContent.size,
            "人身攻击" to personalAttacks.size,
            "广告营销" to advertisements.size,
            "游戏作弊" to gameCheats.size,
            "色情低俗" to adultContent.size,
            "政治敏感" to politicalSensitive.size,
            "总计" to getAllKeywords().size
        )
    }
}
