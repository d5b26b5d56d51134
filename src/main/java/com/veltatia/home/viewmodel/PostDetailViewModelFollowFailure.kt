/*
 * Calls the follow failure callback when given; a null callback is ignored.
 */
package com.veltatia.home.viewmodel

internal fun reportFollowFailure(onError: (() -> Unit)?) {
    onError?.invoke()
}
