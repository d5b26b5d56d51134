package com.veltatia.home.viewmodel

internal fun PostDetailViewModel.markFollowed() {
    val post = _post.value ?: return
    // Sets followed and replaces null tag or image lists with empty ones.
    _post.value = post.copy(
        followed = true,
        tagList = post.tagList ?: emptyList(),
        imageUrlList = post.imageUrlList ?: emptyList()
    )
}
