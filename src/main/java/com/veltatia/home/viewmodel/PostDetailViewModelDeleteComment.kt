/*
 * Removes the comment with the given id from the comment list, then lowers the post's comment
 * count by one, never below zero. A count of 0 stays 0.
 */
package com.veltatia.home.viewmodel

import kotlin.math.max

internal fun PostDetailViewModel.removeComment(commentId: Long, onSuccess: () -> Unit) {
    _comments.value?.let { comments ->
        val updatedComments = comments.filterNot { it.id == commentId }
        _comments.value = updatedComments

        _post.value?.let { post ->
            val newCount = max(0, post.commentCount - 1)
            _post.value = post.copy(
                commentCount = newCount,
                tagList = post.tagList ?: emptyList(),
                imageUrlList = post.imageUrlList ?: emptyList()
            )

            // Runs only when both the comment list and the post are non-null.
            onSuccess()
        }
    }
}
