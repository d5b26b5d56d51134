/*
 * Gson-parsed response whose nullable data payload holds one user's record.
 */
package com.veltatia.retrofit.mine.bean

import com.google.gson.annotations.SerializedName
import com.veltatia.retrofit.BaseResponse

class UserResp:BaseResponse<UserResp.Data?>() {
    /**
     * Gson maps JSON key custId onto uId, and the other keys match the field names.
     */
    data class Data(
        @SerializedName("custId")
        val uId:String,
        @SerializedName("userName")
        val userName:String,
        @SerializedName("password")
        val password:String,
        @SerializedName("phone")
        val phone:String,
    )

}
