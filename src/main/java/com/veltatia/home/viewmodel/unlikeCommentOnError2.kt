/*
 * Calls onError when one is supplied; a null callback does nothing.
 */
package com.veltatia.home.viewmodel

internal suspend fun unlikeCommentOnError2(onError: (() -> Unit)?) {
    onError?.invoke()
}
