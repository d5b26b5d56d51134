package com.veltatia.retrofit.service

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.UploadFileItem
import com.veltatia.retrofit.service.bean.UploadImageResponse

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 图片上传服务接口
 *
 * 提供用户头像、帖子图片等文件上传功能
 */
interface ImageService {

    /**
     * 上传单个图片文件
     * POST /api/v1/upload
     *
     * @param file 文件部分
     * @param category 上传分类（general, avatars, posts）
     * @param description 描述（可选）
     * @return 上传响应
     */
    @Multipart
    @POST("api/v1/upload")
    suspend fun uploadFile(
        @Part file: MultipartBody.Part,
        @Query("category") category: String,
        @Query("description") description: String? = null
    ): BaseResponse<UploadImageResponse>

    /**
     * 上传帖子图片（快捷接口）
     * POST /api/v1/upload/post
     *
     * @param file 文件部分
     * @param description 描述（可选）
     * @return 上传响应
     */
    @Multipart
    @POST("api/v1/upload/post")
    suspend fun uploadPostImage(
        @Part file: MultipartBody.Part,
        @Query("description") description: String? = null
    ): BaseResponse<UploadImageResponse>

    /**
     * 批量上传图片文件
     * POST /api/v1/upload/batch
     *
     * @param files 文件部分列表
     * @param category 上传分类
     * @return 上传文件列表
     */
    @Multipart
    @POST("api/v1/upload/batch")
    suspend fun uploadMultipleImages(
        @Part files: List<MultipartBody.Part>,
        @Query("category") category: String
    ): BaseResponse<List<UploadFileItem>>

    /**
     * These are the values for the category query of uploadFile and uploadMultipleImages.
     * uploadPostImage takes no category because its own path covers posts. When description is
     * null, Retrofit drops it from the query.
     */
    companion object {
        const val CATEGORY_GENERAL = "general"
        const val CATEGORY_AVATARS = "avatars"
        const val CATEGORY_POSTS = "posts"
    }
}
