/*
 * Marks the current post as liked, using the like count from the response when it has one.
 */
package com.veltatia.home.viewmodel

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.LikeResponse

/**
 * 帖子点赞成功回调
 * 更新点赞数和点赞状态
 */
internal class PostLikeUpdate(
    private val viewModel: PostDetailViewModel,
    private val response: BaseResponse<LikeResponse>
) {
    operator fun invoke() {
        // Returns early, ignoring the response, when no post is loaded.
        val currentPost = viewModel._post.value ?: return
        // Without a count in the response, the local count plus one is used, so 7 becomes 8.
        val newLikeCount = response.data?.likeCount
            ?: (currentPost.likeCount + 1)
        // Null tag and image lists become empty lists in the copy.
        viewModel._post.value = currentPost.copy(
            liked = true,
            likeCount = newLikeCount,
            tagList = currentPost.tagList.orEmpty(),
            imageUrlList = currentPost.imageUrlList.orEmpty()
        )
    }
}
