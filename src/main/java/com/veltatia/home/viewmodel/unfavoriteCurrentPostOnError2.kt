/*
 * Runs the onError callback if one is given; a null callback does nothing.
 */
package com.veltatia.home.viewmodel

internal suspend fun unfavoriteCurrentPostOnError2(onError: (() -> Unit)?) {
    onError?.invoke()
}
