package com.veltatia.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltatia.home.page.HomeFragment
import com.veltatia.home.page.PostDetailActivity
import com.veltatia.home.viewmodel.HomeFragmentViewModel
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.restartRouter
import com.veltatia.testsupport.tap
import com.veltatia.testsupport.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Home tab's feed, from an empty server on: this class has a server of its own. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map { i ->
        scrollToPosition(i)
        waitFor { findViewHolderForAdapterPosition(i) != null }
        findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.postTitle).text.toString()
    }

    private fun RecyclerView.scrollDown() {
        scrollToPosition(0)
        waitFor { findViewHolderForAdapterPosition(0) != null }
        scrollBy(0, 100_000)
    }

    @Test
    fun feedShowsEmptyThenPagesNewestFirstRefreshesAndOpensAPost() {
        restartRouter()
        val home = host(HomeFragment())
        val view = home.requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { view.findViewById<View>(R.id.lyNull).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.swipeRefreshLayout).visibility)

        val author = HomeServer.newAccount(server)
        val ids = (1..23).map { server.post(author, "正文$it", "title" to "帖子%02d".format(it)) }
        // The create screen announces a new post with this broadcast.
        home.requireContext().sendBroadcast(Intent("com.veltatia.home.POST_CHANGED"))
        waitFor { list.adapter!!.itemCount == 10 }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.swipeRefreshLayout).visibility)
        assertEquals((23 downTo 14).map { "帖子%02d".format(it) }, list.titles())

        // Scrolling near the end loads the next page, until the last one.
        val model = home.viewModel<HomeFragmentViewModel>()
        for (expected in listOf(20, 23)) {
            list.scrollDown()
            waitFor { list.adapter!!.itemCount == expected }
        }
        assertEquals(false, model.hasMore.value)
        list.scrollDown()
        assertEquals(false, model.isLoading.value)
        assertEquals((23 downTo 1).map { "帖子%02d".format(it) }, list.titles())

        // Pull to refresh starts again from the first page, with the post made since.
        server.post(author, "正文24", "title" to "帖子24")
        list.scrollToPosition(0)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        pull(view.findViewById(R.id.swipeRefreshLayout)!!)
        waitFor { list.adapter!!.itemCount == 10 }
        assertEquals("帖子24", list.titles().first())

        // A card opens the post's detail page.
        list.scrollToPosition(1)
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView)
        val started = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, started.component!!.className)
        assertEquals(ids.last().toString(), started.getStringExtra(PostDetailActivity.EXTRA_POST_ID))
    }
}
