/*
 * Invokes the favorite error callback if one was given; null does nothing.
 */
package com.veltatia.home.viewmodel

internal fun reportFavoriteError(onError: (() -> Unit)?) {
    onError?.invoke()
}
