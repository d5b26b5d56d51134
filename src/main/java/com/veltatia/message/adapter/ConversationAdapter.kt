/*
 * Conversation list built on ListAdapter, so submitted lists are diffed by
 * ConversationDiffCallback and only changed rows rebind. Each row shows the other user's name and
 * avatar, a last-message preview, its time and an unread badge. Tapping a row passes its
 * conversation to onItemClick.
 */
package com.veltatia.message.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.database.model.Conversation
import com.veltatia.message.R
import com.veltatia.message.databinding.ItemConversationBinding
import com.veltatia.utils.ext.clickExt
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 聊天会话列表适配器
 */
class ConversationAdapter(
    private val onItemClick: (Conversation) -> Unit
) : ListAdapter<Conversation, ConversationAdapter.ConversationViewHolder>(ConversationDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder =
        ConversationViewHolder(ItemConversationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        holder.bind(getItem(position), onItemClick)
    }

    class ConversationViewHolder(
        private val binding: ItemConversationBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(conversation: Conversation, onItemClick: (Conversation) -> Unit) = with(binding) {
            root.clickExt { onItemClick(conversation) }
            // Falls back from nickname to username to a fixed label.
            tvName.text = conversation.otherNickname ?: conversation.otherUsername ?: "用户"
            ivAvatar.load(CoilHelper.resolveImageUrl(conversation.otherAvatarUrl)) {
                placeholder(R.drawable.img_default_head)
                error(R.drawable.img_default_head)
            }
            // An image message holds its URL, so the preview names it instead; a recall preview stays.
            val content = conversation.lastMessageContent
            // Null content does not count as a recall, so type 2 with no content still shows the
            // image label.
            tvLastMessage.text = if (conversation.lastMessageType == 2 && content?.endsWith("撤回了一条消息") != true) "[图片]" else content.orEmpty()
            // Multiplied by 1000 to turn seconds into milliseconds, so 90 becomes 90000. A null
            // time leaves the field blank.
            tvTime.text = conversation.lastMessageTime?.let { formatTime(it * 1000) }.orEmpty()
            tvUnread.visibility = if (conversation.unreadCount > 0) View.VISIBLE else View.GONE
            // The text is set even when the badge is hidden; 150 unread shows 99+, and 99 shows
            // 99.
            tvUnread.text = if (conversation.unreadCount > 99) "99+" else conversation.unreadCount.toString()
        }

        /** Today shows the time of day, earlier days the date. */
        private fun formatTime(timestampMs: Long): String {
            val now = Calendar.getInstance()
            val time = Calendar.getInstance().apply { timeInMillis = timestampMs }
            // Same day means the same year and day of year in the default time zone.
            val sameDay = now.get(Calendar.YEAR) == time.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)
            // A new formatter on each call, in the device locale.
            return SimpleDateFormat(if (sameDay) "HH:mm" else "MM-dd", Locale.getDefault()).format(Date(timestampMs))
        }
    }

    class ConversationDiffCallback : DiffUtil.ItemCallback<Conversation>() {
        /**
         * Rows match by conversationId, so a changed conversation rebinds its existing row.
         */
        override fun areItemsTheSame(oldItem: Conversation, newItem: Conversation) =
            oldItem.conversationId == newItem.conversationId

        /**
         * Whether a matched row rebinds depends on Conversation's equals.
         */
        override fun areContentsTheSame(oldItem: Conversation, newItem: Conversation) = oldItem == newItem
    }
}
