/*
 * Turns an ascending list of chat messages into a RecyclerView list of message rows with
 * time-separator rows between them, and renders each row. submitMessages builds the
 * ChatMessageItem list and passes it to ListAdapter, which diffs it with ItemDiffCallback before
 * the framework calls getItemViewType, onCreateViewHolder and onBindViewHolder. The view type
 * picks sent or received by comparing the sender with the session user id, and each holder kind is
 * paired with one item kind, so the casts in onBindViewHolder rely on that mapping. Holders are
 * recycled, so the non-recalled bind path restores the visibility, colors and long-click listener
 * that a recalled message changes.
 */
package com.veltatia.message.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.database.SessionManager
import com.veltatia.database.model.ChatMessage
import com.veltatia.message.R
import com.veltatia.message.viewmodel.ChatViewModel
import com.veltatia.utils.ext.clickExt
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 聊天消息适配器
 *
 * 使用 ListAdapter + DiffUtil 实现增量更新，跳过无变化的 item
 * 支持时间分隔条：超过 5 分钟间隔插入时间消息
 *
 * @param onMessageLongClick 长按消息回调，提供 view 和 message 数据
 * @param onRetryClick 重发回调
 * @param onAvatarClick 头像点击回调（用户ID）
 * @param onImageClick 图片点击回调（图片URL）
 */
class ChatMessageAdapter(
    private val onMessageLongClick: (view: View, message: ChatMessage) -> Unit,
    private val onRetryClick: ((ChatMessage) -> Unit)? = null,
    private val onAvatarClick: ((Long) -> Unit)? = null,
    private val onImageClick: ((String) -> Unit)? = null
) : ListAdapter<ChatMessageItem, RecyclerView.ViewHolder>(ItemDiffCallback()) {

    /**
     * Shared by all three inner holders and by formatHeaderTime; the locale is captured once when
     * the adapter is built, and the time zone is the formatter's default.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Used only for headers older than yesterday; the pattern has no year, so messages from
     * different years on the same month and day get the same label.
     */
    private val headerDateFormat = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())


    /**
     * 提交消息列表，自动插入时间分隔条
     * 超过 5 分钟间隔的消息之间插入时间 header
     *
     * @param messages 已按时间升序排列的原始消息列表
     */
    fun submitMessages(messages: List<ChatMessage>) {
        val items = mutableListOf<ChatMessageItem>()
        // Only read after the first message, because index 0 always gets a header; from then on it
        // holds the previous message's time, not the last header's time.
        var lastTimestamp = 0L
        // The gap is measured between consecutive messages, so a steady stream with gaps under
        // five minutes gets a single header, however long the stream runs.
        messages.forEachIndexed { index, message ->
            val messageTimestamp = message.createdAt * 1000 // 转为毫秒
            // 第一条消息或间隔超过 5 分钟时插入时间 header
            if (index == 0 || messageTimestamp - lastTimestamp > TIME_GAP_MS) {
                // Example: createdAt 1000 then 1400 gives a gap of 400000 ms, above 300000, so a
                // header is added; a gap of exactly 300 s gives no header because the test is
                // strict.
                items.add(ChatMessageItem.TimeHeader(formatHeaderTime(messageTimestamp)))
            }
            items.add(ChatMessageItem.MessageItem(message))
            // Updated after every message, including ones that did not get a header.
            lastTimestamp = messageTimestamp
        }
        // An empty input submits an empty list. Labels depend on the clock at submission time, so
        // resubmitting after midnight can change "今天" headers to "昨天", and DiffUtil sees them as
        // new header items.
        submitList(items)
    }

    /**
     * 格式化时间分隔条显示文本
     * - 今天：显示 "今天 HH:mm"
     * - 昨天：显示 "昨天 HH:mm"
     * - 更早：显示 "MM月dd日 HH:mm"
     */
    private fun formatHeaderTime(timestampMs: Long): String {
        // Three fresh Calendars in the default time zone; the day test compares year and
        // day-of-year, not elapsed hours.
        val now = Calendar.getInstance()
        val messageTime = Calendar.getInstance().apply { timeInMillis = timestampMs }
        // Calendar.add rolls the year back when needed, so a message from the last day of the
        // previous year still matches on the first day of a new year.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        // Messages with a future timestamp that is not today fall through to the full month-day
        // format.
        return when {
            now.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == messageTime.get(Calendar.DAY_OF_YEAR) -> {
                "今天 ${dateFormat.format(Date(timestampMs))}"
            }
            // The day before today, also across a new year.
            yesterday.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR) &&
                yesterday.get(Calendar.DAY_OF_YEAR) == messageTime.get(Calendar.DAY_OF_YEAR) -> {
                "昨天 ${dateFormat.format(Date(timestampMs))}"
            }
            else -> {
                headerDateFormat.format(Date(timestampMs))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is ChatMessageItem.TimeHeader -> VIEW_TYPE_TIME_HEADER
            is ChatMessageItem.MessageItem -> {
                // Read on every call; a missing or non-numeric session id becomes 0, so only
                // messages whose senderId is 0 would then count as sent.
                val userId = SessionManager.userId?.toLongOrNull() ?: 0L
                if (item.message.senderId == userId) {
                    VIEW_TYPE_SENT
                } else {
                    VIEW_TYPE_RECEIVED
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_SENT -> {
                val view = inflater.inflate(R.layout.item_message_sent, parent, false)
                SentMessageViewHolder(view)
            }
            VIEW_TYPE_RECEIVED -> {
                val view = inflater.inflate(R.layout.item_message_received, parent, false)
                ReceivedMessageViewHolder(view)
            }
            VIEW_TYPE_TIME_HEADER -> {
                val view = inflater.inflate(R.layout.item_time_header, parent, false)
                TimeHeaderViewHolder(view)
            }
            else -> {
                // Only reached if a view type outside the three constants is requested.
                throw IllegalArgumentException("Invalid view type: $viewType")
            }
        }
    }

    /**
     * Each cast below holds only because getItemViewType gave this position the view type of this
     * holder class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SentMessageViewHolder -> {
                val item = getItem(position) as ChatMessageItem.MessageItem
                holder.bind(item.message)
            }
            is ReceivedMessageViewHolder -> {
                val item = getItem(position) as ChatMessageItem.MessageItem
                holder.bind(item.message)
            }
            is TimeHeaderViewHolder -> {
                val item = getItem(position) as ChatMessageItem.TimeHeader
                holder.bind(item.label)
            }
        }
    }

    /**
     * 发送的消息 ViewHolder
     * 长按消息气泡时触发 onMessageLongClick 回调
     */
    inner class SentMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textContent: TextView = itemView.findViewById(R.id.textMessageContent)
        private val imageContent: ImageView = itemView.findViewById(R.id.imageMessageContent)
        private val textTime: TextView = itemView.findViewById(R.id.textMessageTime)
        private val textStatus: TextView = itemView.findViewById(R.id.textMessageStatus)
        private val textSendFailed: TextView = itemView.findViewById(R.id.textSendFailed)
        private val textTimeHeader: TextView = itemView.findViewById(R.id.textTimeHeader)
        private val imageAvatar: ImageView = itemView.findViewById(R.id.imageAvatar)

        /**
         * The long-click listener is re-set on every bind because the recalled path clears it.
         */
        fun bind(message: ChatMessage) {
            // 发送气泡不展示时间 header
            textTimeHeader.visibility = View.GONE

            // 加载当前用户头像
            val avatarUrl = SessionManager.avatarUrl
            // A null or blank session avatar loads the default drawable directly instead of
            // passing an empty URL to the loader.
            if (!avatarUrl.isNullOrBlank()) {
                val resolvedUrl = CoilHelper.resolveImageUrl(avatarUrl)
                imageAvatar.load(resolvedUrl) {
                    placeholder(R.drawable.img_default_head)
                    error(R.drawable.img_default_head)
                }
            } else {
                imageAvatar.load(R.drawable.img_default_head)
            }

            // 撤回消息展示
            if (message.status == ChatViewModel.STATUS_RECALLED) {
                // Replaces text, color and bubble background, and hides status, failure and time;
                // the non-recalled path below restores each of these.
                textContent.visibility = View.VISIBLE
                imageContent.visibility = View.GONE
                textContent.text = "你撤回了一条消息"
                textContent.setTextColor(Color.GRAY)
                textContent.setBackgroundResource(R.drawable.bg_bubble_received)
                textStatus.visibility = View.GONE
                textSendFailed.visibility = View.GONE
                textTime.visibility = View.GONE
                // Returning here also skips the retry listener.
                itemView.setOnLongClickListener(null)
                return
            }

            // 恢复发送气泡背景（撤回时被替换）
            textContent.setBackgroundResource(R.drawable.bg_bubble_sent)

            // 根据消息类型展示内容
            if (message.type == 2) {
                // 图片消息
                textContent.visibility = View.GONE
                imageContent.visibility = View.VISIBLE
                // The resolved URL is only used for loading; the click callback gets the raw
                // content string.
                val resolvedUrl = CoilHelper.resolveImageUrl(message.content)
                imageContent.load(resolvedUrl) {
                    placeholder(R.drawable.bg_image_placeholder)
                    error(R.drawable.bg_image_placeholder)
                    crossfade(true)
                }
                // Set only for image messages; for text messages the image view is hidden.
                imageContent.clickExt {
                    onImageClick?.invoke(message.content)
                }
            } else {
                textContent.visibility = View.VISIBLE
                imageContent.visibility = View.GONE
                textContent.text = message.content
            }
            // Needed on every bind because the recalled path sets the text gray.
            textContent.setTextColor(
                itemView.context.resources.getColor(R.color.bubble_text_sent, null)
            )

            // 时间显示
            val timestampMs = message.createdAt * 1000
            // createdAt is in seconds; multiplying by 1000 converts it to the milliseconds Date
            // expects.
            textTime.text = dateFormat.format(Date(timestampMs))

            // 发送状态
            textSendFailed.visibility = View.GONE
            // Reset first so that the switch below only has to hide the one it does not use.
            textStatus.visibility = View.VISIBLE
            textTime.visibility = View.VISIBLE
            // Any status not listed here, including unknown values, shows the failure text with
            // its retry tap target instead of a status mark.
            when (message.status) {
                ChatViewModel.STATUS_SENT -> { // 已发送
                    textStatus.text = "✓"
                    textStatus.setTextColor(Color.parseColor("#FF999999"))
                }
                ChatViewModel.STATUS_DELIVERED -> { // 已送达
                    textStatus.text = "✓✓"
                    textStatus.setTextColor(Color.parseColor("#FF999999"))
                }
                ChatViewModel.STATUS_READ -> { // 已读
                    textStatus.text = "✓✓"
                    textStatus.setTextColor(Color.parseColor("#FF4A90D9"))
                }
                ChatViewModel.STATUS_SENDING -> { // 发送中
                    textStatus.text = "◌"
                    textStatus.setTextColor(Color.parseColor("#FF999999"))
                }
                else -> { // 发送失败
                    textStatus.visibility = View.GONE
                    textSendFailed.visibility = View.VISIBLE
                }
            }

            // 重发点击
            textSendFailed.clickExt {
                // Set whatever the status, but the view is only visible in the failure case; the
                // closure captures this bind's message, so rebinding replaces it.
                onRetryClick?.invoke(message)
            }

            // 长按消息气泡
            itemView.setOnLongClickListener {
                onMessageLongClick(it, message)
                // Returning true consumes the long press so no click follows it.
                true
            }
        }
    }

    /**
     * 接收的消息 ViewHolder
     * 长按消息气泡时触发 onMessageLongClick 回调
     */
    inner class ReceivedMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textContent: TextView = itemView.findViewById(R.id.textMessageContent)
        private val imageContent: ImageView = itemView.findViewById(R.id.imageMessageContent)
        private val textTime: TextView = itemView.findViewById(R.id.textMessageTime)
        private val textTimeHeader: TextView = itemView.findViewById(R.id.textTimeHeader)
        private val imageAvatar: ImageView = itemView.findViewById(R.id.imageAvatar)

        /**
         * Unlike the sent holder, this one sets the avatar listener before the recalled check, so
         * a recalled message's avatar still reports the sender.
         */
        fun bind(message: ChatMessage) {
            // 接收气泡不展示时间 header
            textTimeHeader.visibility = View.GONE

            // 加载对方头像
            if (!message.senderAvatarUrl.isNullOrBlank()) {
                // The sender's avatar comes from the message itself, while the sent holder uses
                // the session avatar.
                val resolvedUrl = CoilHelper.resolveImageUrl(message.senderAvatarUrl)
                imageAvatar.load(resolvedUrl) {
                    placeholder(R.drawable.img_default_head)
                    error(R.drawable.img_default_head)
                }
            } else {
                imageAvatar.load(R.drawable.img_default_head)
            }

            // 头像点击回调发送者ID
            imageAvatar.clickExt {
                // If no callback was given, the tap does nothing.
                onAvatarClick?.invoke(message.senderId)
            }

            // 撤回消息展示
            if (message.status == ChatViewModel.STATUS_RECALLED) {
                // Only text, color, image and time visibility change here; the bubble background
                // is left as it is.
                textContent.visibility = View.VISIBLE
                imageContent.visibility = View.GONE
                textContent.text = "对方撤回了一条消息"
                textContent.setTextColor(Color.GRAY)
                textTime.visibility = View.GONE
                // Cleared so that a recycled holder does not keep the long-press action of an
                // earlier, non-recalled message.
                itemView.setOnLongClickListener(null)
                return
            }

            // 根据消息类型展示内容
            if (message.type == 2) {
                // 图片消息
                textContent.visibility = View.GONE
                imageContent.visibility = View.VISIBLE
                // Same loading and click rules as in the sent holder: the loaded URL is resolved
                // and the click passes raw content.
                val resolvedUrl = CoilHelper.resolveImageUrl(message.content)
                imageContent.load(resolvedUrl) {
                    placeholder(R.drawable.bg_image_placeholder)
                    error(R.drawable.bg_image_placeholder)
                    crossfade(true)
                }
                imageContent.clickExt {
                    onImageClick?.invoke(message.content)
                }
            } else {
                textContent.visibility = View.VISIBLE
                imageContent.visibility = View.GONE
                textContent.text = message.content
            }
            // Restores the text color after a recalled message bound earlier to this holder set it
            // gray.
            textContent.setTextColor(
                itemView.context.resources.getColor(R.color.bubble_text_received, null)
            )

            // 时间显示
            val timestampMs = message.createdAt * 1000
            textTime.text = dateFormat.format(Date(timestampMs))
            // A recalled message bound earlier to this holder hid the time.
            textTime.visibility = View.VISIBLE

            // 长按消息气泡
            itemView.setOnLongClickListener {
                // Passes the item view, not the bubble, as the anchor view.
                onMessageLongClick(it, message)
                true
            }
        }
    }

    /**
     * 时间分隔条 ViewHolder
     */
    inner class TimeHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textTimeHeader: TextView = itemView.findViewById(R.id.textTimeHeader)

        /**
         * Only sets the label; the text comes fully formatted from submitMessages.
         */
        fun bind(label: String) {
            textTimeHeader.text = label
        }
    }

    /**
     * DiffUtil 回调
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<ChatMessageItem>() {
        /**
         * Headers are identified by their label, so two headers with the same text count as the
         * same item, and a header with a new label counts as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: ChatMessageItem, newItem: ChatMessageItem): Boolean {
            return when {
                oldItem is ChatMessageItem.TimeHeader && newItem is ChatMessageItem.TimeHeader ->
                    oldItem.label == newItem.label
                // Messages are matched by messageId, so a status change keeps the same row and is
                // handled as a change to its contents.
                oldItem is ChatMessageItem.MessageItem && newItem is ChatMessageItem.MessageItem ->
                    oldItem.message.messageId == newItem.message.messageId
                else -> false
            }
        }

        /**
         * Only reached for pairs that areItemsTheSame accepted.
         */
        override fun areContentsTheSame(oldItem: ChatMessageItem, newItem: ChatMessageItem): Boolean {
            return when {
                oldItem is ChatMessageItem.TimeHeader && newItem is ChatMessageItem.TimeHeader ->
                    oldItem.label == newItem.label
                // Relies on ChatMessage's equals, so any field it compares, such as status,
                // triggers a rebind.
                oldItem is ChatMessageItem.MessageItem && newItem is ChatMessageItem.MessageItem ->
                    oldItem.message == newItem.message
                else -> false
            }
        }
    }

    /**
     * The view types only need to be distinct; they are never stored or compared outside this
     * adapter.
     */
    companion object {
        private const val VIEW_TYPE_SENT = 0
        private const val VIEW_TYPE_RECEIVED = 1
        private const val VIEW_TYPE_TIME_HEADER = 2
        /**
         * 5 × 60 × 1000 = 300000 ms, compared against gaps between consecutive messages in
         * milliseconds.
         */
        private const val TIME_GAP_MS = 5 * 60 * 1000L // 5 分钟
    }
}
