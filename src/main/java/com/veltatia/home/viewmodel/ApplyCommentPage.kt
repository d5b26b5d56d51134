/*
 * Applies a fetched comment page to view-model state: the comment spinner is always cleared, but
 * comments are replaced only on success with data.
 */
package com.veltatia.home.viewmodel

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.CommentPageResponse

// ========== 应用方法 ==========

internal fun PostDetailViewModel.applyCommentPage(response: BaseResponse<CommentPageResponse>) {
    _commentLoading.value = false
    val commentPage = response.data
    if (response.isSuccess && commentPage != null) {
        // Null replies become empty lists.
        val comments = commentPage.content.map { comment ->
            comment.copy(replies = comment.replies ?: emptyList())
        }
        _comments.value = comments
    }
}
