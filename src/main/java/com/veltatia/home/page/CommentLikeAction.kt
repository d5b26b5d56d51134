/*
 * Undoes a comment like in the adapter as a no-argument callback, setting the comment's like flag
 * to the inverse of newLiked.
 */
package com.veltatia.home.page

import com.veltatia.retrofit.service.bean.CommentResponse

internal class CommentLikeAction(
    private val activity: PostDetailActivity,
    private val comment: CommentResponse,
    private val newLiked: Boolean
) : () -> Unit {
    override fun invoke() {
        // 恢复原状态
        activity.commentAdapter.updateCommentLike(comment.id, !newLiked)
    }
}
