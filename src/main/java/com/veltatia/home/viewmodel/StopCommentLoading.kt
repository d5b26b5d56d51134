/*
 * Turns off the comment-loading flag without touching the comment list.
 */
package com.veltatia.home.viewmodel

internal fun PostDetailViewModel.stopCommentLoading() {
    _commentLoading.value = false
}
