/*
 * Checks MainActivity's bottom tabs, its reload on returning from login, and its exit on a double
 * back, against a StubServer shared by the class. Each test restarts the router and clears the
 * session, so the activity starts logged out. tab clicks a BottomTabBar child by position. shown
 * tells which fragment is the single one not hidden, and started takes the next intent the
 * application recorded.
 */
package com.veltatia.pigicecream

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.veltatia.create.page.CreatePostActivity
import com.veltatia.customwidget.BottomTabBar
import com.veltatia.database.SessionManager
import com.veltatia.discovery.page.DiscoveryFragment
import com.veltatia.home.page.HomeFragment
import com.veltatia.me.page.MeFragment
import com.veltatia.message.page.MessageFragment
import com.veltatia.pigicecream.splash.page.LoginActivity
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.restartRouter
import com.veltatia.testsupport.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    @Before
    fun setUp() {
        restartRouter()
        SessionManager.clearSession()
    }

    /**
     * Each read consumes one recorded intent, so successive reads see successive starts, or null
     * when none is left.
     */
    private val started get() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun MainActivity.tab(position: Int) = findViewById<BottomTabBar>(R.id.tabLayout).getChildAt(position).performClick()

    /**
     * single throws unless exactly one fragment is visible, so this also checks that switching
     * tabs hides the others.
     */
    private inline fun <reified F : Fragment> MainActivity.shown() =
        supportFragmentManager.fragments.single { !it.isHidden } is F

    @Test
    fun tabsSwitchFragmentsAndGateMeAndCreateOnLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.shown<HomeFragment>())
        main.tab(1)
        assertTrue(main.shown<DiscoveryFragment>())
        main.tab(3)
        assertTrue(main.shown<MessageFragment>())

        // While logged out, the create tab only shows a toast and starts nothing. The me tab
        // starts LoginActivity, while the message tab stays shown and selected.
        main.tab(2)
        assertEquals("登录体验更多哟~", ShadowToast.getTextOfLatestToast())
        assertNull(started)
        main.tab(4)
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        assertTrue(main.shown<MessageFragment>())
        assertTrue(main.findViewById<BottomTabBar>(R.id.tabLayout).getChildAt(3).isSelected)

        val account = server.register("13700000002")
        // Saving a session, without recreating the activity, is enough to change what tabs 4 and 2
        // do.
        SessionManager.saveSession(account.id.toString(), account.token, account.refreshToken, 3600)
        main.tab(4)
        assertTrue(main.shown<MeFragment>())
        main.tab(2)
        assertEquals(CreatePostActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun comingBackFromLoginReloadsAnEmptyHome() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val feed = main.findViewById<RecyclerView>(com.veltatia.home.R.id.recyclerView)
        // With no session, the home feed is expected to show its lyNull view, which marks the
        // first load as done.
        waitFor { main.findViewById<View>(com.veltatia.home.R.id.lyNull).visibility == View.VISIBLE }

        val account = server.register("13700000003")
        server.createPost(account, "登录后才看到的帖子")
        // Tab 4 starts LoginActivity. Saving a session, then pausing and resuming, plays the
        // return from login, after which the empty home must load again and show the one post.
        main.tab(4)
        SessionManager.saveSession(account.id.toString(), account.token, account.refreshToken, 3600)
        controller.pause().resume()
        waitFor { feed.adapter?.itemCount == 1 }
    }

    @Test
    fun backTwiceWithinTwoSecondsCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first back only shows a toast. A second back right after, within two seconds,
        // finishes the activity.
        main.onBackPressed()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
