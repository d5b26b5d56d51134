/*
 * Tests the Me tab of MainActivity against the stub server. The first test builds server-side
 * state with a second account: a post, likes, favorites, a view, a follow and a bio. It then
 * checks the numbers the tab shows, the dialog behind the like count, and the page that each entry
 * and drawer item starts. Started pages are checked by their intent's class name and are never
 * launched. The last test rebuilds a lone MeItemFragment to check that its type survives
 * recreation.
 */
package com.veltatia.me

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.navigation.NavigationView
import com.veltatia.database.SessionManager
import com.veltatia.me.page.AboutActivity
import com.veltatia.me.page.BrowseHistoryActivity
import com.veltatia.me.page.DraftListActivity
import com.veltatia.me.page.EditProfileActivity
import com.veltatia.me.page.FollowListActivity
import com.veltatia.me.page.HelpFeedbackActivity
import com.veltatia.me.page.MeFragment
import com.veltatia.me.page.MeItemFragment
import com.veltatia.me.page.MyCollectionsActivity
import com.veltatia.me.page.MyPostsActivity
import com.veltatia.me.page.SearchUserActivity
import com.veltatia.me.page.SettingsActivity
import com.veltatia.pigicecream.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The Me tab of the main screen, and the entries it opens. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest : MeScreenTest() {

    /**
     * Index 4 of the tab bar is the Me tab. first throws if no MeFragment was attached, so a
     * missing tab fails the test here.
     */
    private fun openMeTab(): View {
        val main = launch(MainActivity::class.java)
        click(main.find<ViewGroup>(R.id.tabLayout).getChildAt(4))
        return main.supportFragmentManager.fragments.first { it is MeFragment }.requireView()
    }

    @Test
    fun meTabShowsTheUserAndTheServersCountsAndOpensEachEntry() {
        val me = newAccount()
        val fan = newAccount()
        val post = server.createPost(me, "帖子")
        // The fan likes and favorites the post, so the tab should later show one like received.
        for (action in listOf("like", "favorite")) server.call("POST", "api/v1/posts/$post/$action", fan.token)
        // The user's own favorite brings the post's favorites to 2, the number the like dialog
        // later shows.
        server.call("POST", "api/v1/posts/$post/favorite", me.token)
        server.call("GET", "api/v1/posts/$post", me.token)
        server.follow(fan, me.id)
        server.call("PUT", "api/v1/users/me", me.token, mapOf("bio" to "简介"))
        logIn(me)

        val tab = openMeTab()
        // The counts come from network replies, so the test waits on the post count before reading
        // any other field.
        waitUntil("the counts") { tab.text(R.id.tvPostNum) == "1" }
        assertEquals("用户${me.id}", tab.text(R.id.tvUsername))
        assertEquals("冰淇淋号：${me.id}", tab.text(R.id.tvUserId))
        assertEquals("简介", tab.text(R.id.userIntro))
        assertEquals(listOf("0", "1", "1", "1", "1"),
            listOf(R.id.tvFocusNum, R.id.tvFansNum, R.id.tvLikeNum, R.id.tvCollectNum, R.id.tvHistoryNum).map { tab.text(it) })
        // The like layout opens a dialog with likes and favorites received: 1 like from the fan,
        // and 2 favorites from the fan and the user.
        click(tab.findViewById(R.id.likeLayout)!!)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1", dialog.findViewById<TextView>(R.id.tvDialogLikeNum).text.toString())
        assertEquals("2", dialog.findViewById<TextView>(R.id.tvDialogCollectNum).text.toString())
        dialog.dismiss()

        // nextStarted consumes one intent per call, so each check sees only the intent started by
        // the click just before it.
        for ((entry, page) in listOf(R.id.tvUsername to EditProfileActivity::class.java, R.id.focusLayout to FollowListActivity::class.java,
                R.id.fansLayout to FollowListActivity::class.java, R.id.postLayout to MyPostsActivity::class.java,
                R.id.collectLayout to MyCollectionsActivity::class.java, R.id.historyLayout to BrowseHistoryActivity::class.java,
                R.id.draftLayout to DraftListActivity::class.java, R.id.settingLayout to SettingsActivity::class.java,
                R.id.helpLayout to HelpFeedbackActivity::class.java, R.id.aboutLayout to AboutActivity::class.java)) {
            click(tab.findViewById(entry)!!)
            assertEquals(page.name, nextStarted()!!.component!!.className)
        }
        val drawer = tab.findViewById<NavigationView>(R.id.navView)!!
        drawer.menu.performIdentifierAction(R.id.navAdd, 0)
        assertEquals(SearchUserActivity::class.java.name, nextStarted()!!.component!!.className)
        // Logging out from the drawer must clear the session and start the login screen.
        drawer.menu.performIdentifierAction(R.id.navLogout, 0)
        assertFalse(SessionManager.isLoggedIn)
        assertEquals("com.veltatia.pigicecream.splash.page.LoginActivity", nextStarted()!!.component!!.className)
    }

    @Test
    fun loggedOutTheMeTabOpensLogin() {
        // No logIn was called, so opening the tab with no session starts the login screen instead.
        openMeTab()
        assertEquals("com.veltatia.pigicecream.splash.page.LoginActivity", nextStarted()!!.component!!.className)
    }

    @Test
    fun aMeListPageComesBackWithItsTypeWhenItsActivityIsRecreated() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).create()
        // The fragment manager rebuilds fragments on recreate through their no-argument
        // constructor, so type stays 1 only if the fragment keeps it in its arguments or saved
        // state.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, MeItemFragment(1)).commitNow()
        host.recreate()
        assertEquals(1, (host.get().supportFragmentManager.fragments.single() as MeItemFragment).type)
    }
}
