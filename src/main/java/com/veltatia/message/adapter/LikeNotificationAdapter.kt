/*
 * Binds like and favourite notifications: the sender and avatar, an action line chosen by type,
 * the target's title and the time.
 */
package com.veltatia.message.adapter

import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.message.R
import com.veltatia.message.databinding.ItemLikeNotificationBinding
import com.veltatia.message.entity.LikeNotificationItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 赞和收藏通知列表适配器
 */
class LikeNotificationAdapter(items: MutableList<LikeNotificationItem>) :
    BaseAdapter<LikeNotificationItem, ItemLikeNotificationBinding>(items, R.layout.item_like_notification) {

    /**
     * One formatter per adapter, in the device locale; timestamps are read as epoch milliseconds.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun bindItem(binding: ItemLikeNotificationBinding, item: LikeNotificationItem) {
        binding.tvNickname.text = item.fromNickname
        binding.ivAvatar.load(CoilHelper.resolveImageUrl(item.fromAvatarUrl)) {
            placeholder(R.drawable.img_default_head)
            error(R.drawable.img_default_head)
        }
        // comment_like and favorite have their own text; any other type reads as a like on the
        // post.
        binding.tvAction.text = when (item.type) {
            "comment_like" -> "赞了你的评论"
            "favorite" -> "收藏了你的帖子"
            else -> "赞了你的帖子"
        }
        binding.tvTitle.text = item.targetTitle
        binding.tvTime.text = timeFormat.format(Date(item.timestamp))
    }
}
