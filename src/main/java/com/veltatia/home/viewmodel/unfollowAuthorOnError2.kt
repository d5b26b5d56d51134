/*
 * Calls onError if it is present; a null callback makes this a no-op.
 */
package com.veltatia.home.viewmodel

internal suspend fun unfollowAuthorOnError2(onError: (() -> Unit)?) {
    onError?.invoke()
}
