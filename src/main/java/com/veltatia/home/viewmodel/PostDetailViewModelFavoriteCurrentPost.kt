/*
 * Marks the current post favorited and adds one to its favorite count. Does nothing when no post
 * is set.
 */
package com.veltatia.home.viewmodel

internal fun PostDetailViewModel.incrementFavorite() {
    val post = _post.value ?: return
    _post.value = post.copy(
        favorited = true,
        favoriteCount = post.favoriteCount + 1,
        tagList = post.tagList ?: emptyList(),
        imageUrlList = post.imageUrlList ?: emptyList()
    )
}
