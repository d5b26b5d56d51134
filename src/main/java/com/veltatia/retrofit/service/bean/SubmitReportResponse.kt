/*
 * Holds only a report id, kept as a single string field.
 */
package com.veltatia.retrofit.service.bean

data class SubmitReportResponse(
    val reportId: String
)
