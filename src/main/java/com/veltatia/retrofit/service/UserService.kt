package com.veltatia.retrofit.service

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.ChangePasswordRequest
import com.veltatia.retrofit.service.bean.PagedResult
import com.veltatia.retrofit.service.bean.PrivacySettingsResponse
import com.veltatia.retrofit.service.bean.UpdatePrivacySettingsRequest
import com.veltatia.retrofit.service.bean.UpdateUserInfoRequest
import com.veltatia.retrofit.service.bean.UserInfoResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 用户服务接口
 *
 * In UserInfoResponse, isFollowing means the current user follows that user and isFollowed that
 * the user follows the current user. Pages are zero-based.
 */
interface UserService {

    // ─── 用户 ──────────────────────────────────────────────────────
    @GET("api/v1/users/{userId}")
    suspend fun getUserInfo(@Path("userId") userId: String): BaseResponse<UserInfoResponse>

    /** Matches nicknames and usernames containing the keyword, or the exact id. */
    @GET("api/v1/users/search")
    suspend fun searchUsers(
        @Query("keyword") keyword: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): BaseResponse<PagedResult<UserInfoResponse>>

    // ─── 关注 ──────────────────────────────────────────────────────
    /** True when the current user follows the given user. */
    @GET("api/v1/users/{userId}/following-status")
    suspend fun checkFollowingStatus(@Path("userId") userId: String): BaseResponse<Boolean>

    @POST("api/v1/users/{userId}/follow")
    suspend fun followUser(@Path("userId") userId: String): BaseResponse<Unit>

    @DELETE("api/v1/users/{userId}/follow")
    suspend fun unfollowUser(@Path("userId") userId: String): BaseResponse<Unit>

    @GET("api/v1/users/{userId}/followers")
    suspend fun getFollowersList(
        @Path("userId") userId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): BaseResponse<PagedResult<UserInfoResponse>>

    @GET("api/v1/users/{userId}/following")
    suspend fun getFollowingList(
        @Path("userId") userId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): BaseResponse<PagedResult<UserInfoResponse>>

    // ─── 当前用户 ──────────────────────────────────────────────────
    /** Fields left null are kept as they are. */
    @PUT("api/v1/users/me")
    suspend fun updateUserInfo(@Body request: UpdateUserInfoRequest): BaseResponse<UserInfoResponse>

    @PUT("api/v1/users/me/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): BaseResponse<Unit>

    @DELETE("api/v1/users/me")
    suspend fun deleteAccount(): BaseResponse<Unit>

    @GET("api/v1/users/me/privacy")
    suspend fun getPrivacySettings(): BaseResponse<PrivacySettingsResponse>

    /** Only the visibility that is set (1 visible, 0 hidden) changes. */
    @PUT("api/v1/users/me/privacy")
    suspend fun updatePrivacySettings(@Body request: UpdatePrivacySettingsRequest): BaseResponse<PrivacySettingsResponse>
}
