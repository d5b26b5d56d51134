/*
 * Opens the tag-posts page under Robolectric with the tag in EXTRA_TAG_NAME and checks its list
 * against a stub server. It covers pages of 20 posts that carry the tag, a retry after a failed
 * next page, a duplicate loadMore that is ignored, and the page closing itself when the tag extra
 * is missing. State is read either from the RecyclerView adapter or from TagPostsViewModel's
 * posts, isLoading and error values.
 */
package com.veltatia.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltatia.database.SessionManager
import com.veltatia.home.page.TagPostsActivity
import com.veltatia.home.viewmodel.TagPostsViewModel
import com.veltatia.testsupport.restartRouter
import com.veltatia.testsupport.waitFor
import com.veltatia.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TagPostsActivityTest {

    @Test
    fun listsThePostsCarryingTheTagPageByPage() {
        val server = HomeServer.reset()
        val author = HomeServer.newAccount()
        // 21 posts with the tag and one without: page 1 holds 20, the scroll adds the 21st, and
        // the untagged post never appears.
        repeat(21) { server.post(author, "标签帖$it", "tags" to listOf("翻页标签", "其他")) }
        server.post(author, "无此标签", "tags" to listOf("其他"))
        val intent = Intent(AppUtils.app, TagPostsActivity::class.java).putExtra(TagPostsActivity.EXTRA_TAG_NAME, "翻页标签")
        val page = Robolectric.buildActivity(TagPostsActivity::class.java, intent).setup().get()
        // The title is the tag with a # in front.
        assertEquals("#翻页标签", page.findViewById<android.widget.TextView>(R.id.titleText).text.toString())
        val list = page.findViewById<RecyclerView>(R.id.postsRv)
        waitFor { list.adapter!!.itemCount == 20 }
        list.scrollBy(0, 100_000)
        waitFor { list.adapter!!.itemCount == 21 }
        // With rows on screen, the empty view stays GONE.
        assertEquals(View.GONE, page.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun aFailedNextPageIsAskedForAgainAndASecondCallWhileOneLoadsIsIgnored() {
        val server = HomeServer.reset()
        val author = HomeServer.newAccount()
        // 41 posts make pages of 20, 20 and 1. After the failed attempt and one successful retry,
        // the list must hold exactly 40.
        repeat(41) { server.post(author, "重试帖$it", "tags" to listOf("重试标签")) }
        val intent = Intent(AppUtils.app, TagPostsActivity::class.java).putExtra(TagPostsActivity.EXTRA_TAG_NAME, "重试标签")
        val page = Robolectric.buildActivity(TagPostsActivity::class.java, intent).setup().get()
        val model = page.viewModel<TagPostsViewModel>()
        waitFor { model.posts.value?.size == 20 }

        // A token the server no longer knows makes the next page fail.
        SessionManager.saveSession(author.id.toString(), "unknown", "unknown", 3600)
        model.loadMore()
        waitFor { model.isLoading.value == false && model.error.value != null }
        SessionManager.clearSession()

        // The first call retries page 2, which the failure left unloaded; the second comes while
        // that retry loads and must be dropped.
        model.loadMore()
        model.loadMore()
        Thread.sleep(300)
        waitFor { model.isLoading.value == false }
        val ids = model.posts.value!!.map { it.id }
        // Exactly 40 distinct ids means page 2 was neither skipped after the failure nor added
        // twice.
        assertEquals(40, ids.distinct().size)
        assertEquals(40, ids.size)
    }

    @Test
    fun withoutATagThePageClosesWithItsToast() {
        // The page is built without an intent, so the tag extra is missing; it must finish at once
        // and show the invalid-tag toast.
        restartRouter()
        val page = Robolectric.buildActivity(TagPostsActivity::class.java).setup().get()
        assertTrue(page.isFinishing)
        assertEquals("标签参数无效", ShadowToast.getTextOfLatestToast())
    }
}
