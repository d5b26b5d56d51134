/*
 * Invokes the caller's optional error callback; a null callback is skipped.
 */
package com.veltatia.home.viewmodel

internal class UnlikeCurrentPostOnErrorSecond(
    private val onError: (() -> Unit)?
) {
    fun invoke() {
        onError?.invoke()
    }
}
