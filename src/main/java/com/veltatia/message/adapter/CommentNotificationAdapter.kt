/*
 * Binds comment and reply notifications: the sender and avatar, an action line chosen by type, the
 * comment, the post title and the time.
 */
package com.veltatia.message.adapter

import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.message.R
import com.veltatia.message.databinding.ItemCommentNotificationBinding
import com.veltatia.message.entity.CommentNotificationItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 评论和@通知列表适配器
 */
class CommentNotificationAdapter(items: MutableList<CommentNotificationItem>) :
    BaseAdapter<CommentNotificationItem, ItemCommentNotificationBinding>(items, R.layout.item_comment_notification) {

    /**
     * One formatter per adapter, in the device locale.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun bindItem(binding: ItemCommentNotificationBinding, item: CommentNotificationItem) {
        binding.tvNickname.text = item.fromNickname
        binding.ivAvatar.load(CoilHelper.resolveImageUrl(item.fromAvatarUrl)) {
            placeholder(R.drawable.img_default_head)
            error(R.drawable.img_default_head)
        }
        // Only the type reply gets the reply text; any other value reads as a comment on the post.
        binding.tvAction.text = if (item.type == "reply") "回复了你的评论" else "评论了你的帖子"
        binding.tvContent.text = item.commentContent
        binding.tvTitle.text = item.postTitle
        // The timestamp is taken as epoch milliseconds.
        binding.tvTime.text = timeFormat.format(Date(item.timestamp))
    }
}
