/*
 * Passes one page of replies to the onLoaded callback, with each null nested reply list replaced
 * by an empty list.
 */
package com.veltatia.home.viewmodel

import com.veltatia.retrofit.service.bean.CommentPageResponse
import com.veltatia.retrofit.service.bean.CommentResponse

/**
 * 回复列表加载完成回调
 * 将分页后的回复数据转换后通过 lambda 回调传递给上层
 */
class CommentRepliesLoaded(
    private val onLoaded: (List<CommentResponse>) -> Unit,
    private val data: CommentPageResponse
) {
    operator fun invoke() {
        onLoaded(
            data.content.map { reply ->
                reply.copy(
                    replies = reply.replies.orEmpty()
                )
            }
        )
    }
}
