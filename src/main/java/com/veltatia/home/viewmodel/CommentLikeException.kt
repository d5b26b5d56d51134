/*
 * Calling an instance runs the optional error callback; a null callback does nothing.
 */
package com.veltatia.home.viewmodel

/**
 * 评论点赞异常回调
 * 通知上层点赞异常
 */
class CommentLikeException(
    private val onError: (() -> Unit)?
) {
    operator fun invoke() {
        onError?.invoke()
    }
}
