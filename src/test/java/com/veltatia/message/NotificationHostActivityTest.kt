/*
 * Drives the notification list screen against a live StubServer, where another account acts on the
 * logged-in account's posts over HTTP. The open helper navigates by router path and builds the
 * activity from the intent the application recorded as started, so the route's "type" extra
 * reaches the screen. It then idles the main looper until the caller's condition on the
 * RecyclerView holds, and checks that the title matches the type. The paging tests also drive
 * CommentNotificationViewModel directly, to check that overlapping page loads and refreshes leave
 * the list in server order.
 */
package com.veltatia.message

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.message.page.NotificationHostActivity
import com.veltatia.message.viewmodel.CommentNotificationViewModel
import com.veltatia.testsupport.waitFor
import com.veltatia.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHostActivityTest : MessageServerTest() {

    /** Opens the tile's list by route, as the message tab does, and waits until it is [loaded]. */
    private fun open(type: String, loaded: (RecyclerView) -> Boolean): RecyclerView {
        // Under Robolectric, navigation() only records the start intent; the next line takes it
        // with nextStartedActivity, so the extra set here is what the activity sees.
        ARouter.getInstance().build("/message/NotificationHostActivity").withString("type", type).navigation()
        val host = Robolectric.buildActivity(NotificationHostActivity::class.java, shadowOf(AppUtils.app).nextStartedActivity).setup().get()
        val list = host.findViewById<RecyclerView>(R.id.rvList)
        // The predicate is usually checked against laid-out rows (childCount), not adapter size
        // alone, so the rows exist before texts() reads them.
        waitFor { loaded(list) }
        // The title depends only on whether type is "comment"; any other type, such as "like",
        // expects the second title.
        assertEquals(if (type == "comment") "评论和@" else "赞和收藏", host.findViewById<TextView>(R.id.tvTitle).text)
        return list
    }

    @Test
    fun likesAndFavouritesOfMyPostListNewestFirstAndOpenThePost() {
        val post = server.createPost(me, "我的帖子")
        server.call("POST", "api/v1/posts/$post/like", other.token)
        server.call("POST", "api/v1/posts/$post/favorite", other.token)

        // Two actions on one post give two rows. The expected order puts the favourite, the later
        // call, above the like, so the list runs newest first.
        val list = open("like") { it.childCount == 2 }
        assertEquals(listOf("收藏了你的帖子", "赞了你的帖子"), list.texts(R.id.tvAction))
        assertEquals(listOf(otherNickname, otherNickname), list.texts(R.id.tvNickname))

        // The first row is the favourite; tapping it must start the post detail screen with the
        // post id as a string extra.
        list.getChildAt(0).performClick()
        val detail = shadowOf(AppUtils.app).nextStartedActivity
        assertEquals("com.veltatia.home.page.PostDetailActivity", detail.component!!.className)
        assertEquals(post.toString(), detail.getStringExtra("extra_post_id"))
    }

    @Test
    fun commentsOnMyPostListAndOpenThePostAtTheComment() {
        val post = server.createPost(me, "我的帖子")
        // The comment's id comes from the create response's data and must come back as
        // extra_comment_id when the row is tapped.
        val comment = server.call("POST", "api/v1/posts/$post/comments", other.token, mapOf("content" to "写得好"))!!["id"].asLong

        val list = open("comment") { it.childCount == 1 }
        // Joining both lists checks that the one row shows both the action label and the comment
        // body.
        assertEquals(listOf("评论了你的帖子", "写得好"), list.texts(R.id.tvAction) + list.texts(R.id.tvContent))

        list.getChildAt(0).performClick()
        val detail = shadowOf(AppUtils.app).nextStartedActivity
        assertEquals(post.toString(), detail.getStringExtra("extra_post_id"))
        assertEquals(comment.toString(), detail.getStringExtra("extra_comment_id"))
    }

    @Test
    fun aNextPageIsFetchedOnceHoweverOftenTheListScrollsWhileItLoadsAndTheListStaysShown() {
        // Twelve posts, each liked and favourited, give 24 like notifications, and 24 comments
        // give 24 comment notifications. Each list therefore exceeds the 20 items the first page
        // is expected to hold, leaving 4 for page 2.
        val posts = (1..12).map { server.createPost(me, "帖子$it") }
        for (post in posts) listOf("like", "favorite").forEach { server.call("POST", "api/v1/posts/$post/$it", other.token) }
        repeat(24) { server.call("POST", "api/v1/posts/${posts[0]}/comments", other.token, mapOf("content" to "评论$it")) }

        for (type in listOf("like", "comment")) {
            val list = open(type) { it.childCount > 0 && it.adapter!!.itemCount == 20 }
            // To the end, which asks for page 2, then one more scroll callback before it answers.
            list.scrollBy(0, 100_000)
            // The -1 scroll fires another scroll callback while page 2 is still in flight; the
            // exact count of 24 below shows only one page-2 answer was taken in.
            list.scrollBy(0, -1)
            // The list must stay shown during the load, not be swapped for another view.
            assertEquals(type, View.VISIBLE, list.visibility)
            waitFor { list.adapter!!.itemCount >= 24 }
            // The sleep and one more looper pass give a late duplicate reply time to arrive and
            // land before the exact count is checked.
            Thread.sleep(300)
            waitFor { true }
            assertEquals(type, 24, list.adapter!!.itemCount)
        }
    }

    @Test
    fun aRefreshWhileTheNextPageLoadsStartsTheListAgainFromTheFirstPage() {
        val post = server.createPost(me, "我的帖子")
        repeat(24) { server.call("POST", "api/v1/posts/$post/comments", other.token, mapOf("content" to "评论$it")) }
        // Built without any screen, it loads with the session that MessageServerTest.logIn saved.
        val comments = CommentNotificationViewModel()
        comments.loadFirstPage()
        waitFor { comments.isLoading.value == false }

        comments.loadNextPage()
        Thread.sleep(300) // page 2 has answered, and the refresh goes out before that answer is taken in
        // The refresh is sent while page 2's reply is still pending. That stale reply must not be
        // merged into the restarted list.
        comments.loadFirstPage()
        Thread.sleep(300)
        waitFor { comments.isLoading.value == false }
        // After the refresh, page 2 is asked for again, so the list should hold 20 + 4 = 24
        // entries.
        comments.loadNextPage()
        waitFor { comments.isLoading.value == false }
        // One request of size 24 gives the server's own full order, which the view model's list
        // must equal item for item.
        val all = server.call("GET", "api/v1/notifications/comments?size=24", me.token)!!["content"].asJsonArray
        assertEquals(all.map { it.asJsonObject["commentContent"].asString }, comments.dataList.value!!.map { it.commentContent })
    }
}
