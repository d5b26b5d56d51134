/*
 * Replaces the comment list with one where the comment matching commentId is marked unliked; a
 * null list is left as is.
 */
package com.veltatia.home.viewmodel

internal suspend fun PostDetailViewModel.unlikeCommentUpdateComments(commentId: Long) {
    val currentComments = _comments.value ?: return
    _comments.value = currentComments.map { comment ->
        if (comment.id == commentId) {
            comment.copy(
                likeCount = (comment.likeCount - 1).coerceAtLeast(0),
                liked = false,
                replies = comment.replies ?: emptyList()
            )
        } else comment
    }
}
