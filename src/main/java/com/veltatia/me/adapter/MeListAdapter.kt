/*
 * Binds MeMessageItem rows into item_me_list views and picks an image-with-title layout or a
 * title-only layout by whether imgSrc is present.
 */
package com.veltatia.me.adapter

import android.view.View
import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.home.entity.MeMessageItem
import com.veltatia.me.R
import com.veltatia.me.databinding.ItemMeListBinding

class MeListAdapter(data: List<MeMessageItem>) : BaseAdapter<MeMessageItem, ItemMeListBinding>(
    data,
    R.layout.item_me_list
) {
    override fun bindItem(binding: ItemMeListBinding, item: MeMessageItem) {
        // Both text views always get the title, so switching layouts below needs only visibility
        // changes.
        binding.tv.text = item.title
        binding.tvWithoutIv.text = item.title

        if (item.imgSrc.isNullOrEmpty()) {
            // The image view is hidden rather than cleared, so an image left from a recycled row
            // stays loaded but is not shown.
            binding.iv.visibility = View.GONE
            binding.tv.visibility = View.GONE
            binding.tvWithoutIv.visibility = View.VISIBLE
        } else {
            binding.iv.load(
                CoilHelper.resolveImageUrl(item.imgSrc)
            )
            binding.iv.visibility = View.VISIBLE
            binding.tv.visibility = View.VISIBLE
            binding.tvWithoutIv.visibility = View.GONE
        }
    }

    override fun bindAfterExecute(binding: ItemMeListBinding, item: MeMessageItem) {
        super.bindAfterExecute(binding, item)
    }
}
