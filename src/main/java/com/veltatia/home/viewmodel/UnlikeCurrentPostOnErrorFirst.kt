/*
 * Runs the optional error callback, doing nothing when it is null.
 */
package com.veltatia.home.viewmodel

internal class UnlikeCurrentPostOnErrorFirst(
    private val onError: (() -> Unit)?
) {
    fun invoke() {
        onError?.invoke()
    }
}
