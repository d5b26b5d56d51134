/*
 * A callback that shows the post as not liked, passing the post's likeCount through unchanged.
 */
package com.veltatia.home.page

import com.veltatia.retrofit.service.bean.PostResponse

internal class PostLikeFalseAction(
    private val activity: PostDetailActivity,
    private val post: PostResponse
) : () -> Unit {
    override fun invoke() {
        activity.updateLikeState(false, post.likeCount)
    }
}
