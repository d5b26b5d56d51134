/*
 * Replaces the current post with a copy marked as not followed.
 */
package com.veltatia.home.viewmodel

internal suspend fun PostDetailViewModel.unfollowAuthorUpdatePost() {
    // With no loaded post, nothing is updated.
    val currentPost = _post.value ?: return
    _post.value =
        currentPost.copy(
            followed = false,
            imageUrlList = currentPost.imageUrlList ?: emptyList(),
            tagList = currentPost.tagList ?: emptyList()
        )
}
