/*
 * Sends a comment's edited text to the post service and, on a successful response, applies the
 * change on the main thread through UpdateCommentApply. An unsuccessful response or a thrown
 * exception leaves the comment list as it was, and onSuccess is not called.
 */
package com.veltatia.home.viewmodel

import com.veltatia.retrofit.service.bean.UpdateCommentRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateCommentAction(
    private val content: String,
    private val model: PostDetailViewModel,
    private val commentId: Long,
    private val onSuccess: () -> Unit
) {
    suspend fun invoke() {
        try {
            val response = model.postService.updateComment(
                commentId.toString(),
                UpdateCommentRequest(content = content)
            )
            if (response.isSuccess) {
                // Only the state update and the callback switch to the main dispatcher; the
                // network call runs in the context that invoke was called from.
                withContext(Dispatchers.Main) {
                    UpdateCommentApply(
                        model = model,
                        onSuccess = onSuccess,
                        commentId = commentId,
                        response = response,
                        content = content
                    ).invoke()
                }
            }
        } catch (e: Exception) {
            // Keep current UI state when updating comments fails.
        }
    }
}
