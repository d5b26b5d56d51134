/*
 * Sets favoriteActionInProgress to false; the post's favorite fields stay unchanged.
 */
package com.veltatia.home.viewmodel

internal fun PostDetailViewModel.endFavoriteAction() {
    favoriteActionInProgress = false
}
