/*
 * Converts a backend time string into epoch milliseconds, returning 0 when it cannot be parsed.
 */
package com.veltatia.retrofit.service.bean

import java.text.SimpleDateFormat
import java.util.Locale

// 后端返回的时间数据转时间戳
fun parseIso8601ToMillis(time: String): Long {
    // The pattern has no zone field, so the time is read in the device's default time zone.
    val format = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss",
        Locale.getDefault()
    )
    return try {
        val date = format.parse(time)
        date?.time?:0L
    } catch (e: Exception) {
        // Any parse failure gives 0L instead of throwing.
        0L
    }
}
