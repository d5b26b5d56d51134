/*
 * Carries a single like count decoded from a response.
 */
package com.veltatia.retrofit.service.bean

data class LikeResponse(
    val likeCount: Int
)
