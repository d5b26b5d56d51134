/*
 * Resets commentLikeActionInProgress to false on the view model and changes nothing else.
 */
package com.veltatia.home.viewmodel

internal suspend fun PostDetailViewModel.unlikeCommentClearFlag() {
    commentLikeActionInProgress = false
}
