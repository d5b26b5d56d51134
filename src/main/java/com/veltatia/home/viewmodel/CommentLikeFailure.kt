/*
 * Calling an instance runs the optional error callback; a null callback does nothing.
 */
package com.veltatia.home.viewmodel

/**
 * 评论点赞失败回调
 * 通知上层点赞失败
 */
internal class CommentLikeFailure(
    private val onError: (() -> Unit)?
) {
    operator fun invoke() {
        onError?.invoke()
    }
}
