/*
 * Checks that ChatRepositoryImpl stores what it fetches in Room and serves it once its own
 * StubServer is closed. The test loads the conversations and the messages of one conversation,
 * then marks one message recalled only in the local database. It records the statuses while the
 * server is up, closes the server and reads again. The offline read must still list the
 * conversation, keep the recall at status 0, and return the other message's status unchanged.
 */
package com.veltatia.message

import com.veltatia.database.SessionManager
import com.veltatia.database.database.AppDatabase
import com.veltatia.message.repository.ChatRepositoryImpl
import com.veltatia.testsupport.StubServer
import com.veltatia.utils.AppUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat cache: what ChatRepositoryImpl fetched is served from Room once the server is gone. */
@RunWith(RobolectricTestRunner::class)
class ChatRepositoryCacheTest {

    @Test
    fun fetchedConversationsAndMessagesAreServedWithoutTheServerAndARecallStays() = runBlocking {
        val server = StubServer()
        val me = server.register("13600000001")
        val other = server.register("13600000002")
        SessionManager.saveSession(me.id.toString(), me.token, me.refreshToken, 7200)
        val conversationId = server.sendMessage(other, me.id, "在吗")
        server.sendMessage(other, me.id, "组队吗")
        val repository = ChatRepositoryImpl(AppDatabase.getInstance(AppUtils.app))

        // Page 0 with size 20. Fetching the conversations online is what puts them in the cache.
        assertEquals(listOf(conversationId), repository.getConversations(0, 20).getOrThrow().conversations.map { it.conversationId })
        val fetched = repository.getMessages(conversationId, 0, 20).getOrThrow().messages
        val recalled = fetched.first { it.content == "在吗" }.messageId
        // The recall is written only to the database, so only a read served from the cache can
        // return it.
        repository.markMessageAsRecalledInDb(recalled)
        val delivered = repository.getMessages(conversationId, 0, 20).getOrThrow().messages.associate { it.content to it.status }
        server.close()

        // The database lives as long as the process, so other conversations may be cached beside it.
        assertTrue(conversationId in repository.getConversations(0, 20).getOrThrow().conversations.map { it.conversationId })
        val offline = repository.getMessages(conversationId, 0, 20).getOrThrow().messages.associate { it.content to it.status }
        assertEquals(0, offline["在吗"])
        // Ensures the unrecalled message's status is not 0, so the equality check below tells it
        // apart from a recalled one.
        assertNotEquals(0, delivered["组队吗"])
        assertEquals(delivered["组队吗"], offline["组队吗"])
    }
}
