/*
 * Binds FollowItem rows into item_follow_user views through BaseAdapter, filling the nickname, the
 * avatar and a follow-button label taken from the two follow flags. Button clicks go to the
 * optional onFollowBtnClick callback, which the owning screen assigns.
 */
package com.veltatia.me.adapter

import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.me.R
import com.veltatia.me.databinding.ItemFollowUserBinding
import com.veltatia.me.entity.FollowItem

class FollowListAdapter(items: List<FollowItem>) :
    BaseAdapter<FollowItem, ItemFollowUserBinding>(items, R.layout.item_follow_user) {

    /**
     * The callback is read only when the button is clicked, so it can be set after rows are bound;
     * while it is null, clicks do nothing.
     */
    var onFollowBtnClick: ((FollowItem) -> Unit)? = null

    override fun bindItem(binding: ItemFollowUserBinding, item: FollowItem) {
        binding.tvNickname.text = item.nickname
        
        // Null or blank URLs show the default head, so a recycled row drops the previous avatar.
        if (!item.avatarUrl.isNullOrBlank()) {
            binding.ivAvatar.load(
                CoilHelper.resolveImageUrl(item.avatarUrl)
            )
        } else {
            binding.ivAvatar.load(R.drawable.img_default_head)
        }
        
        // 设置关注按钮状态
        binding.tvFollowBtn.text = when {
            item.isFollowing && item.isFollowed -> "互相关注"
            item.isFollowing && !item.isFollowed -> "已关注"
            !item.isFollowing && item.isFollowed -> "回关"
            else -> "关注"
        }
    }

    override fun bindAfterExecute(binding: ItemFollowUserBinding, item: FollowItem) {
        super.bindAfterExecute(binding, item)
        binding.tvFollowBtn.setOnClickListener {
            onFollowBtnClick?.invoke(item)
        }
    }
}
