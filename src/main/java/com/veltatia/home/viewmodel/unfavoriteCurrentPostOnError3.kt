/*
 * Invokes onError when it is non-null and otherwise does nothing, same as
 * unfavoriteCurrentPostOnError2.
 */
package com.veltatia.home.viewmodel

internal suspend fun unfavoriteCurrentPostOnError3(onError: (() -> Unit)?) {
    onError?.invoke()
}
