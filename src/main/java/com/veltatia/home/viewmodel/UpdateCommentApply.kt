/*
 * Replaces the edited comment in the view model's comment list after a successful update, then
 * calls onSuccess.
 */
package com.veltatia.home.viewmodel

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.CommentResponse

internal class UpdateCommentApply(
    private val model: PostDetailViewModel,
    private val onSuccess: () -> Unit,
    private val commentId: Long,
    private val response: BaseResponse<CommentResponse>,
    private val content: String
) {
    fun invoke() {
        // With no comment list loaded, this returns early and onSuccess is never called.
        val current = model._comments.value ?: return
        // Each comment whose id matches is replaced and every other comment is passed through as
        // the same object; either branch turns null replies into an empty list.
        model._comments.value = current.map { comment ->
            if (comment.id == commentId) {
                // Prefer the server's copy of the comment; fall back to patching the local one
                response.data?.let { updated ->
                    updated.copy(
                        replies = updated.replies ?: emptyList()
                    )
                } ?: comment.copy(
                    content = content,
                    replies = comment.replies ?: emptyList()
                )
            } else {
                comment
            }
        }
        onSuccess()
    }
}
