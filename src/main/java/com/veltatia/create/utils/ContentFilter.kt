/*
 * Checks text against the keyword set held by BannedKeywords in three ways: a yes/no answer, a
 * detailed FilterResult, or a copy of the text with matches masked. check builds the FilterResult
 * from the matched word list and the category map, and adds a suggestion only when words were
 * found. checkPost runs check on the title and the content separately and joins them in a
 * PostFilterResult, whose helpers merge both halves into one error message. The class holds no
 * state, so any instance behaves the same. Blank input returns early in isSafe, check and
 * filterText, before BannedKeywords is consulted.
 */
package com.veltatia.create.utils

import com.veltatia.core.model.BannedKeywords

/**
 * 内容过滤工具类
 * 用于检测和过滤用户发布内容中的违禁词
 */
class ContentFilter {
    
    /**
     * 检测文本是否包含违禁词
     * @param text 要检测的文本
     * @return true表示内容安全，false表示包含违禁词
     */
    fun isSafe(text: String): Boolean {
        // Blank text, including text that is only whitespace, counts as safe without a lookup.
        if (text.isBlank()) return true
        
        return !BannedKeywords.containsBannedKeyword(text)
    }
    
    /**
     * 检测文本并返回详细信息
     * @param text 要检测的文本
     * @return 检测结果，包含违禁词列表和分类信息
     */
    fun check(text: String): FilterResult {
        // Blank text gives a safe result with empty collections and a null suggestion.
        if (text.isBlank()) {
            return FilterResult(
                isSafe = true,
                bannedKeywords = emptyList(),
                violationCategories = emptyMap(),
                suggestion = null
            )
        }
        
        val bannedWords = BannedKeywords.findBannedKeywords(text)
        // Categories are looked up here and again inside generateSuggestion, so unsafe text is
        // scanned by category twice.
        val categories = BannedKeywords.checkByCategory(text)
        
        // Only the matched word list decides isSafe; the category map is carried along but never
        // affects the verdict.
        return FilterResult(
            isSafe = bannedWords.isEmpty(),
            bannedKeywords = bannedWords,
            violationCategories = categories,
            suggestion = if (bannedWords.isNotEmpty()) {
                generateSuggestion(text, bannedWords)
            } else null
        )
    }
    
    /**
     * 批量检测文本列表
     * @param texts 要检测的文本列表
     * @return 检测结果列表
     */
    fun batchCheck(texts: List<String>): List<FilterResult> {
        // Results come back in input order, one per text; an empty list gives an empty list.
        return texts.map { check(it) }
    }
    
    /**
     * 检测标题和内容
     * @param title 标题
     * @param content 内容
     * @return 综合检测结果
     */
    fun checkPost(title: String, content: String): PostFilterResult {
        val titleResult = check(title)
        // Both parts are checked even when the title already fails, so the result holds full
        // details for each.
        val contentResult = check(content)
        
        return PostFilterResult(
            titleResult = titleResult,
            contentResult = contentResult,
            isSafe = titleResult.isSafe && contentResult.isSafe
        )
    }
    
    /**
     * 检测标题和内容是否安全（简化方法）
     * @param title 标题
     * @param content 内容
     * @return true表示都安全，false表示包含违禁词
     */
    fun isPostSafe(title: String, content: String): Boolean {
        // Unlike checkPost, && stops early here, so the content is not scanned when the title
        // fails.
        return isSafe(title) && isSafe(content)
    }
    
    /**
     * 过滤并替换违禁词
     * @param text 原始文本
     * @return 处理后的文本（违禁词被替换为*）
     */
    fun filterText(text: String): String {
        if (text.isBlank()) return text
        
        var filteredText = text
        // Keywords are applied one after another to the already masked text. With keywords "ab"
        // then "bc", "abc" becomes "**c" and "bc" no longer matches.
        BannedKeywords.getAllKeywords().forEach { keyword ->
            if (filteredText.contains(keyword, ignoreCase = true)) {
                // The mask has the keyword's length, so a three-character match becomes "***" and
                // the text keeps its length.
                val replacement = "*".repeat(keyword.length)
                filteredText = filteredText.replace(keyword, replacement, ignoreCase = true)
            }
        }
        
        return filteredText
    }
    
    /**
     * 生成修改建议
     */
    private fun generateSuggestion(text: String, bannedKeywords: List<String>): String {
        val keywordCount = bannedKeywords.size
        // The category names are the map's keys, joined with "、" into the second sentence.
        val categories = BannedKeywords.checkByCategory(text).keys
        
        return buildString {
            append("检测到文本包含${keywordCount}个违禁词。")
            append("涉及类别：${categories.joinToString("、")}。")
            append("请修改相关内容后再提交。")
        }
    }
    
    /**
     * 获取违禁词统计信息
     */
    fun getStatistics(): Map<String, Int> {
        return BannedKeywords.getStatistics()
    }
    
    /**
     * 单个文本的检测结果
     */
    data class FilterResult(
        val isSafe: Boolean,
        val bannedKeywords: List<String>,
        val violationCategories: Map<String, List<String>>,
        val suggestion: String?
    )
    
    /**
     * 发布内容的检测结果（包含标题和内容）
     */
    data class PostFilterResult(
        val titleResult: FilterResult,
        val contentResult: FilterResult,
        val isSafe: Boolean
    ) {
        /**
         * 获取合并的违禁词列表
         */
        fun getAllBannedKeywords(): List<String> {
            // Plain list concatenation keeps duplicates, so a word found in both title and content
            // is counted twice in getErrorMessage.
            return titleResult.bannedKeywords + contentResult.bannedKeywords
        }
        
        /**
         * 获取合并的违禁词分类
         */
        fun getAllViolationCategories(): Set<String> {
            // A set union, so a category reported by both parts appears only once.
            return titleResult.violationCategories.keys + contentResult.violationCategories.keys
        }
        
        /**
         * 获取错误提示信息
         */
        fun getErrorMessage(): String? {
            // Safe posts get null. Otherwise the count is summed, so one word in the title and two
            // in the content gives "3个违禁词".
            if (isSafe) return null
            
            val totalViolations = getAllBannedKeywords().size
            val categories = getAllViolationCategories()
            
            return buildString {
                append("内容包含${totalViolations}个违禁词。")
                // The category clause is left out when neither part reported a category.
                if (categories.isNotEmpty()) {
                    append("涉及：${categories.joinToString("、")}。")
                }
                append("请修改后重新提交。")
            }
        }
    }
    
    /**
     * Each helper builds a new ContentFilter per call, which gives the same answers as an existing
     * instance because the class holds no state.
     */
    companion object {
        /**
         * 创建ContentFilter实例
         */
        fun create(): ContentFilter {
            return ContentFilter()
        }
        
        /**
         * 快速检测
         */
        fun quickCheck(text: String): Boolean {
            return ContentFilter().isSafe(text)
        }
        
        /**
         * 快速检测发布内容
         */
        fun quickPostCheck(title: String, content: String): Boolean {
            return ContentFilter().isPostSafe(title, content)
        }
    }
}
