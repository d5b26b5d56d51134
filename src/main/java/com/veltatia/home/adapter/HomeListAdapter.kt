/*
 * Binds each MessageItem into an item_home_list row through BaseAdapter's bindItem hook, and picks
 * one of two title layouts depending on whether the item carries an image. Both text views get the
 * title first, so visibility alone decides which layout shows. Images pass through
 * CoilHelper.resolveImageUrl before Coil loads them.
 */
package com.veltatia.home.adapter

import android.view.View
import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.home.R
import com.veltatia.home.databinding.ItemHomeListBinding
import com.veltatia.home.entity.MessageItem

class HomeListAdapter(items:List<MessageItem>) : BaseAdapter<MessageItem, ItemHomeListBinding>(
    items,
    R.layout.item_home_list
) {

    override fun bindItem(
        binding: ItemHomeListBinding,
        item: MessageItem
    ) {
        binding.tv.text = item.title
        binding.tvWithoutIv.text = item.title

        // Null and empty imgSrc both take the text-only branch. Each branch gives the two title
        // views opposite visibility, so only one title is visible at a time.
        if (item.imgSrc.isNullOrEmpty()) {
            // 如果没有图片，隐藏图片控件
            binding.iv.visibility = View.GONE
            binding.tv.visibility = View.GONE
            binding.tvWithoutIv.visibility = View.VISIBLE
        } else {
            // 有图片，显示图片
            val resolvedUrl = CoilHelper.resolveImageUrl(item.imgSrc)
            binding.iv.load(resolvedUrl)
            binding.iv.visibility = View.VISIBLE
            binding.tv.visibility = View.VISIBLE
            binding.tvWithoutIv.visibility = View.GONE
        }

    }

    override fun bindAfterExecute(binding: ItemHomeListBinding, item: MessageItem) {
        super.bindAfterExecute(binding, item)
    }

}
