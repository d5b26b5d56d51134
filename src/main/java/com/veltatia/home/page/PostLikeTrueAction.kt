/*
 * A callback that shows the post as liked, passing the post's likeCount through unchanged.
 */
package com.veltatia.home.page

import com.veltatia.retrofit.service.bean.PostResponse

internal class PostLikeTrueAction(
    private val activity: PostDetailActivity,
    private val post: PostResponse
) : () -> Unit {
    override fun invoke() {
        activity.updateLikeState(true, post.likeCount)
    }
}
