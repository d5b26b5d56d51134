/*
 * Clears the current post by setting the post value to null.
 */
package com.veltatia.home.viewmodel

internal fun PostDetailViewModel.clearCurrentPost() {
    _post.value = null
}
