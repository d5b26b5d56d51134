/*
 * Wraps one page of items with its page number, size, total and whether another page follows.
 */
package com.veltatia.retrofit.service.bean

data class PaginatedResponse<T>(
    val page: Int,
    val size: Int,
    val total: Int,
    val hasNext: Boolean,
    val items: List<T>
)
