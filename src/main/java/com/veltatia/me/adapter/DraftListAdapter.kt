/*
 * Binds draft posts to cards through the shared base adapter, showing each draft's title and
 * content.
 */
package com.veltatia.me.adapter

import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.database.model.Post
import com.veltatia.me.R
import com.veltatia.me.databinding.ItemDraftCardBinding

/**
 * 草稿列表
 */
class DraftListAdapter(items: List<Post>) :
    BaseAdapter<Post, ItemDraftCardBinding>(items, R.layout.item_draft_card) {

    override fun bindItem(binding: ItemDraftCardBinding, item: Post) {
        // A null or blank title, including one of spaces only, shows the placeholder text.
        binding.tvTitle.text = item.title?.takeIf { it.isNotBlank() } ?: "无标题"
        binding.tvContent.text = item.content
    }
}
