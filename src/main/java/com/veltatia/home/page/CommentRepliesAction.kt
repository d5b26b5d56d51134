/*
 * A callback that takes a list of replies and passes it to the adapter for the comment id it was
 * built with.
 */
package com.veltatia.home.page

import com.veltatia.retrofit.service.bean.CommentResponse

internal class CommentRepliesAction(
    private val activity: PostDetailActivity,
    private val commentId: Long
) : (List<CommentResponse>) -> Unit {
    override fun invoke(replies: List<CommentResponse>) {
        activity.commentAdapter.updateReplies(commentId, replies)
    }
}
