/*
 * Sets followActionInProgress on the view model back to false and changes nothing else.
 */
package com.veltatia.home.viewmodel

internal suspend fun PostDetailViewModel.unfollowAuthorClearFlag() {
    followActionInProgress = false
}
