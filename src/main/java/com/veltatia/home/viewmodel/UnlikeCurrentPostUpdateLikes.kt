/*
 * Marks the loaded post as unliked, taking the like count from the server response when it has
 * one.
 */
package com.veltatia.home.viewmodel

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.LikeResponse
import com.veltatia.retrofit.service.bean.PostResponse

internal class UnlikeCurrentPostUpdateLikes(
    private val model: PostDetailViewModel,
    private val response: BaseResponse<LikeResponse>
) {
    fun invoke() {
        // If no post is loaded, nothing changes.
        val current: PostResponse = model._post.value ?: return
        // Without a server count, the local count drops by one but never below zero, so 5 becomes
        // 4 and 0 stays 0.
        val newLikeCount = response.data?.likeCount ?: maxOf(0, current.likeCount - 1)
        model._post.value = current.copy(
            likeCount = newLikeCount,
            imageUrlList = current.imageUrlList ?: emptyList(),
            tagList = current.tagList ?: emptyList(),
            liked = false
        )
    }
}
