/*
 * Calling an instance sets the view model's comment-loading state to true.
 */
package com.veltatia.home.viewmodel

/**
 * 评论加载开始回调
 * 将评论加载状态置为加载中
 */
class CommentsLoading(
    private val viewModel: PostDetailViewModel
) {
    operator fun invoke() {
        viewModel._commentLoading.value = true
    }
}
