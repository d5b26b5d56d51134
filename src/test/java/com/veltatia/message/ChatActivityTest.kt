/*
 * Drives ChatActivity end to end against the stub server, with the accounts and helpers provided
 * by MessageServerTest. Each test opens the chat through the router, the way a profile page does,
 * and waits until the offline banner is gone. It then sends, receives, recalls or uploads, and
 * checks the rows on screen against what the other user reads from the server. The activity
 * controller is kept in a field so the @After hook can pause, stop and destroy the chat, which
 * closes the socket between tests.
 */
package com.veltatia.message

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.database.SessionManager
import com.veltatia.message.adapter.ChatMessageAdapter
import com.veltatia.message.adapter.ChatMessageItem
import com.veltatia.message.page.ChatActivity
import com.veltatia.message.websocket.StompManager
import com.veltatia.testsupport.tap
import com.veltatia.testsupport.waitFor
import com.veltatia.utils.AppUtils
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest : MessageServerTest() {

    /**
     * Assigned only by openChat; chat, list and banner read through it, so they may be used only
     * after openChat.
     */
    private lateinit var screen: ActivityController<ChatActivity>
    private val chat get() = screen.get()
    private val list get() = chat.requireViewById<RecyclerView>(R.id.recyclerViewMessages)
    private val banner get() = chat.requireViewById<View>(R.id.layoutOfflineBanner)

    /** Opens the chat as the other user's profile does: by route, with only the user's id. */
    private fun openChat() {
        // The route carries no conversation id, so the chat has to find or create the conversation
        // itself from the user id.
        ARouter.getInstance().build("/message/ChatActivity")
            .withLong("extra_target_user_id", other.id)
            .withString("extra_nickname", otherNickname)
            .navigation()
        // navigation() only records the start on the application; the activity is built here from
        // that intent, and setup() takes it through create, start and resume.
        screen = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(AppUtils.app).nextStartedActivity).setup()
        // The banner hides once the socket reports connected, so tests begin with a live
        // connection.
        waitFor { banner.visibility == View.GONE }
    }

    private fun send(text: String) {
        chat.requireViewById<EditText>(R.id.editMessage).setText(text)
        tap(chat.requireViewById(R.id.buttonSend))
        // Returns once the row shows "✓", meaning the server has taken the message, whichever path
        // it used.
        waitFor { status(text) == "✓" }
    }

    /**
     * Only rows laid out on screen are searched, and the last match is taken so a repeated text
     * finds the newest row; returns null if the row is scrolled away.
     */
    private fun row(text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }
        .lastOrNull { it.findViewById<TextView>(R.id.textMessageContent)?.text?.toString() == text }

    /** Every message the adapter holds, oldest first, laid out or not. */
    private fun shown() = (list.adapter as ChatMessageAdapter).currentList
        .filterIsInstance<ChatMessageItem.MessageItem>().map { it.message.content }

    private fun status(text: String) = row(text)?.findViewById<TextView>(R.id.textMessageStatus)?.text?.toString()

    /** The other user's view of the conversation, newest first, as (content, status) pairs. */
    private fun othersHistory(conversationId: Long) =
        server.call("GET", "api/v1/chat/conversations/$conversationId/messages", other.token)!!["content"].asJsonArray
            .map { it.asJsonObject["content"].asString to it.asJsonObject["status"].asInt }

    /** The logged-in user's newest conversation as the server lists it. */
    private fun conversation() = server.call("GET", "api/v1/chat/conversations", me.token)!!["content"].asJsonArray[0].asJsonObject

    /** Leaving the chat closes the socket, as the app does. */
    @After
    fun leaveChat() {
        // The guard lets a test call this itself, as leavingTheChatKeepsTheSocketClosed does,
        // before the hook runs again.
        if (!chat.isDestroyed) screen.pause().stop().destroy()
    }

    @Test
    fun chatShowsHistoryOldestFirstMarksItReadAndReceivesLive() {
        server.sendMessage(other, me.id, "第一条")
        server.sendMessage(other, me.id, "第二条")

        openChat()
        waitFor { list.texts(R.id.textMessageContent) == listOf("第一条", "第二条") }
        // Opening the chat must tell the server the history was read, which brings the unread
        // count to 0.
        waitFor { conversation()["unreadCount"].asInt == 0 }

        // Two at once: the second arrives while the first is still being taken in.
        server.sendMessage(other, me.id, "第三条")
        server.sendMessage(other, me.id, "第四条")
        waitFor { list.texts(R.id.textMessageContent).takeLast(2) == listOf("第三条", "第四条") }
    }

    @Test
    fun aFailedOlderPageShowsAnErrorAndTheListStaysAsItWas() {
        // 21 messages against a page of 20: the first page holds 2 to 21, and only "第1条" is left
        // for the older page.
        val sent = (1..21).map { "第${it}条" }
        sent.forEach { server.sendMessage(other, me.id, it) }
        openChat()
        waitFor { shown() == sent.takeLast(20) }

        // Tokens the server will not accept make the next request fail, and scrolling far past the
        // top asks for the older page.
        SessionManager.saveSession(me.id.toString(), "expired", "expired", 7200)
        list.scrollBy(0, -100_000)
        waitFor { chat.requireViewById<TextView>(R.id.textError).text.startsWith("加载更多消息失败") }
        // The failed page must not drop or reorder the 20 rows already held.
        assertEquals(sent.takeLast(20), shown())
    }

    @Test
    fun aRepeatedConnectLeavesOneSocketOpen() {
        openChat()
        val stomp = StompManager.getInstance()
        stomp.disconnect()
        waitFor { banner.visibility == View.VISIBLE }
        // Two connects in a row on one coroutine must still leave the server with exactly one open
        // socket.
        runBlocking { stomp.connect(); stomp.connect() }
        waitFor { banner.visibility == View.GONE }
        waitFor { server.call("GET", "api/v1/chat/sockets")!!["open"].asInt == 1 }
    }

    @Test
    fun textGoesOverTheSocketAndItsAckReplacesThePendingCopy() {
        openChat()
        send("在吗")

        // The acknowledged copy must replace the pending one instead of being added beside it, so
        // the text appears exactly once.
        assertEquals(1, list.texts(R.id.textMessageContent).count { it == "在吗" })
        assertEquals(listOf("在吗" to 1), othersHistory(conversation()["id"].asLong))
    }

    @Test
    fun textGoesOverHttpWhileTheSocketIsDown() {
        openChat()
        StompManager.getInstance().disconnect()
        waitFor { banner.visibility == View.VISIBLE }

        // With the banner up the message is sent over HTTP, and the recipient still sees it with
        // status 1.
        send("走网络")
        assertEquals(listOf("走网络" to 1), othersHistory(conversation()["id"].asLong))
    }

    @Test
    fun ownRecentMessageCanBeCopiedAndRecalledAndTheOthersRecallShows() {
        openChat()
        send("撤回我")

        row("撤回我")!!.performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The user's own recent message offers copy and recall; item 0 copies and item 1 recalls.
        assertEquals(listOf("复制", "撤回"), (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() })
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        val clipboard = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("撤回我", clipboard.primaryClip!!.getItemAt(0).text.toString())
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        waitFor { row("你撤回了一条消息") != null }
        val conversationId = conversation()["id"].asLong
        // After the recall the recipient's copy keeps its text but has status 0.
        assertEquals(listOf("撤回我" to 0), othersHistory(conversationId))

        // The other user sends over HTTP as type 1, a text message; the chat has to receive it
        // live.
        val theirs = server.call("POST", "api/v1/chat/conversations/$conversationId/messages", other.token,
            mapOf("content" to "说错了", "type" to 1))!!["id"].asLong
        waitFor { row("说错了") != null }
        row("说错了")!!.performLongClick()
        // A message from the other user offers a single menu item, since it cannot be recalled
        // from this side.
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().menu.size())
        server.call("DELETE", "api/v1/chat/messages/$theirs", other.token)
        waitFor { row("对方撤回了一条消息") != null }
    }

    @Test
    fun leavingTheChatKeepsTheSocketClosed() {
        openChat()
        leaveChat()
        Thread.sleep(6_500) // past the first reconnect delay
        assertFalse(StompManager.getInstance().isWebSocketConnected())
    }

    @Test
    fun pickedImageIsUploadedSentAsAnImageAndOpensThePreview() {
        openChat()
        tap(chat.requireViewById(R.id.buttonAttachImage))
        // The attach button starts the image picker for a result; the test answers with one
        // 64-byte file in the picker's result extra.
        val picker = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals("com.veltatia.create.page.CustomImagePickerActivity", picker.component!!.className)
        val photo = File(chat.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("result_selected_uris", arrayListOf(Uri.fromFile(photo))))

        var image: View? = null
        // The image view exists in every row's layout, so the first one made visible marks the
        // image message.
        waitFor {
            image = (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.imageMessageContent) }
                .firstOrNull { it?.visibility == View.VISIBLE }
            image != null
        }
        // History is newest first, so index 0 is the image just sent; type 2 marks an image where
        // text uses 1.
        val sent = server.call("GET", "api/v1/chat/conversations/${conversation()["id"].asLong}/messages", other.token)!!["content"]
            .asJsonArray[0].asJsonObject
        assertEquals(2, sent["type"].asInt)

        tap(image!!)
        val preview = shadowOf(AppUtils.app).nextStartedActivity
        assertEquals("com.veltatia.home.page.ImagePreviewActivity", preview.component!!.className)
        // The preview must receive exactly the uploaded image's URL the server stored as the
        // message content.
        assertEquals(arrayListOf(sent["content"].asString), preview.getStringArrayListExtra("extra_image_urls"))
    }
}
