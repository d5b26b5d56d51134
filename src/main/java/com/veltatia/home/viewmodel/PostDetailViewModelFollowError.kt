/*
 * Calls the follow error callback if it is non-null; otherwise does nothing.
 */
package com.veltatia.home.viewmodel

internal fun reportFollowError(onError: (() -> Unit)?) {
    onError?.invoke()
}
