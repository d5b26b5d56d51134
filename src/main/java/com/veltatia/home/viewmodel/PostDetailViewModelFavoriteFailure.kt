/*
 * Invokes the favorite failure callback when present; a null callback is skipped.
 */
package com.veltatia.home.viewmodel

internal fun reportFavoriteFailure(onError: (() -> Unit)?) {
    onError?.invoke()
}
