/*
 * Marks the comment with the given id as liked and raises its like count by one.
 */
package com.veltatia.home.viewmodel

/**
 * 评论点赞成功回调
 * 更新评论列表中的点赞状态和数量
 */
internal class CommentLikeUpdate(
    private val viewModel: PostDetailViewModel,
    private val commentId: Long
) {
    operator fun invoke() {
        // A null list is left unchanged; otherwise the rebuilt list is assigned back to the same
        // value.
        viewModel._comments.value?.map { comment ->
            if (comment.id == commentId) {
                // A like count of 4 becomes 5, and null replies become an empty list.
                comment.copy(
                    liked = true,
                    likeCount = comment.likeCount + 1,
                    replies = comment.replies.orEmpty()
                )
            } else {
                comment
            }
        }?.let { updatedComments ->
            viewModel._comments.value = updatedComments
        }
    }
}
