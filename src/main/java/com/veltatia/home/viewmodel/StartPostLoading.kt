/*
 * Begins a post load by turning loading on and clearing any earlier error.
 */
package com.veltatia.home.viewmodel

internal fun PostDetailViewModel.startPostLoading() {
    _isLoading.value = true
    _error.value = null
}
