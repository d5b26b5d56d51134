/*
 * Calling an instance clears the view model's post-like in-progress flag.
 */
package com.veltatia.home.viewmodel

/**
 * 帖子点赞执行完毕回调
 * 重置帖子点赞进行中标记
 */
internal class PostLikeFinish(
    private val viewModel: PostDetailViewModel
) {
    operator fun invoke() {
        viewModel.likeActionInProgress = false
    }
}
