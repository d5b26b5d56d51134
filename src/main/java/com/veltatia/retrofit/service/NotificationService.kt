package com.veltatia.retrofit.service

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.CommentNotificationPageResponse
import com.veltatia.retrofit.service.bean.FollowerPageResponse
import com.veltatia.retrofit.service.bean.InteractionPageResponse

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 通知服务接口
 *
 * 功能范围：
 * - 评论通知
 * - 关注通知（新增关注）
 * - 点赞收藏通知
 */
interface NotificationService {

    /**
     * 获取评论通知列表
     * GET /api/v1/notifications/comments
     *
     * @param page 页码（从0开始）
     * @param size 每页数量
     * @return 评论通知分页响应
     */
    @GET("api/v1/notifications/comments")
    suspend fun getComments(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): BaseResponse<CommentNotificationPageResponse>

    /**
     * 获取新增关注列表
     * GET /api/v1/notifications/followers
     *
     * @param page 页码（从0开始）
     * @param size 每页数量
     * @return 新增关注分页响应
     */
    @GET("api/v1/notifications/followers")
    suspend fun getFollowers(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): BaseResponse<FollowerPageResponse>

    /**
     * 获取点赞收藏列表
     * GET /api/v1/notifications/interactions
     *
     * @param page 页码（从0开始）
     * @param size 每页数量
     * @return 点赞收藏分页响应
     */
    @GET("api/v1/notifications/interactions")
    suspend fun getInteractions(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): BaseResponse<InteractionPageResponse>
}
