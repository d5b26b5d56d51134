/*
 * Invokes the optional onError callback; when it is null, nothing happens.
 */
package com.veltatia.home.viewmodel

internal suspend fun unfollowAuthorOnError3(onError: (() -> Unit)?) {
    onError?.invoke()
}
