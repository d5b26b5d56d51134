/*
 * Clears the view model's like-in-progress flag once an unlike attempt ends.
 */
package com.veltatia.home.viewmodel

internal class UnlikeCurrentPostFinish(
    private val model: PostDetailViewModel
) {
    fun invoke() {
        model.likeActionInProgress = false
    }
}
