package com.veltatia.message

import com.veltatia.database.model.ChatMessage
import com.veltatia.message.adapter.ChatMessageAdapter
import com.veltatia.message.adapter.ChatMessageItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatMessageAdapterTest {

    private fun format(pattern: String, seconds: Long) = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(seconds * 1000))

    @Test
    fun timeHeadersGoBeforeTheFirstMessageAndAfterGapsOfOverFiveMinutes() {
        val now = System.currentTimeMillis() / 1000
        val lastYear = now - 400L * 24 * 3600
        val times = listOf(lastYear, lastYear + 300, lastYear + 601, now)
        val adapter = ChatMessageAdapter(onMessageLongClick = { _, _ -> })

        adapter.submitMessages(times.mapIndexed { i, t -> ChatMessage(i + 1L, 1, 2, "m$i", createdAt = t) })

        val rows = adapter.currentList.map {
            when (it) {
                is ChatMessageItem.TimeHeader -> it.label
                is ChatMessageItem.MessageItem -> it.message.messageId
            }
        }
        assertEquals(listOf(format("MM月dd日 HH:mm", lastYear), 1L, 2L, format("MM月dd日 HH:mm", lastYear + 601), 3L,
            "今天 " + format("HH:mm", now), 4L), rows)
    }
}
