/*
 * Marks the loaded post as unfavorited and lowers its favorite count, clamped at zero. Nothing
 * happens when no post is loaded.
 */
package com.veltatia.home.viewmodel

internal fun PostDetailViewModel.decrementFavoriteCount() {
    val currentPost = _post.value ?: return
    // For example, 5 becomes 4 and 0 stays 0.
    val updatedFavoriteCount = maxOf(0, currentPost.favoriteCount - 1)
    val updatedPost = currentPost.copy(
        imageUrlList = currentPost.imageUrlList ?: emptyList(),
        tagList = currentPost.tagList ?: emptyList(),
        favorited = false,
        favoriteCount = updatedFavoriteCount
    )
    _post.value = updatedPost
}
