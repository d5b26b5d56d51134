/*
 * Puts one string from the list into each item_simple_radius row's text view, using BaseAdapter's
 * bindItem hook with no other per-row logic.
 */
package com.veltatia.home.adapter

import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.home.R
import com.veltatia.home.databinding.ItemSimpleRadiusBinding

class RadiusItemAdapter(dataList: List<String>) : BaseAdapter<String, ItemSimpleRadiusBinding>(
    dataList,
    R.layout.item_simple_radius
) {

    override fun bindItem(
        binding: ItemSimpleRadiusBinding,
        item: String
    ) {
        binding.tv.text = item
    }

}
