/*
 * Binds server posts to cards that show a title, a like count and an optional cover image loaded
 * by Coil.
 */
package com.veltatia.me.adapter

import android.view.View
import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.me.R
import com.veltatia.me.databinding.ItemMyPostCardBinding
import com.veltatia.retrofit.service.bean.PostResponse

/**
 * 帖子卡片（我的帖子、我的收藏、浏览记录和用户主页共用）
 */
class MyPostsAdapter(items: List<PostResponse>) :
    BaseAdapter<PostResponse, ItemMyPostCardBinding>(items, R.layout.item_my_post_card) {

    override fun bindItem(binding: ItemMyPostCardBinding, item: PostResponse) {
        // A post without a title shows its text instead.
        binding.tvTitle.text = item.title?.takeIf { it.isNotBlank() } ?: item.content
        binding.tvLikeCount.text = "♥ ${item.likeCount}"
        // A non-blank cover field wins, else the first image. A blank cover with images a and b
        // picks a. No cover and no images gives null, and the image view is hidden.
        val cover = item.coverImageUrl?.takeIf { it.isNotBlank() } ?: item.imageUrlList.firstOrNull()
        binding.ivCover.visibility = if (cover.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.ivCover.load(CoilHelper.resolveImageUrl(cover))
    }
}
