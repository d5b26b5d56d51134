/*
 * Runs the chat message and conversation DAOs under Robolectric. One test checks that recalling a
 * message flags only that message and sets its status to 0. The other checks that unread counts
 * add up, clear per conversation, and hold steady while the last message is updated. Each test
 * reads the database through AppUtils, so setUp must initialise AppUtils before anything else.
 */
package com.veltatia.database.database

import android.app.Application
import com.veltatia.database.model.ChatMessage
import com.veltatia.database.model.Conversation
import com.veltatia.utils.AppUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatCacheDaoTest {

    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        // AppUtils.init has to run first, because the next line reads AppUtils.app.
        AppUtils.init(RuntimeEnvironment.getApplication())
        db = AppDatabase.getInstance(AppUtils.app)
    }

    @Test
    fun recalledMessagesAreTheOnlyOnesReportedRecalled() = runBlocking {
        val dao = db.chatMessageDao()
        // 2 is "delivered" in the chat code, 1 "sent".
        dao.insertAll(listOf(ChatMessage(11, 7, 1, "hi", status = 2), ChatMessage(12, 7, 1, "yo", status = 1)))
        // Message 12 starts with status 1 and message 11 with status 2. After the recall, only 12
        // is listed for conversation 7, its status reads 0, and message 11 keeps its 2.
        dao.markAsRecalled(12)

        assertEquals(listOf(12L), dao.getRecalledMessageIds(7))
        assertEquals(2, dao.getById(11)?.status)
        assertEquals(0, dao.getById(12)?.status)
    }

    @Test
    fun unreadCountsAddUpAndClearPerConversation() = runBlocking {
        val dao = db.conversationDao()
        // Rows left by earlier tests are cleared so the totals below start from nothing. With no
        // rows, the total comes back null rather than 0.
        dao.deleteAll()
        assertNull(dao.getTotalUnreadCount())

        dao.insertAll(listOf(
            Conversation(1, 5, 6, 6, null, null, null, unreadCount = 2),
            Conversation(2, 5, 8, 8, null, null, null)
        ))
        // Conversation 1 starts at 2 unread and conversation 2 at its default. One increment of
        // conversation 2 gives a total of 3, which shows that the default is 0.
        dao.incrementUnreadCount(2)
        assertEquals(3, dao.getTotalUnreadCount())
        // Clearing conversation 1 removes its 2 and leaves the 1 from conversation 2.
        dao.clearUnreadCount(1)
        assertEquals(1, dao.getTotalUnreadCount())

        // The content, 100 and 90 land in lastMessageContent, lastMessageTime and lastMessageAt,
        // as the assertion reads them. The unread count of 1 is left as it was.
        dao.updateLastMessage(2, 40, "在吗", 1, 100, 90)
        val conv = dao.getById(2)
        assertEquals(listOf<Any?>("在吗", 100L, 90L, 1), listOf(conv?.lastMessageContent, conv?.lastMessageTime, conv?.lastMessageAt, conv?.unreadCount))
    }
}
