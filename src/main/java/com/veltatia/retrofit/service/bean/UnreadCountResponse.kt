/*
 * Gson fills unreadCount from the JSON key "unreadCount" as an Int.
 */
package com.veltatia.retrofit.service.bean

import com.google.gson.annotations.SerializedName

data class UnreadCountResponse(
    @SerializedName("unreadCount")
    val unreadCount: Int
)
