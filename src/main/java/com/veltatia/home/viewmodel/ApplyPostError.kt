/*
 * Records a post-load failure: stops loading, sets the message, clears the post.
 */
package com.veltatia.home.viewmodel

internal fun PostDetailViewModel.applyPostError(e: Exception) {
    _isLoading.value = false
    _error.value = "加载失败: ${e.message}"
    _post.value = null
}
