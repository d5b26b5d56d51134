/*
 * Invokes onError if it is non-null, the same as unlikeCommentOnError2.
 */
package com.veltatia.home.viewmodel

internal suspend fun unlikeCommentOnError3(onError: (() -> Unit)?) {
    onError?.invoke()
}
