/*
 * Exercises the home feed's filter sheet against the shared stub server. Applying chosen chips
 * narrows the feed and clearing brings the posts back. Applying while logged out only shows a
 * prompt. The sheet keeps servers within the chosen region and body types within the chosen sect.
 * setUp resets the server link and logs out before each test, so tests that apply a filter log in
 * themselves. The last test sets a filter while a next page is loading and checks that only
 * filtered posts end up on screen.
 */
package com.veltatia.home

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.veltatia.core.model.GameRegion
import com.veltatia.home.page.FilterBottomSheetDialog
import com.veltatia.home.page.HomeFragment
import com.veltatia.home.viewmodel.HomeFragmentViewModel
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFilterTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = HomeServer.reset()
    }

    /**
     * Waits for the first load to end, so the titles that follow are read from a settled list.
     */
    private fun feed(): HomeFragment = tab<HomeFragment>(0).also { home ->
        waitFor { home.viewModel<HomeFragmentViewModel>().isLoading.value == false }
    }

    private fun HomeFragment.list() = requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Each position is scrolled into view before its title is read, because only bound holders can
     * be searched.
     */
    private fun HomeFragment.titles(): List<String> {
        val list = list()
        return (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            waitFor { list.findViewHolderForAdapterPosition(i) != null }
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.postTitle).text.toString()
        }
    }

    /** A tap on the floating button: it handles touches itself, to tell a tap from a drag. */
    private fun HomeFragment.openSheet(): FilterBottomSheetDialog {
        // A down and an up at the same point, 50 ms apart, count as a tap. Idling the main looper
        // lets the sheet be added before it is looked up by its "filter" tag.
        val button = requireView().findViewById<android.view.View>(R.id.floatingFilterButton)
        val t = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        return childFragmentManager.findFragmentByTag("filter") as FilterBottomSheetDialog
    }

    /**
     * Every child is cast to Chip, in view order.
     */
    private fun FilterBottomSheetDialog.chips(group: Int) =
        requireView().findViewById<ChipGroup>(group).children.map { (it as Chip).text.toString() }.toList()

    private fun FilterBottomSheetDialog.choose(group: Int, text: String) {
        // Clicks the first chip with that text. If no chip matches, first throws.
        requireView().findViewById<ChipGroup>(group).children.first { (it as Chip).text == text }.performClick()
    }

    private fun FilterBottomSheetDialog.press(button: Int) {
        requireView().findViewById<android.view.View>(button).performClick()
        // The looper is idled so that what the button sets off, such as dismissing the sheet, has
        // happened before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun filteringForAPostsOwnValuesFindsItAndClearBringsAllBack() {
        val author = HomeServer.newAccount()
        // Values as the create screen offers them: its region/server table and sect list.
        val fields = arrayOf("region" to "网通区", "server" to "纵月", "faction" to "凌雪", "bodyType" to "成女", "gameplay" to "PVE")
        // Both posts share every field except the server. The second post's later "server" pair
        // replaces the one in fields, because the last duplicate key wins in mapOf.
        server.post(author, "找固定队", "title" to "凌雪成女", *fields)
        server.post(author, "另一服", "title" to "破阵子的帖子", *fields, "server" to "破阵子")
        // Logs in as a different account so that applying the filter is allowed.
        logIn(HomeServer.newAccount())
        val home = feed()

        val sheet = home.openSheet()
        sheet.choose(R.id.regionTagContainer, "网通区")
        // Choosing a region refills the server chips with that region's servers.
        assertEquals(GameRegion.getServersByRegion("网通区"), sheet.chips(R.id.serverTagContainer))
        sheet.choose(R.id.serverTagContainer, "纵月")
        sheet.choose(R.id.sectTagContainer, "凌雪")
        sheet.choose(R.id.bodyTypeTagContainer, "成女")
        sheet.choose(R.id.playStyleTagContainer, "PVE")
        sheet.press(R.id.applyButton)
        // Only the post on 纵月 matches all five choices.
        waitFor { home.list().adapter!!.itemCount == 1 }
        assertEquals(listOf("凌雪成女"), home.titles())

        val again = home.openSheet()
        again.press(R.id.clearButton)
        waitFor { home.list().adapter!!.itemCount > 1 }
        // Clear brings back the unfiltered feed. Posts from other tests share the server, so only
        // these two titles are compared, newest first.
        assertEquals(listOf("破阵子的帖子", "凌雪成女"), home.titles().filter { it == "凌雪成女" || it == "破阵子的帖子" })
    }

    @Test
    fun applyingWhileLoggedOutPromptsAndKeepsTheFeed() {
        // A post is made so the feed has something to keep. Applying while logged out shows the
        // login toast, closes the sheet and leaves the titles as they were.
        server.post(HomeServer.newAccount(), "任意", "title" to "未筛选")
        val home = feed()
        val before = home.titles()
        val sheet = home.openSheet()
        sheet.choose(R.id.regionTagContainer, "无界区")
        sheet.press(R.id.applyButton)
        assertEquals("登录体验更多哟~", ShadowToast.getTextOfLatestToast())
        assertNull(home.childFragmentManager.findFragmentByTag("filter"))
        waitFor { before == home.titles() }
    }

    @Test
    fun sheetNarrowsServersByRegionAndBodyTypesBySect() {
        val sheet = feed().openSheet()
        // With no region chosen the servers of 电信区 are offered.
        assertEquals(GameRegion.getServersByRegion("电信区"), sheet.chips(R.id.serverTagContainer))
        // A server chosen under one region is dropped from filterMap when the region changes,
        // because it is not among the new region's servers.
        sheet.choose(R.id.serverTagContainer, "双梦")
        sheet.choose(R.id.regionTagContainer, "双线区")
        assertEquals(GameRegion.getServersByRegion("双线区"), sheet.chips(R.id.serverTagContainer))
        assertNull(sheet.filterMap["server"])

        // 少林 narrows the body types to 成男 and 正太.
        sheet.choose(R.id.sectTagContainer, "少林")
        assertEquals(listOf("成男", "正太"), sheet.chips(R.id.bodyTypeTagContainer))
        sheet.choose(R.id.bodyTypeTagContainer, "正太")
        // Switching to 七秀 drops the chosen 正太 from filterMap, since 七秀 does not offer it.
        sheet.choose(R.id.sectTagContainer, "七秀")
        assertEquals(listOf("成女", "萝莉"), sheet.chips(R.id.bodyTypeTagContainer))
        assertNull(sheet.filterMap["bodyType"])
        // Tapping the chosen sect again deselects it. faction leaves filterMap and all four body
        // types return, while the region choice stays.
        sheet.choose(R.id.sectTagContainer, "七秀")
        assertNull(sheet.filterMap["faction"])
        assertEquals(listOf("成男", "成女", "萝莉", "正太"), sheet.chips(R.id.bodyTypeTagContainer))
        assertEquals("双线区", sheet.filterMap["region"])
    }

    @Test
    fun aFilterSetWhileTheNextPageLoadsShowsOnlyTheFilteredPosts() {
        val author = HomeServer.newAccount()
        // 11 unfiltered posts plus the target make 12, so a next page exists beyond the first.
        repeat(11) { server.post(author, "未筛选$it", "title" to "未筛选$it") }
        server.post(author, "筛选目标", "title" to "翻页时筛选", "gameplay" to "翻页时玩法")
        val home = feed()
        val model = home.viewModel<HomeFragmentViewModel>()
        // setFilter is called straight after loadMorePosts, while that page is still being
        // fetched.
        model.loadMorePosts()
        model.setFilter(gameplay = "翻页时玩法")
        waitFor { model.isLoading.value == false }
        // The sleep gives any load started after the first wait time to begin, and the second wait
        // lets it finish before the titles are read.
        Thread.sleep(300)
        waitFor { model.isLoading.value == false }
        // Only the target shows: the page fetched before the filter was set must not be added to
        // the filtered list.
        assertEquals(listOf("翻页时筛选"), home.titles())
    }
}
