/*
 * Unit-tests the filter rules without Robolectric. It covers how FilterHelper matches, counts and
 * describes filters, and the sect-to-body-type and region-to-server checks. The second test feeds
 * the same six sect and body type pairs to both SectBodyTypeValidator and FilterHelper, so their
 * answers must agree pair by pair.
 */
package com.veltatia.home

import com.veltatia.database.model.Post
import com.veltatia.home.utils.FilterHelper
import com.veltatia.home.utils.SectBodyTypeValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FilterRulesTest {

    /**
     * Every post gets the same author, content and createdAt; only the five filter fields and the
     * deleted flag vary.
     */
    private fun post(id: String, sect: String, region: String, server: String, bodyType: String, play: String, deleted: Boolean = false) =
        Post(postId = id, authorId = "u", content = "c", gameSect = sect, gameRegion = region, gameServer = server,
            gameBodyType = bodyType, gamePlayStyle = play, lookingFor = "队友", createdAt = 0, isDeleted = deleted)

    @Test
    fun filterHelperNeedsEveryGivenFieldAndDropsDeletedPosts() {
        val a = post("a", "纯阳", "电信区", "双梦", "成男", "PVP")
        val b = post("b", "七秀", "网通区", "纵月", "成女", "PVE")
        val gone = post("c", "纯阳", "电信区", "双梦", "成男", "PVP", deleted = true)
        val all = listOf(a, b, gone)
        // Without a filter every post comes back but the deleted one, as with a filter.
        assertEquals(listOf(a, b), FilterHelper.filterPosts(all))
        assertEquals(listOf(a), FilterHelper.filterPosts(all, sect = "纯阳"))
        assertEquals(listOf(b), FilterHelper.filterPosts(all, region = "网通区", playStyle = "PVE"))
        // Every given field must match. No post has both 纯阳 and 纵月, so the result is empty.
        assertEquals(emptyList<Post>(), FilterHelper.filterPosts(all, sect = "纯阳", server = "纵月"))
        // matchesFilter called with no filters still rejects a deleted post.
        assertFalse(FilterHelper.matchesFilter(gone))
        // Nothing is passed but the fields themselves, so the result counts the fields given: two
        // fields give 2.
        assertEquals(2, FilterHelper.getFilterCount(region = "电信区", bodyType = "成男"))
        // Only the given fields appear, each with its label, joined by " | "; with none given, the
        // catch-all text on the next line is returned.
        assertEquals("门派: 七秀 | 玩法: PVE", FilterHelper.getFilterDescription(sect = "七秀", playStyle = "PVE"))
        assertEquals("全部帖子", FilterHelper.getFilterDescription())
    }

    @Test
    fun shaolinAndQixiuRestrictBodyTypesAndServersBelongToTheirRegion() {
        // Each pair is checked against the expected value at the same index. 少林 takes 成男 but not
        // 萝莉, 七秀 takes 成女 but not 正太, and 纯阳 takes 萝莉 but not 老者.
        val pairs = listOf("少林" to "成男", "少林" to "萝莉", "七秀" to "成女", "七秀" to "正太", "纯阳" to "萝莉", "纯阳" to "老者")
        val expected = listOf(true, false, true, false, true, false)
        assertEquals(expected, pairs.map { (s, b) -> SectBodyTypeValidator.validate(s, b) })
        assertEquals(expected, pairs.map { (s, b) -> FilterHelper.validateSectBodyTypeCompatibility(s, b) })
        assertEquals("七秀门派只能选择萝莉或成女体型", SectBodyTypeValidator.getRestrictionDescription("七秀"))
        // A sect with no restriction has no description, so the result is null rather than an
        // empty text.
        assertNull(SectBodyTypeValidator.getRestrictionDescription("纯阳"))
        // 萝莉 is dropped for 少林, and the allowed body types keep the order of the input list.
        assertEquals(listOf("成男", "正太"), SectBodyTypeValidator.filterAllowedBodyTypes("少林", listOf("成男", "萝莉", "正太")))

        assertTrue(FilterHelper.validateRegionServerCompatibility("网通区", "纵月"))
        assertFalse(FilterHelper.validateRegionServerCompatibility("电信区", "纵月"))
        // An unknown region rejects the server instead of throwing.
        assertFalse(FilterHelper.validateRegionServerCompatibility("未知区", "纵月"))
    }
}
