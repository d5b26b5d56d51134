/*
 * Tests the me module's list and profile pages against a stub server and the local post
 * repository: my posts, collections, browse history, drafts, follow lists, user search and user
 * profiles. Pages are opened by ARouter path or launched with intents, and rows are read through
 * the RecyclerView adapter and its view holders. addsPage2Once checks the paging guard of four
 * view models, and dropsTheAvatarOnRebind checks that a reused row loses its old avatar. Follow
 * state is confirmed by reading isFollowing back from the server.
 */
package com.veltatia.me

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.database.SessionManager
import com.veltatia.database.model.Post
import com.veltatia.database.repository.DatabasePostRepository
import com.veltatia.home.viewModel
import com.veltatia.me.page.UserProfileActivity
import com.veltatia.me.viewmodel.BrowseHistoryViewModel
import com.veltatia.me.viewmodel.FollowListViewModel
import com.veltatia.me.viewmodel.MyCollectionsViewModel
import com.veltatia.me.viewmodel.MyPostsViewModel
import com.veltatia.me.viewmodel.SearchUserViewModel
import com.veltatia.testsupport.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** My posts, collections, history, drafts, follow lists, user search and user profiles. */
@RunWith(RobolectricTestRunner::class)
class ListsAndProfilesTest : MeScreenTest() {

    private fun open(path: String): Activity {
        ARouter.getInstance().build(path).navigation()
        return opened()
    }

    private fun profileOf(who: StubServer.Account) = launch(UserProfileActivity::class.java,
        Intent(app, UserProfileActivity::class.java).putExtra("extra_user_id", who.id.toString()))

    /**
     * Counts adapter items rather than laid-out children, so rows that are off screen are
     * included.
     */
    private fun View.rows() = (this as RecyclerView).adapter!!.itemCount

    /**
     * Idling the main looper first lets pending layout and posted updates run, so a holder for the
     * position can exist; the !! throws if that row is not laid out.
     */
    private fun View.row(position: Int): View {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        return (this as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads the isFollowing flag for user id as the server reports it to who's token.
     */
    private fun following(who: StubServer.Account, id: Long) =
        server.call("GET", "api/v1/users/$id", who.token)!!["isFollowing"].asBoolean

    @Test
    fun myPostsCollectionsAndHistoryListTheServersPostsAndHistoryClears() {
        val author = newAccount()
        val reader = newAccount()
        // The author writes two posts, and the reader favourites and views the second, which gives
        // the reader one collection and one history entry.
        server.createPost(author, "第一篇")
        val second = server.createPost(author, "第二篇")
        server.call("POST", "api/v1/posts/$second/favorite", reader.token)
        server.call("GET", "api/v1/posts/$second", reader.token)

        logIn(author)
        val posts = open("/me/MyPostsActivity")
        val grid = posts.find<View>(R.id.recyclerView)
        waitUntil("my posts") { grid.rows() == 2 }
        assertEquals("我的帖子", posts.text(R.id.tvTitle))
        // The newest post is row 0, and tapping it opens the post page with that post's id.
        assertEquals("第二篇", grid.row(0).text(R.id.tvTitle))
        click(grid.row(0))
        assertEquals(second.toString(), nextStarted()!!.getStringExtra("extra_post_id"))

        logIn(reader)
        val collections = open("/me/MyCollectionsActivity").find<View>(R.id.recyclerView)
        waitUntil("my collections") { collections.rows() == 1 }
        val page = open("/me/BrowseHistoryActivity")
        val history = page.find<View>(R.id.recyclerView)
        waitUntil("the history") { history.rows() == 1 }
        // Clearing asks for confirmation. After the positive button, the list empties, the empty
        // view shows, and the server reports a history total of 0.
        click(page.find(R.id.btnClearHistory))
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil("the clear") { history.rows() == 0 }
        assertEquals(View.VISIBLE, page.find<View>(R.id.lyNull).visibility)
        assertEquals(0, server.call("GET", "api/v1/users/me/history", reader.token)!!["total"].asInt)
    }

    /** Asks [loadMore] twice before page 2 answers: the list stays on screen and gains page 2 once. */
    private fun addsPage2Once(list: View, loadMore: () -> Unit) {
        // Page 1 holds 20 rows, and the 21 items leave exactly one for page 2.
        waitUntil("page 1") { list.rows() == 20 }
        repeat(2) {
            loadMore()
            // The list must stay visible while more rows load and not give way to a loading or
            // empty state.
            assertEquals(View.VISIBLE, list.visibility)
        }
        waitUntil("page 2") { list.rows() >= 21 }
        // After settling, exactly 21 rows means the second call added nothing; page 2 taken twice
        // would give 22.
        settle()
        assertEquals(21, list.rows())
    }

    @Test
    fun aSecondLoadMoreWhilePage2LoadsAddsNothing() {
        val author = newAccount()
        val reader = newAccount()
        // The reader favourites and views each of the 21 posts and follows 21 new accounts, so
        // every list has one row on page 2.
        for (post in (1..21).map { server.createPost(author, "帖子$it") }) {
            server.call("POST", "api/v1/posts/$post/favorite", reader.token)
            server.call("GET", "api/v1/posts/$post", reader.token)
        }
        repeat(21) { server.follow(reader, newAccount().id) }

        logIn(author)
        val posts = open("/me/MyPostsActivity") as FragmentActivity
        addsPage2Once(posts.find(R.id.recyclerView)) { posts.viewModel<MyPostsViewModel>().loadMorePosts() }
        logIn(reader)
        val collections = open("/me/MyCollectionsActivity") as FragmentActivity
        addsPage2Once(collections.find(R.id.recyclerView)) { collections.viewModel<MyCollectionsViewModel>().loadMoreCollections() }
        val history = open("/me/BrowseHistoryActivity") as FragmentActivity
        addsPage2Once(history.find(R.id.recyclerView)) { history.viewModel<BrowseHistoryViewModel>().loadMoreHistory() }
        ARouter.getInstance().build("/me/FollowListActivity").withString("mode", "following").navigation()
        val follows = opened() as FragmentActivity
        // The follow list is shown by the activity's only fragment, and that fragment's view model
        // does the paging.
        addsPage2Once(follows.find(R.id.rvList)) { follows.supportFragmentManager.fragments.single().viewModel<FollowListViewModel>().loadMoreFollowing() }
    }

    @Test
    fun draftsListNewestFirstAndOpenInTheCreateScreen() {
        val me = newAccount()
        logIn(me)
        runBlocking {
            // Two drafts are saved straight into the local repository with createdAt 1000 and
            // 2000, so newest first puts "newer" at row 0.
            for ((id, at) in listOf("older" to 1000L, "newer" to 2000L)) DatabasePostRepository.getInstance().savePost(Post(
                postId = id, authorId = me.id.toString(), title = id, content = "草稿", gameSect = "纯阳", gameRegion = "电信区",
                gameServer = "双梦", gameBodyType = "成男", gamePlayStyle = "PVP", lookingFor = "队友", createdAt = at, updatedAt = at))
        }
        val list = open("/me/DraftListActivity").find<View>(R.id.recyclerView)
        waitUntil("the drafts") { list.rows() == 2 }
        assertEquals("newer", list.row(0).text(R.id.tvTitle))
        click(list.row(1))
        // Tapping a draft opens the create screen with the draft's id in draft_id.
        assertEquals("older", nextStarted()!!.getStringExtra("draft_id"))
    }

    @Test
    fun followListsLabelTheRelationFollowFromTheRowAndOpenProfiles() {
        val me = newAccount()
        val idol = newAccount()
        val fan = newAccount()
        val friend = newAccount()
        // me follows idol and friend, and fan and friend follow me. That gives me two follows
        // (friend mutual, idol one-way) and two fans (friend mutual, fan one-way).
        server.follow(me, idol.id)
        server.follow(fan, me.id)
        server.follow(me, friend.id)
        server.follow(friend, me.id)
        logIn(me)
        val profile = profileOf(me)
        // The follow count reaching 2 shows the profile has loaded.
        waitUntil("my profile") { profile.text(R.id.tvFocusNum) == "2" }

        click(profile.find(R.id.focusLayout))
        val following = opened().find<View>(R.id.rvList)
        waitUntil("my follows") { following.rows() == 2 }
        // The mutual friend is row 0, and each button's label shows the relation.
        assertEquals(listOf("互相关注", "已关注"), (0..1).map { following.row(it).text(R.id.tvFollowBtn) })
        // Tapping the idol's button unfollows: the label changes and the server no longer reports
        // the follow.
        click(following.row(1).findViewById<View>(R.id.tvFollowBtn)!!)
        waitUntil("the unfollow") { following.row(1).text(R.id.tvFollowBtn) == "关注" }
        assertTrue(!following(me, idol.id))

        click(profile.find(R.id.fansLayout))
        val fans = opened().find<View>(R.id.rvList)
        waitUntil("my fans") { fans.rows() == 2 }
        assertEquals(listOf("互相关注", "回关"), (0..1).map { fans.row(it).text(R.id.tvFollowBtn) })
        // Following the fan back turns the label to mutual and the server records it; tapping the
        // row itself then opens that fan's profile.
        click(fans.row(1).findViewById<View>(R.id.tvFollowBtn)!!)
        waitUntil("the follow back") { fans.row(1).text(R.id.tvFollowBtn) == "互相关注" }
        assertTrue(following(me, fan.id))
        click(fans.row(1))
        assertEquals(fan.id.toString(), nextStarted()!!.getStringExtra("extra_user_id"))

        // new_followers mode lists both followers and records the viewing time in SessionManager.
        ARouter.getInstance().build("/me/FollowListActivity").withString("mode", "new_followers").navigation()
        val news = opened()
        assertEquals("新增关注", news.text(R.id.tvTitle))
        waitUntil("the new followers") { news.find<View>(R.id.rvList).rows() == 2 }
        assertTrue(SessionManager.lastViewFollowersAt > 0)
    }

    @Test
    fun searchFindsByKeywordOrHashIdFollowsAndOpensProfiles() {
        val me = newAccount()
        val other = newAccount()
        server.call("PUT", "api/v1/users/me", other.token, mapOf("nickname" to "搜索目标"))
        logIn(me)
        val page = open("/me/SearchUserActivity")
        val list = page.find<View>(R.id.recyclerView)

        // # followed by digits looks a user up by id.
        page.type(R.id.editSearch, "#${other.id}")
        waitUntil("the id lookup") { list.rows() == 1 }
        assertEquals("冰淇淋号：${other.id}", list.row(0).text(R.id.tvUserId))
        // # followed by text finds nobody, while the plain keyword that follows matches the
        // nickname.
        page.type(R.id.editSearch, "#搜索目标")
        waitUntil("the keyword miss") { page.find<View>(R.id.emptyView).visibility == View.VISIBLE }
        page.type(R.id.editSearch, "搜索")
        waitUntil("the keyword search") { list.visibility == View.VISIBLE && list.rows() == 1 }
        assertEquals("搜索目标", list.row(0).text(R.id.tvNickname))

        // The follow button updates in place and the server records the follow; tapping the row
        // opens the profile with that user's id.
        click(list.row(0).findViewById<View>(R.id.tvFollowBtn)!!)
        waitUntil("the follow") { list.row(0).text(R.id.tvFollowBtn) == "已关注" }
        assertTrue(following(me, other.id))
        click(list.row(0))
        assertEquals(other.id.toString(), nextStarted()!!.getStringExtra("extra_user_id"))
        click(page.find(R.id.btnCancel))
        assertTrue(page.isFinishing)
    }

    @Test
    fun searchPagesThroughKeywordMatchesAndStopsAtTheLastPage() {
        // 21 users whose nicknames contain the term: page 1 shows 20, page 2 shows 1, and
        // scrolling again at the last page adds nothing.
        repeat(21) { server.call("PUT", "api/v1/users/me", newAccount().token, mapOf("nickname" to "分页$it")) }
        logIn(newAccount())
        val page = open("/me/SearchUserActivity")
        val list = page.find<RecyclerView>(R.id.recyclerView)
        page.type(R.id.editSearch, "分页")
        waitUntil("the first page") { list.rows() == 20 }
        list.scrollBy(0, 100_000)
        waitUntil("the second page") { list.rows() == 21 }
        list.scrollBy(0, 100_000)
        settle()
        assertEquals(21, list.rows())
    }

    @Test
    fun aSearchClearedBeforeItAnswersStaysEmpty() {
        server.call("PUT", "api/v1/users/me", newAccount().token, mapOf("nickname" to "迟到"))
        logIn(newAccount())
        val page = open("/me/SearchUserActivity") as FragmentActivity
        page.type(R.id.editSearch, "迟到")
        // Letting 300 ms pass on the main looper gives the typed search time to go out before the
        // field is cleared.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        page.type(R.id.editSearch, "")
        waitUntil("the request's end") { page.viewModel<SearchUserViewModel>().isLoading.value == false }
        settle()
        // The answer to the cleared search must not fill the list, even though it arrives after
        // the clear.
        assertEquals(0, page.find<View>(R.id.recyclerView).rows())
    }

    /** Binds the row showing 头像甲's avatar to the other user, who has none, as a scroll recycles it. */
    private fun dropsTheAvatarOnRebind(list: RecyclerView) {
        waitUntil("both users") { list.rows() == 2 }
        // Finds which of the two rows shows 头像甲, so the test doesn't rely on the order of the
        // rows.
        val pictured = (0..1).first { list.row(it).text(R.id.tvNickname) == "头像甲" }
        val holder = list.findViewHolderForAdapterPosition(pictured)!!
        val avatar = holder.itemView.findViewById<ImageView>(R.id.ivAvatar)
        waitUntil("the avatar") { avatar.drawable != null }
        settle()
        // The drawable shown for the pictured user is kept so it can be compared by identity after
        // the rebind.
        val shown = avatar.drawable
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 1 - pictured)
        // The test passes only when a different drawable object replaces the old avatar, not when
        // the old one stays.
        waitUntil("the default avatar") { avatar.drawable != null && avatar.drawable !== shown }
    }

    @Test
    fun aRecycledUserRowShowsNoPreviousAvatar() {
        val me = newAccount()
        val pictured = newAccount()
        val plain = newAccount()
        // The avatar URL is an android.resource URI for one of the app's drawables, so the image
        // can load without a network.
        server.call("PUT", "api/v1/users/me", pictured.token, mapOf("nickname" to "头像甲", "avatarUrl" to "android.resource://${app.packageName}/${R.drawable.ic_edit}"))
        server.call("PUT", "api/v1/users/me", plain.token, mapOf("nickname" to "头像乙"))
        // Both users are followed, so they also appear in the following list, and both nicknames
        // contain the search term.
        server.follow(me, pictured.id)
        server.follow(me, plain.id)
        logIn(me)
        val search = open("/me/SearchUserActivity")
        search.type(R.id.editSearch, "头像")
        dropsTheAvatarOnRebind(search.find(R.id.recyclerView))
        ARouter.getInstance().build("/me/FollowListActivity").withString("mode", "following").navigation()
        dropsTheAvatarOnRebind(opened().find(R.id.rvList))
    }

    @Test
    fun userProfileShowsTheUserFollowsSendsMessagesAndListsPostsAndFavourites() {
        val me = newAccount()
        val author = newAccount()
        server.createPost(author, "作者的帖子")
        // me writes a post that the author favourites, and the author follows me. The author's
        // profile therefore shows one follow, and its favourites tab holds my post.
        server.call("POST", "api/v1/posts/${server.createPost(me, "我的帖子")}/favorite", author.token)
        server.follow(author, me.id)
        logIn(me)
        val profile = profileOf(author)
        waitUntil("the profile") { profile.text(R.id.tvUserId) == "冰淇凌号：${author.id}" }
        assertEquals("1", profile.text(R.id.tvFocusNum))

        // Following an author who already follows me reads as mutual and makes the fans count 1; a
        // second tap unfollows.
        click(profile.find(R.id.btnFollow))
        waitUntil("the follow") { profile.text(R.id.btnFollow) == "互相关注 ∨" && profile.text(R.id.tvFansNum) == "1" }
        assertTrue(following(me, author.id))
        click(profile.find(R.id.btnFollow))
        waitUntil("the unfollow") { profile.text(R.id.btnFollow) == "+ 关注" }

        // Send message starts the chat with the target's id and the nickname shown on the profile.
        click(profile.find(R.id.btnSendMessage))
        val chat = nextStarted()!!
        assertEquals(author.id, chat.getLongExtra("extra_target_user_id", 0))
        assertEquals(profile.text(R.id.tvNickname), chat.getStringExtra("extra_nickname"))

        val tabs = (profile as FragmentActivity).supportFragmentManager
        for (tab in 0..1) {
            profile.find<ViewPager2>(R.id.viewPager).currentItem = tab
            // ViewPager2's FragmentStateAdapter tags its fragments f plus the item id by default,
            // so f0 and f1 are the two tabs.
            waitUntil("tab $tab") { tabs.findFragmentByTag("f$tab")?.view?.findViewById<View>(R.id.recyclerView)?.rows() == 1 }
        }
        // Tab 1 lists the author's favourites, which contain my post.
        assertEquals("我的帖子", tabs.findFragmentByTag("f1")!!.requireView().findViewById<View>(R.id.recyclerView)!!.row(0).text(R.id.tvTitle))
    }

    @Test
    fun ownProfileHidesFollowAndMessageAndAnUnknownUserShowsTheErrorView() {
        val me = newAccount()
        logIn(me)
        val own = profileOf(me)
        // On the user's own profile, the follow and message buttons are GONE.
        assertEquals(View.GONE, own.find<View>(R.id.btnFollow).visibility)
        assertEquals(View.GONE, own.find<View>(R.id.btnSendMessage).visibility)

        val unknown = launch(UserProfileActivity::class.java, Intent(app, UserProfileActivity::class.java).putExtra("extra_user_id", "999999"))
        waitUntil("the error") { unknown.find<View>(R.id.layoutError).visibility == View.VISIBLE }
        assertEquals("用户不存在", unknown.text(R.id.textError))
        // Retrying an unknown id shows the same error again.
        click(unknown.find(R.id.buttonRetry))
        waitUntil("the retry") { unknown.text(R.id.textError) == "用户不存在" }
    }
}
