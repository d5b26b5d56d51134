package com.veltatia.home.viewmodel

internal fun PostDetailViewModel.endFollowAction() {
    // Only clears the flag; the post's followed stays as it is.
    followActionInProgress = false
}
