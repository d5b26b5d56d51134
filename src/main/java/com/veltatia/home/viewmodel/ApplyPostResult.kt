/*
 * Ends post loading; on success stores the returned post, otherwise only sets the error to the
 * server's message.
 */
package com.veltatia.home.viewmodel

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.PostResponse

internal fun PostDetailViewModel.applyPostResult(response: BaseResponse<PostResponse>) {
    _isLoading.value = false
    if (response.isSuccess) {
        _post.value = response.data
    } else {
        _error.value = response.message
    }
}
