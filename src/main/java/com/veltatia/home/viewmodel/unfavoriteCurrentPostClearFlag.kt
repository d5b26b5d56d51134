/*
 * Sets favoriteActionInProgress to false on the view model; it suspends but calls nothing that
 * suspends.
 */
package com.veltatia.home.viewmodel

internal suspend fun PostDetailViewModel.unfavoriteCurrentPostClearFlag() {
    favoriteActionInProgress = false
}
