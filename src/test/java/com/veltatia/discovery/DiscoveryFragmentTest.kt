package com.veltatia.discovery

import android.content.Intent
import android.widget.TextView
import androidx.core.view.children
import com.google.android.flexbox.FlexboxLayout
import com.veltatia.discovery.page.DiscoveryFragment
import com.veltatia.home.HomeServer
import com.veltatia.home.host
import com.veltatia.home.page.SearchActivity
import com.veltatia.home.page.TagPostsActivity
import com.veltatia.home.post
import com.veltatia.home.pull
import com.veltatia.testsupport.tap
import com.veltatia.testsupport.waitFor
import com.veltatia.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiscoveryFragmentTest {

    private fun FlexboxLayout.tags() = children.map { (it as TextView).text.toString() }.toList()

    private fun started(): Intent {
        waitFor { shadowOf(AppUtils.app).peekNextStartedActivity() != null }
        return shadowOf(AppUtils.app).nextStartedActivity
    }

    @Test
    fun hotTagsShowAsChipsRefreshAndOpenTheirPages() {
        val server = HomeServer.reset()
        val author = HomeServer.newAccount()
        repeat(2) { server.post(author, "发现$it", "tags" to listOf("热门甲")) }
        server.post(author, "发现", "tags" to listOf("热门乙"))
        val discovery = host(DiscoveryFragment())
        val tags = discovery.requireView().findViewById<FlexboxLayout>(R.id.flexboxLayout)
        waitFor { "#热门乙" in tags.tags() }
        // The server counts the tags over all posts, most used first.
        assertTrue(tags.tags().indexOf("#热门甲") < tags.tags().indexOf("#热门乙"))

        server.post(author, "新话题", "tags" to listOf("热门丙"))
        pull(discovery.requireView().findViewById(R.id.swipeRefreshLayout)!!)
        waitFor { "#热门丙" in tags.tags() }

        tap(tags.children.first { (it as TextView).text == "#热门甲" })
        val tagPage = started()
        assertEquals(TagPostsActivity::class.java.name, tagPage.component!!.className)
        assertEquals("热门甲", tagPage.getStringExtra(TagPostsActivity.EXTRA_TAG_NAME))

        tap(discovery.requireView().findViewById(R.id.searchBar)!!)
        assertEquals(SearchActivity::class.java.name, started().component!!.className)
    }
}
