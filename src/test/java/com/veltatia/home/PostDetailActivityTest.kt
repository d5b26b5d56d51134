/*
 * Drives the post detail page against the shared stub server. It covers the post's details and
 * tags, when the contact is shown or locked, and the empty state. It covers like, favourite and
 * follow, which show at once and are undone if refused. It also covers the comment tree with
 * replies, expansion, scrolling to a given comment, the more menu, avatars and image previews.
 * Pages are opened directly from an intent, or by tapping a card of a home feed so the feed can be
 * checked for what the page sends. Server state is read back with call and remote, and waitFor and
 * settle let replies land first.
 */
package com.veltatia.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.ChipGroup
import com.veltatia.database.SessionManager
import com.veltatia.home.page.HomeFragment
import com.veltatia.home.page.ImagePreviewActivity
import com.veltatia.home.page.PostDetailActivity
import com.veltatia.home.viewmodel.PostDetailViewModel
import com.veltatia.me.page.UserProfileActivity
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.tap
import com.veltatia.testsupport.waitFor
import com.veltatia.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PostDetailActivityTest {

    private lateinit var server: StubServer
    private lateinit var author: StubServer.Account

    @Before
    fun setUp() {
        // Each test gets a fresh link to the shared server and a new author named 作者甲, whose
        // nickname the page shows.
        server = HomeServer.reset()
        author = account("作者甲")
    }

    /**
     * Registers an account and sets its nickname on the server, so names on the page can be
     * compared with it.
     */
    private fun account(nickname: String) = HomeServer.newAccount().also {
        server.call("PUT", "api/v1/users/me", it.token, mapOf("nickname" to nickname))
    }

    /**
     * Kept so a test can take the last opened page through the rest of its lifecycle.
     */
    private lateinit var controller: ActivityController<PostDetailActivity>

    private fun open(intent: Intent): PostDetailActivity {
        // setup takes the page to resumed. The wait ends once the post load has been answered,
        // which makes either the content or the empty layout visible.
        controller = Robolectric.buildActivity(PostDetailActivity::class.java, intent).setup()
        return controller.get().also { page -> waitFor { page.shown(R.id.contentLayout) || page.shown(R.id.layoutEmpty) } }
    }

    /**
     * Both ids are passed as strings, and the comment id is left null when none is given.
     */
    private fun open(postId: Long, commentId: Long? = null) = open(
        Intent(AppUtils.app, PostDetailActivity::class.java).putExtra(PostDetailActivity.EXTRA_POST_ID, postId.toString())
            .putExtra(PostDetailActivity.EXTRA_COMMENT_ID, commentId?.toString())
    )

    /** Opens the newest card of a feed hosted beside the page, so the feed hears what the page sends. */
    private fun openFromTheFeed(): Pair<HomeFragment, PostDetailActivity> {
        // The detail page is built from the intent the tapped card started, while the feed's
        // activity stays alive to receive what the page sends.
        val home = tab<HomeFragment>(0)
        val list = home.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        return home to open(shadowOf(home.requireActivity()).nextStartedActivity)
    }

    /**
     * Checks only the view's own visibility, not whether its parents are shown.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun PostDetailActivity.shown(id: Int) = window.decorView.shown(id)
    private fun PostDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PostDetailActivity.comments() = findViewById<RecyclerView>(R.id.recyclerComments)
    /**
     * Only bound rows are searched, and first throws if none has that content.
     */
    private fun PostDetailActivity.row(content: String) =
        comments().children.first { it.findViewById<TextView>(R.id.textContent).text == content }

    /** Waits for the page to take in the server's answer: a tap made while one is awaited is dropped. */
    private fun PostDetailActivity.settle() = viewModel<PostDetailViewModel>().let { model ->
        waitFor { !model.likeActionInProgress && !model.favoriteActionInProgress && !model.followActionInProgress }
    }

    /** The post as [viewer] sees it on the server. */
    private fun remote(postId: Long, viewer: StubServer.Account) = server.call("GET", "api/v1/posts/$postId", viewer.token)!!

    /**
     * Creates a post with every field the page shows. The extra pairs come last, so they can add
     * fields or replace these ones.
     */
    private fun fullPost(vararg extra: Pair<String, Any?>) = server.post(author, "正文内容", "title" to "详情标题",
        "faction" to "纯阳", "bodyType" to "成男", "region" to "电信区", "server" to "双梦", "gameplay" to "PVP",
        "target" to "队友", "contactDetail" to "qq123", "tags" to listOf("组队", "副本"), *extra)

    @Test
    fun aCardOpensThePostWithItsDetailsAndTheContactLocked() {
        // With three images, the count reads 共3张图片 and the grid has three items. The logged-in
        // reader is not the author, so the contact stays locked.
        fullPost("imageUrls" to listOf("/files/a.png", "/files/b.png", "/files/c.png"))
        logIn(account("读者"))
        val page = openFromTheFeed().second
        assertEquals("详情标题", page.text(R.id.textTitle))
        assertEquals("正文内容", page.text(R.id.textContent))
        assertEquals("作者甲", page.text(R.id.textNavNickname))
        assertEquals(listOf("组队", "副本"), page.findViewById<ChipGroup>(R.id.chipGroupTags).children.map { (it as TextView).text.toString() }.toList())
        assertEquals(listOf("纯阳", "成男", "电信区 · 双梦", "PVP", "寻找: 队友"),
            listOf(R.id.textFaction, R.id.textBodyType, R.id.textRegionServer, R.id.textGameplay, R.id.textLookingFor).map { page.text(it) })
        assertEquals("共3张图片", page.text(R.id.textImageCount))
        assertEquals(3, page.findViewById<RecyclerView>(R.id.recyclerImages).adapter!!.itemCount)
        // Likes and comments start at 0, while the view count already reads 1 after this single
        // open.
        assertEquals(listOf("0", "0", "1"), listOf(R.id.textLikeCount, R.id.textCommentCount, R.id.textViewCount).map { page.text(it) })
        assertEquals("关注", page.text(R.id.btnFollow))
        assertTrue(page.shown(R.id.layoutContactLocked))
        assertFalse(page.shown(R.id.layoutContact))
    }

    @Test
    fun theContactShowsOnOnesOwnPostAndOnMutualFollowOnly() {
        val id = fullPost()
        logIn(author)
        val own = open(id)
        assertTrue(own.shown(R.id.layoutContact))
        assertEquals("qq123", own.text(R.id.textContact))
        // The author sees their own contact and no follow button.
        assertFalse(own.shown(R.id.btnFollow))

        val reader = account("读者")
        logIn(reader)
        // Each open reads fresh relation state from the server. The reader's follow alone still
        // locks the contact, and once the author follows back it shows.
        server.follow(reader, author.id)
        assertTrue(open(id).shown(R.id.layoutContactLocked))
        server.follow(author, reader.id)
        assertTrue(open(id).shown(R.id.layoutContact))
    }

    @Test
    fun aPostTheServerDoesNotHaveShowsTheEmptyState() {
        // An id the server has no post for shows the empty layout. Its go-back button finishes the
        // page.
        val page = open(987654321)
        assertTrue(page.shown(R.id.layoutEmpty))
        tap(page.findViewById(R.id.buttonGoBack)!!)
        assertTrue(page.isFinishing)
    }

    @Test
    fun likeFavouriteAndFollowShowAtOnceReachTheServerAndTheFeedCard() {
        val id = fullPost()
        val reader = account("读者")
        logIn(reader)
        val (home, page) = openFromTheFeed()

        // The like shows at once as 已赞 with a count of 1, before the server has answered. The
        // server state is then polled until it agrees.
        tap(page.findViewById(R.id.buttonLike)!!)
        assertEquals("已赞" to "1", page.text(R.id.textLike) to page.text(R.id.textLikeCount))
        waitFor { remote(id, reader)["liked"].asBoolean }
        // settle waits for the reply, since a tap made while one is awaited is dropped.
        page.settle()
        // The feed's first card is the same post and picks up the new like count and the selected
        // icon from the page.
        val card = home.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        waitFor { card.findViewById<TextView>(R.id.likeCount).text == "1" }
        assertTrue(card.findViewById<ImageView>(R.id.likeIcon).isSelected)
        // A second tap takes the like back: the label and count return at once, and the server
        // follows.
        tap(page.findViewById(R.id.buttonLike)!!)
        assertEquals("赞" to "0", page.text(R.id.textLike) to page.text(R.id.textLikeCount))
        waitFor { !remote(id, reader)["liked"].asBoolean }

        // Favourite and follow go through the same cycle: shown at once, confirmed on the server,
        // settled, then undone.
        tap(page.findViewById(R.id.buttonFavorite)!!)
        assertEquals("已收藏", page.text(R.id.textFavorite))
        waitFor { remote(id, reader)["favorited"].asBoolean }
        page.settle()
        tap(page.findViewById(R.id.buttonFavorite)!!)
        assertEquals("收藏", page.text(R.id.textFavorite))
        waitFor { !remote(id, reader)["favorited"].asBoolean }

        tap(page.findViewById(R.id.btnFollow)!!)
        assertEquals("已关注", page.text(R.id.btnFollow))
        waitFor { remote(id, reader)["followed"].asBoolean }
        page.settle()
        tap(page.findViewById(R.id.btnFollow)!!)
        assertEquals("关注", page.text(R.id.btnFollow))
        waitFor { !remote(id, reader)["followed"].asBoolean }
    }

    @Test
    fun actionsNeedLoginAndAreUndoneWhenTheServerRefuses() {
        val id = fullPost()
        val page = open(id)
        tap(page.findViewById(R.id.buttonLike)!!)
        assertEquals("赞" to "0", page.text(R.id.textLike) to page.text(R.id.textLikeCount))

        logIn(account("读者"))
        // The author leaves, and the post with them: every action on it is refused.
        server.call("DELETE", "api/v1/users/me", author.token)
        // The tap still shows 已赞 at once. When the server refuses, the label and count go back to
        // 赞 and 0, and the same happens for favourite and follow.
        tap(page.findViewById(R.id.buttonLike)!!)
        assertEquals("已赞", page.text(R.id.textLike))
        waitFor { page.text(R.id.textLike) == "赞" && page.text(R.id.textLikeCount) == "0" }
        tap(page.findViewById(R.id.buttonFavorite)!!)
        assertEquals("已收藏", page.text(R.id.textFavorite))
        waitFor { page.text(R.id.textFavorite) == "收藏" }
        tap(page.findViewById(R.id.btnFollow)!!)
        assertEquals("已关注", page.text(R.id.btnFollow))
        waitFor { page.text(R.id.btnFollow) == "关注" }
        // Only the follow toast can be checked here, because it is the latest one shown.
        assertEquals("关注失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun commentsAndRepliesFormATreeWithTheAuthorMarked() {
        val id = server.post(author, "求组队")
        val reader = account("读者")
        logIn(reader)
        val page = open(id)

        // The comment button opens the input. Sending adds the row and hides the input again.
        tap(page.findViewById(R.id.buttonComment)!!)
        page.findViewById<EditText>(R.id.editComment).setText("第一条评论")
        tap(page.findViewById(R.id.btnSendComment)!!)
        waitFor { page.comments().childCount == 1 }
        assertFalse(page.shown(R.id.layoutCommentInput))

        // The author comments, and answers the reader's comment.
        val first = server.call("GET", "api/v1/posts/$id/comments")!!["content"].asJsonArray[0].asJsonObject["id"].asLong
        server.call("POST", "api/v1/posts/$id/comments", author.token, mapOf("content" to "作者的评论"))
        server.call("POST", "api/v1/posts/$id/comments", author.token, mapOf("content" to "作者回复", "parentId" to first))
        // The hint names the writer being answered. After sending, the list holds two top-level
        // rows, the reader's comment and the author's, because replies sit inside their parent's
        // row.
        page.reply(page.row("第一条评论").findViewById(R.id.btnReply)!!, "回复 读者", "补充")
        waitFor { page.comments().childCount == 2 }
        // The author tag shows only on the comment written by the post's author.
        assertTrue(page.row("作者的评论").shown(R.id.textAuthorTag))
        assertFalse(page.row("第一条评论").shown(R.id.textAuthorTag))

        // A reply to a reply hangs under the same comment, addressed to the reply's writer.
        page.reply(page.row("第一条评论").findViewById<LinearLayout>(R.id.layoutReplies).getChildAt(0), "回复 作者甲", "谢谢")
        // texts runs together every TextView in a reply row, so the author's reply reads nickname,
        // author tag and then "@addressee: text".
        waitFor { page.row("第一条评论").findViewById<LinearLayout>(R.id.layoutReplies).childCount == 3 }
        assertEquals(listOf("作者甲作者@读者: 作者回复", "读者@读者: 补充", "读者@作者甲: 谢谢"),
            page.row("第一条评论").findViewById<LinearLayout>(R.id.layoutReplies).children.map { texts(it).joinToString("") }.toList())

        // Liking a comment raises that row's count to 1.
        tap(page.row("作者的评论").findViewById(R.id.btnLikeComment)!!)
        waitFor { page.row("作者的评论").findViewById<TextView>(R.id.textLikeCount).text == "1" }

        // Comments can arrive before the post: rows made then learn its author when it comes.
        val rows = PostDetailActivity.CommentAdapter({}, {}, {}, {}).apply { submitList(page.viewModel<PostDetailViewModel>().comments.value!!) }
        // A fresh adapter with no-op callbacks is filled with the view model's comments and given
        // the post author's id only after its rows exist. Its two rows are top-level comments.
        val early = RecyclerView(page).apply { layoutManager = LinearLayoutManager(page); adapter = rows }
        page.setContentView(early)
        waitFor { early.childCount == 2 }
        rows.updatePostAuthorId(author.id)
        waitFor { early.children.any { it.shown(R.id.textAuthorTag) } }
    }

    @Test
    fun moreRepliesThanTheListCarriesExpandOnTap() {
        val id = server.post(author, "求组队")
        // One comment with four replies: the row shows 3 replies, and the expand button counts the
        // 1 still hidden. Tapping it shows all 4.
        val first = server.call("POST", "api/v1/posts/$id/comments", author.token, mapOf("content" to "楼主评论"))!!["id"].asLong
        (1..4).forEach { server.call("POST", "api/v1/posts/$id/comments", author.token, mapOf("content" to "回复$it", "parentId" to first)) }
        val page = open(id)
        waitFor { page.comments().childCount == 1 }
        val replies = page.row("楼主评论").findViewById<LinearLayout>(R.id.layoutReplies)
        assertEquals(3, replies.childCount)
        val expand = page.row("楼主评论").findViewById<TextView>(R.id.btnExpandReplies)
        assertEquals("展开更多回复(1)", expand.text.toString())
        tap(expand)
        waitFor { page.row("楼主评论").findViewById<LinearLayout>(R.id.layoutReplies).childCount == 4 }
    }

    private fun PostDetailActivity.reply(target: View, hint: String, content: String) {
        // Taps the reply target, checks that the hint names who is being answered, then sends the
        // text.
        tap(target)
        assertEquals(hint, text(R.id.textReplyHint))
        findViewById<EditText>(R.id.editComment).setText(content)
        tap(findViewById(R.id.btnSendComment)!!)
    }

    /**
     * Collects the text of every TextView under view, depth first in child order; other views add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    @Test
    fun openingWithACommentIdScrollsToThatComment() {
        // Twelve comments, opened at the tenth (ids[9]). The page scrolls until the scroll offset
        // equals the comment list's top plus that row's top within the list.
        val id = server.post(author, "很多评论")
        val ids = (1..12).map { server.call("POST", "api/v1/posts/$id/comments", author.token, mapOf("content" to "评论$it"))!!["id"].asLong }
        val page = open(id, ids[9])
        val scroll = page.findViewById<NestedScrollView>(R.id.contentLayout)
        waitFor { scroll.scrollY > 0 }
        val row = page.row("评论10")
        assertEquals(page.comments().top + row.top, scroll.scrollY)
    }

    @Test
    fun theMenuDeletesOnesOwnPostAndOffersReportOnOthers() {
        // On one's own post, the more menu offers edit and delete. Confirming the delete dialog
        // finishes the page, which is then taken through pause, stop and destroy.
        val mine = server.post(author, "要删除的帖子", "title" to "将被删除")
        logIn(author)
        val (home, page) = openFromTheFeed()
        tap(page.findViewById(R.id.btnMore)!!)
        assertEquals(listOf("编辑帖子", "删除帖子"), menu().map { texts(it).single() })
        tap(menu()[1])
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        controller.pause().stop().destroy()
        // runCatching treats any failure of the fetch as the post being gone from the server.
        waitFor { runCatching { remote(mine, author) }.isFailure }
        val list = home.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The feed's first card no longer shows the deleted title.
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.postTitle)?.text != "将被删除" }

        // On someone else's post only report is offered. Choosing the first item of the report
        // dialog's list shows 举报成功.
        val others = open(server.post(account("别人"), "别人的帖子"))
        tap(others.findViewById(R.id.btnMore)!!)
        assertEquals(listOf("举报帖子"), menu().map { texts(it).single() })
        tap(menu()[0])
        val report = ShadowDialog.getLatestDialog() as AlertDialog
        report.listView.performItemClick(null, 0, 0)
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Reads the rows that the last popup window shown in the app holds in its menuContainer.
     */
    private fun menu() = shadowOf(AppUtils.app).latestPopupWindow.contentView.findViewById<LinearLayout>(R.id.menuContainer).children.toList()

    @Test
    fun anAuthorsAvatarOpensTheirProfile() {
        // The avatar in the nav bar and the avatar on the author's comment both open the author's
        // profile, with the user id as a string extra. nextStartedActivity removes each start, so
        // the second pass sees its own.
        val id = server.post(author, "头像")
        server.call("POST", "api/v1/posts/$id/comments", author.token, mapOf("content" to "评论者头像"))
        val page = open(id)
        waitFor { page.comments().childCount == 1 }
        for (avatar in listOf(page.findViewById(R.id.imageNavAvatar)!!, page.row("评论者头像").findViewById<View>(R.id.imageAvatar)!!)) {
            avatar.performClick()
            waitFor { shadowOf(AppUtils.app).peekNextStartedActivity() != null }
            val profile = shadowOf(AppUtils.app).nextStartedActivity
            assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
            assertEquals(author.id.toString(), profile.getStringExtra(UserProfileActivity.EXTRA_USER_ID))
        }
    }

    @Test
    fun anImageOpensThePreviewAtItAndBackOrATapOnTheImageClosesIt() {
        // Tapping the second image opens the preview at it, shown as 2/3, and the back button
        // finishes the preview.
        val id = server.post(author, "三张图", "imageUrls" to listOf("/files/a.png", "/files/b.png", "/files/c.png"))
        val page = open(id)
        val grid = page.findViewById<RecyclerView>(R.id.recyclerImages)
        waitFor { grid.findViewHolderForAdapterPosition(1) != null }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(page).nextStartedActivity
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        assertEquals("2/3", preview.findViewById<TextView>(R.id.textPosition).text.toString())
        preview.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(preview.isFinishing)

        // The same intent starts a fresh preview at 2/3. The wait for a width is needed because a
        // fake drag uses the pager's size.
        val again = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        val pager = again.findViewById<ViewPager2>(R.id.viewPager)
        waitFor { pager.width > 0 }
        pager.beginFakeDrag()
        // Dragging left by 60% of the width, more than half a page, moves to the third image.
        pager.fakeDragBy(-pager.width * 0.6f)
        pager.endFakeDrag()
        // The cast relies on the pager's first child being its internal RecyclerView. A tap on the
        // bound third item closes the preview.
        waitFor { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2) != null }
        assertEquals("3/3", again.findViewById<TextView>(R.id.textPosition).text.toString())
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(again.isFinishing)
    }
}
