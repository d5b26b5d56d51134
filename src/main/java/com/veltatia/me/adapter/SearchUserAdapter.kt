/*
 * Binds user search results into item_search_user rows: a display name, the user id line, a
 * circle-cropped avatar and a follow-button label from isFollowing and isFollowed, using the same
 * mapping as the follow list. Follow-button clicks pass the bound item to the optional
 * onFollowBtnClick callback.
 */
package com.veltatia.me.adapter

import coil.load
import coil.transform.CircleCropTransformation
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.me.R
import com.veltatia.me.databinding.ItemSearchUserBinding
import com.veltatia.retrofit.service.bean.UserInfoResponse

class SearchUserAdapter(items: List<UserInfoResponse>) : 
    BaseAdapter<UserInfoResponse, ItemSearchUserBinding>(items, R.layout.item_search_user) {
    
    var onFollowBtnClick: ((UserInfoResponse) -> Unit)? = null
    
    override fun bindItem(binding: ItemSearchUserBinding, item: UserInfoResponse) {
        // 优先使用nickname，如果为空则使用username
        val displayName = item.nickname ?: item.username ?: ""
        // If both nickname and username are null, the label is an empty string.
        binding.tvNickname.text = displayName
        binding.tvUserId.text = "冰淇淋号：${item.id}"
        
        // 加载头像
        if (!item.avatarUrl.isNullOrBlank()) {
            binding.ivAvatar.load(
                CoilHelper.resolveImageUrl(item.avatarUrl)
            ) {
                // Only remote avatars are circle-cropped; the default head drawable below loads
                // without a transformation.
                transformations(CircleCropTransformation())
            }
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
    
    override fun bindAfterExecute(binding: ItemSearchUserBinding, item: UserInfoResponse) {
        super.bindAfterExecute(binding, item)
        // The listener captures this row's item and reads the callback at click time, so a later
        // assignment of onFollowBtnClick still takes effect.
        binding.tvFollowBtn.setOnClickListener {
            onFollowBtnClick?.invoke(item)
        }
    }
}
