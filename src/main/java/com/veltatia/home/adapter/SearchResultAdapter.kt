/*
 * Renders PostResponse search results as item_post_card rows through BaseAdapter. bindItem fills
 * the title, content, a faction badge showing the first character on a matching background, the
 * author name, a compact like count with liked state, and a cover image. bindAfterExecute makes
 * the whole card open PostDetailActivity with the post id as a string.
 */
package com.veltatia.home.adapter

import android.view.View
import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseAdapter
import com.veltatia.home.R
import com.veltatia.home.databinding.ItemPostCardBinding
import com.veltatia.home.page.PostDetailActivity
import com.veltatia.retrofit.service.bean.PostResponse

/**
 * 搜索结果 RecyclerView 适配器
 */
class SearchResultAdapter(items: List<PostResponse>) :
    BaseAdapter<PostResponse, ItemPostCardBinding>(items, R.layout.item_post_card) {

    override fun bindItem(binding: ItemPostCardBinding, item: PostResponse) {
        // 标题和描述
        binding.postTitle.text = item.title ?: ""
        binding.postDesc.text = item.content ?: ""

        // 门派图标 + 背景色
        val faction = item.faction ?: ""
        binding.sectIcon.text = faction.take(1)
        // Three faction names have their own backgrounds. Any other name, including the empty
        // fallback used for a null faction, gets the default background.
        val bgRes = when (faction) {
            "纯阳" -> R.drawable.sect_chunyang_background
            "天策" -> R.drawable.sect_tiance_background
            "万花" -> R.drawable.sect_wanhua_background
            else -> R.drawable.sect_default_background
        }
        binding.sectIcon.setBackgroundResource(bgRes)

        // 用户名
        binding.userName.text = item.author?.nickname ?: item.author?.username ?: ""

        // 点赞数
        binding.likeCount.text = formatCount(item.likeCount)
        binding.likeIcon.isSelected = item.liked

        // 封面图/视频标识
        val hasImage = !item.imageUrlList.isNullOrEmpty() || !item.coverImageUrl.isNullOrBlank()
        if (hasImage) {
            binding.imageContainer.visibility = View.VISIBLE
            binding.videoIndicator.visibility = View.GONE

            // ====== Coil 加载封面图 ======
            val coverImage = item.coverImageUrl?.takeIf { it.isNotBlank() } ?: item.imageUrlList?.firstOrNull()
            if (!coverImage.isNullOrBlank()) {
                binding.postImage.load(CoilHelper.resolveImageUrl(coverImage)) {
                    crossfade(true)
                }
            }
        } else {
            binding.imageContainer.visibility = View.GONE
        }
    }

    override fun bindAfterExecute(binding: ItemPostCardBinding, item: PostResponse) {
        binding.root.setOnClickListener {
            PostDetailActivity.start(binding.root.context, item.id.toString())
        }
    }

    /**
     * Truncates instead of rounding: 12,345 gives "1万", 1,500 gives "1k" and 999 stays "999".
     */
    private fun formatCount(count: Int): String {
        return when {
            count >= 10000 -> "${count / 10000}万"
            count >= 1000 -> "${count / 1000}k"
            else -> "$count"
        }
    }
}
