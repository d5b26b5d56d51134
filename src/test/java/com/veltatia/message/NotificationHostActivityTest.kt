package com.veltatia.message

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.message.page.NotificationHostActivity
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

    /** Opens the tile's list by route, as the message tab does, and waits for its rows. */
    private fun open(type: String, rows: Int): RecyclerView {
        ARouter.getInstance().build("/message/NotificationHostActivity").withString("type", type).navigation()
        val host = Robolectric.buildActivity(NotificationHostActivity::class.java, shadowOf(AppUtils.app).nextStartedActivity).setup().get()
        val list = host.findViewById<RecyclerView>(R.id.rvList)
        waitFor { list.childCount == rows }
        assertEquals(if (type == "comment") "评论和@" else "赞和收藏", host.findViewById<TextView>(R.id.tvTitle).text)
        return list
    }

    @Test
    fun likesAndFavouritesOfMyPostListNewestFirstAndOpenThePost() {
        val post = server.createPost(me, "我的帖子")
        server.call("POST", "api/v1/posts/$post/like", other.token)
        server.call("POST", "api/v1/posts/$post/favorite", other.token)

        val list = open("like", 2)
        assertEquals(listOf("收藏了你的帖子", "赞了你的帖子"), list.texts(R.id.tvAction))
        assertEquals(listOf(otherNickname, otherNickname), list.texts(R.id.tvNickname))

        list.getChildAt(0).performClick()
        val detail = shadowOf(AppUtils.app).nextStartedActivity
        assertEquals("com.veltatia.home.page.PostDetailActivity", detail.component!!.className)
        assertEquals(post.toString(), detail.getStringExtra("extra_post_id"))
    }

    @Test
    fun commentsOnMyPostListAndOpenThePostAtTheComment() {
        val post = server.createPost(me, "我的帖子")
        val comment = server.call("POST", "api/v1/posts/$post/comments", other.token, mapOf("content" to "写得好"))!!["id"].asLong

        val list = open("comment", 1)
        assertEquals(listOf("评论了你的帖子", "写得好"), list.texts(R.id.tvAction) + list.texts(R.id.tvContent))

        list.getChildAt(0).performClick()
        val detail = shadowOf(AppUtils.app).nextStartedActivity
        assertEquals(post.toString(), detail.getStringExtra("extra_post_id"))
        assertEquals(comment.toString(), detail.getStringExtra("extra_comment_id"))
    }
}
