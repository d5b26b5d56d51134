/*
 * Calling an instance clears the view model's comment-like in-progress flag.
 */
package com.veltatia.home.viewmodel

/**
 * 评论点赞执行完毕回调
 * 重置评论点赞进行中标记
 */
class CommentLikeFinish(
    private val viewModel: PostDetailViewModel
) {
    operator fun invoke() {
        viewModel.commentLikeActionInProgress = false
    }
}
