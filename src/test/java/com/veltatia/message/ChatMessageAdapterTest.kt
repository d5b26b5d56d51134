/*
 * Checks ChatMessageAdapter without a screen. The first test submits messages and reads back the
 * rows the adapter builds, showing where time headers go and how their labels are formatted. The
 * second test binds one view holder twice, as RecyclerView reuse would, to check that the time
 * stays visible.
 */
package com.veltatia.message

import android.view.View
import android.widget.FrameLayout
import com.veltatia.database.model.ChatMessage
import com.veltatia.message.adapter.ChatMessageAdapter
import com.veltatia.message.adapter.ChatMessageItem
import com.veltatia.utils.AppUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatMessageAdapterTest {

    /**
     * Formats seconds since the epoch in the default locale, the same way the adapter's labels are
     * expected to read.
     */
    private fun format(pattern: String, seconds: Long) = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(seconds * 1000))

    @Test
    fun timeHeadersGoBeforeTheFirstMessageAndAfterGapsOfOverFiveMinutes() {
        val now = System.currentTimeMillis() / 1000
        val lastYear = now - 400L * 24 * 3600
        // Gaps are 300 s, 301 s and about 400 days. The 300 s gap gets no header, the 301 s gap
        // gets one, and "now" gets a header marked "今天".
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

    @Test
    fun aReceivedRowReusedAfterARecallShowsTheNextMessagesTime() {
        val adapter = ChatMessageAdapter(onMessageLongClick = { _, _ -> })
        adapter.submitMessages(listOf(ChatMessage(1, 1, 2, "撤回了", status = 0), ChatMessage(2, 1, 2, "在吗")))
        // Position 0 is the time header and position 1 is the recalled message. The holder is
        // created for that row's type, then rebound to "在吗" at position 2, whose time must show.
        val holder = adapter.onCreateViewHolder(FrameLayout(AppUtils.app), adapter.getItemViewType(1))

        adapter.onBindViewHolder(holder, 1)
        adapter.onBindViewHolder(holder, 2)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.textMessageTime).visibility)
    }
}
