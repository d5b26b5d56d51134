/*
 * Tests the message tab of MainActivity with the accounts from MessageServerTest. showTab builds
 * the main screen and switches to tab 3, then returns the MessageFragment the fragment manager
 * holds. One test checks that leaving the tab and coming back lists a conversation created in
 * between, and that tapping its row starts the chat with the ids it needs. The other checks that
 * the notification tiles ask for login without a session, and open their list page once a session
 * exists.
 */
package com.veltatia.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltatia.customwidget.BottomTabBar
import com.veltatia.database.SessionManager
import com.veltatia.message.page.ChatActivity
import com.veltatia.message.page.MessageFragment
import com.veltatia.message.page.NotificationHostActivity
import com.veltatia.pigicecream.MainActivity
import com.veltatia.testsupport.tap
import com.veltatia.testsupport.waitFor
import com.veltatia.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessageFragmentTest : MessageServerTest() {

    private lateinit var main: MainActivity

    /**
     * Clicks the child at the given index directly; 0 is the first tab and 3 the message tab.
     */
    private fun tab(position: Int) = main.findViewById<BottomTabBar>(R.id.tabLayout).getChildAt(position).performClick()

    /** Starts the app's main screen and switches to the message tab. */
    private fun showTab(): MessageFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(3)
        return main.supportFragmentManager.fragments.single { it is MessageFragment } as MessageFragment
    }

    @Test
    fun tabListsConversationsAgainWhenShownAndOpensTheChat() {
        val messages = showTab()
        val list = messages.requireView().findViewById<RecyclerView>(R.id.rvMes)
        // The list is empty at first, so the empty view shows.
        waitFor { messages.requireView().findViewById<View>(R.id.lyNull).visibility == View.VISIBLE }

        val conversationId = server.sendMessage(other, me.id, "你好")
        // The message is sent after the list loaded, so it appears only if showing the tab again
        // reloads the list.
        tab(0)
        tab(3)
        waitFor { list.texts(R.id.tvName) == listOf(otherNickname) }
        // The row shows the last message and one unread message from the other user.
        assertEquals(listOf("你好", "1"), list.texts(R.id.tvLastMessage) + list.texts(R.id.tvUnread))

        tap(list.getChildAt(0))
        val chat = shadowOf(AppUtils.app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat is started with both the conversation id and the other user's id.
        assertEquals(conversationId, chat.getLongExtra(ChatActivity.EXTRA_CONVERSATION_ID, 0))
        assertEquals(other.id, chat.getLongExtra(ChatActivity.EXTRA_TARGET_USER_ID, 0))
    }

    @Test
    fun notificationTilesAskForLoginBeforeOpeningTheirList() {
        // With no session, a tile shows a login toast and starts nothing.
        SessionManager.clearSession()
        val view = showTab().requireView()
        view.findViewById<View>(R.id.wrapUp).performClick()
        assertEquals("登录体验更多哟~", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(AppUtils.app).nextStartedActivity)

        SessionManager.saveSession(me.id.toString(), me.token, me.refreshToken, 7200)
        view.findViewById<View>(R.id.wrapMes).performClick()
        val host = shadowOf(AppUtils.app).nextStartedActivity
        assertEquals(NotificationHostActivity::class.java.name, host.component!!.className)
        // The message tile opens the notification host with type "comment".
        assertEquals("comment", host.getStringExtra("type"))
    }
}
