/*
 * Shows Post records in a RecyclerView through ListAdapter, which diffs each new list with
 * PostDiffCallback instead of redrawing every row. onCreateViewHolder inflates ItemPostBinding
 * into a PostViewHolder. On bind, the holder fills the author, faction, optional title, content,
 * first image with a +N counter, tags, counts and a relative time. The click callback given to the
 * constructor is attached to the whole row on every bind and receives that row's Post.
 */
package com.veltatia.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.database.model.Post
import com.veltatia.home.databinding.ItemPostBinding
import com.veltatia.utils.ext.clickExt

/**
 * 帖子列表适配器
 */
class PostListAdapter(
    private val onItemClick: (Post) -> Unit
) : ListAdapter<Post, PostListAdapter.PostViewHolder>(PostDiffCallback()) {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val binding = ItemPostBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return PostViewHolder(binding)
    }
    
    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, onItemClick)
    }
    
    class PostViewHolder(
        private val binding: ItemPostBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        
        /**
         * Each view whose visibility depends on the post is set in both branches. Holders are
         * recycled, so a view set in only one branch would keep the previous post's state.
         */
        fun bind(post: Post, onItemClick: (Post) -> Unit) = with(binding) {
            // 点击事件
            root.clickExt {
                onItemClick(post)
            }
            
            // 用户信息
            textAuthor.text = "用户 ${post.authorId.takeLast(4)}"
            textSect.text = post.gameSect
            
            // 标题
            if (!post.title.isNullOrEmpty()) {
                textTitle.text = post.title
                textTitle.visibility = View.VISIBLE
            } else {
                textTitle.visibility = View.GONE
            }
            
            // 内容
            textContent.text = post.content
            
            // 图片
            if (post.imageUrls.isNotEmpty()) {
                // Only the first URL is loaded and the rest are summed up as a count. For example,
                // three URLs show the first image and "+2".
                val imageUrl = post.imageUrls.first()
                val resolvedUrl = CoilHelper.resolveImageUrl(imageUrl)
                imagePost.load(resolvedUrl)
                imagePost.visibility = View.VISIBLE
                
                // 如果有多张图片，显示+N
                if (post.imageUrls.size > 1) {
                    textImageCount.text = "+${post.imageUrls.size - 1}"
                    textImageCount.visibility = View.VISIBLE
                } else {
                    textImageCount.visibility = View.GONE
                }
            } else {
                imagePost.visibility = View.GONE
                textImageCount.visibility = View.GONE
            }
            
            // 标签
            textBodyType.text = post.gameBodyType
            textPlayStyle.text = post.gamePlayStyle
            textRegionServer.text = "${post.gameRegion} · ${post.gameServer}"
            textLookingFor.text = "寻找: ${post.lookingFor}"
            
            // 交互数据
            textLikeCount.text = post.likeCount.toString()
            textCommentCount.text = post.commentCount.toString()
            textViewCount.text = post.viewCount.toString()
            
            // 时间
            textTime.text = getTimeAgo(post.createdAt)
            
            // 按钮点击事件
            buttonLike.clickExt {
            }
            
            buttonComment.clickExt {
            }
            
            buttonShare.clickExt {
            }
        }
        
        /**
         * Picks the largest unit the elapsed milliseconds reach and truncates with integer
         * division. A diff of 90 minutes gives "1小时前", 10 days gives "1周前" and 45 days gives
         * "1月前". A timestamp in the future makes diff negative, which falls into "刚刚".
         */
        private fun getTimeAgo(timestamp: Long): String {
            val now = System.currentTimeMillis()
            val diff = now - timestamp
            
            return when {
                diff < 60 * 1000 -> "刚刚"
                diff < 60 * 60 * 1000 -> "${diff / (60 * 1000)}分钟前"
                diff < 24 * 60 * 60 * 1000 -> "${diff / (60 * 60 * 1000)}小时前"
                diff < 7 * 24 * 60 * 60 * 1000 -> "${diff / (24 * 60 * 60 * 1000)}天前"
                // Only this bound and the month divisor use Long arithmetic. Thirty days is
                // 2,592,000,000 ms, which is above Int's maximum, while the 7-day bound of
                // 604,800,000 still fits in an Int.
                diff < 30 * 24 * 60 * 60 * 1000L -> "${diff / (7 * 24 * 60 * 60 * 1000)}周前"
                else -> "${diff / (30 * 24 * 60 * 60 * 1000L)}月前"
            }
        }
    }
    
    /**
     * Rows are matched by postId, and a matched row is rebound only when the new Post is not equal
     * to the old one by equals.
     */
    private class PostDiffCallback : DiffUtil.ItemCallback<Post>() {
        override fun areItemsTheSame(oldItem: Post, newItem: Post): Boolean {
            return oldItem.postId == newItem.postId
        }
        
        override fun areContentsTheSame(oldItem: Post, newItem: Post): Boolean {
            return oldItem == newItem
        }
    }
}
