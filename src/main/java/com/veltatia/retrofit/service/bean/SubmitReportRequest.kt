package com.veltatia.retrofit.service.bean

/**
 * 提交举报请求
 */
data class SubmitReportRequest(
    val targetType: String,
    val targetId: String,
    val reason: String,
    val description: String? = null,
    val evidenceUrls: List<String> = emptyList()
)
