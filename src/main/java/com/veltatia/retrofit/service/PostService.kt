/*
 * Retrofit interface for posts, comments, likes, favourites and browsing history. Each suspend
 * method returns the BaseResponse body, whose success flag and message tell the caller whether the
 * server did the work. Paths have no leading slash, so Retrofit resolves them under the base URL's
 * path. Lists come back as PostPageResponse, PagedResult or CommentPageResponse pages.
 */
package com.veltatia.retrofit.service

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.CommentPageResponse
import com.veltatia.retrofit.service.bean.CommentResponse
import com.veltatia.retrofit.service.bean.CreateCommentRequest
import com.veltatia.retrofit.service.bean.CreatePostRequest
import com.veltatia.retrofit.service.bean.HotTagBean
import com.veltatia.retrofit.service.bean.PagedResult
import com.veltatia.retrofit.service.bean.PostPageResponse
import com.veltatia.retrofit.service.bean.PostResponse
import com.veltatia.retrofit.service.bean.UpdateCommentRequest

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 帖子服务接口
 *
 * Pages are zero-based. A null filter is left out of the query, so it matches everything.
 */
interface PostService {

    // ─── 列表 ──────────────────────────────────────────────────────
    @GET("api/v1/posts")
    suspend fun getPostList(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("faction") faction: String?,
        @Query("region") region: String?,
        @Query("server") server: String?,
        @Query("bodyType") bodyType: String?,
        @Query("gameplay") gameplay: String?,
        @Query("tag") tag: String?,
        @Query("sortBy") sortBy: String,
        @Query("sortDirection") sortDirection: String
    ): BaseResponse<PostPageResponse>

    /** Matches the keyword in title, content and tags. */
    @GET("api/v1/posts/search")
    suspend fun searchPosts(
        @Query("keyword") keyword: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("faction") factionTag: String?,
        @Query("region") regionTag: String?,
        @Query("server") serverTag: String?,
        @Query("bodyType") bodyTypeTag: String?,
        @Query("gameplay") gameplay: String?
    ): BaseResponse<PostPageResponse>

    /**
     * Takes sort and order, not the sortBy and sortDirection names used by getPostList.
     */
    @GET("api/v1/posts/by-tag")
    suspend fun getPostsByTag(
        @Query("tagName") tagName: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String,
        @Query("order") order: String
    ): BaseResponse<PostPageResponse>

    /**
     * Not paged: the whole hot tag list comes back at once.
     */
    @GET("api/v1/posts/hot-tags")
    suspend fun getHotTags(): BaseResponse<List<HotTagBean>>

    /**
     * One user's posts filtered by status, returned as PagedResult pages rather than the feed's
     * PostPageResponse.
     */
    @GET("api/v1/users/{userId}/posts")
    suspend fun getUserPosts(
        @Path("userId") userId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("status") status: Int
    ): BaseResponse<PagedResult<PostResponse>>

    /**
     * Any user's favourites, chosen by id.
     */
    @GET("api/v1/users/{userId}/favorites")
    suspend fun getUserFavoritesByUserId(
        @Path("userId") userId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): BaseResponse<PagedResult<PostResponse>>

    /** The current user's favourites. */
    @GET("api/v1/users/me/favorites")
    suspend fun getUserFavorites(
        @Query("page") page: Int,
        @Query("size") size: Int
    ): BaseResponse<PagedResult<PostResponse>>

    /**
     * The signed-in user's history, paged like favourites.
     */
    @GET("api/v1/users/me/history")
    suspend fun getBrowsingHistory(
        @Query("page") page: Int,
        @Query("size") size: Int
    ): BaseResponse<PagedResult<PostResponse>>

    /**
     * Removes the whole history in one call; the answer carries no data.
     */
    @DELETE("api/v1/users/me/history")
    suspend fun clearBrowsingHistory(): BaseResponse<Unit>

    // ─── 帖子 ──────────────────────────────────────────────────────
    @POST("api/v1/posts")
    suspend fun createPost(@Body request: CreatePostRequest): BaseResponse<PostResponse>

    /** Counts a view and records it in the reader's browsing history. */
    @GET("api/v1/posts/{postId}")
    suspend fun getPostDetail(@Path("postId") postId: String): BaseResponse<PostResponse>

    /**
     * Answers with no data, only the success flag and message.
     */
    @DELETE("api/v1/posts/{postId}")
    suspend fun deletePost(@Path("postId") postId: String): BaseResponse<Unit>

    /** Like and unlike answer with the whole post as it now stands. */
    @POST("api/v1/posts/{postId}/like")
    suspend fun likePost(@Path("postId") postId: String): BaseResponse<PostResponse>

    /**
     * POST on a path adds and DELETE on the same path removes; the favourite and comment-like
     * pairs follow the same pattern.
     */
    @DELETE("api/v1/posts/{postId}/like")
    suspend fun unlikePost(@Path("postId") postId: String): BaseResponse<PostResponse>

    /**
     * Returns no data, only the flag and message.
     */
    @POST("api/v1/posts/{postId}/favorite")
    suspend fun favoritePost(@Path("postId") postId: String): BaseResponse<Unit>

    @DELETE("api/v1/posts/{postId}/favorite")
    suspend fun unfavoritePost(@Path("postId") postId: String): BaseResponse<Unit>

    // ─── 评论 ──────────────────────────────────────────────────────
    /** Root comments, oldest first, each with its replies. */
    @GET("api/v1/posts/{postId}/comments")
    suspend fun getComments(@Path("postId") postId: String): BaseResponse<CommentPageResponse>

    /**
     * Replies to one comment, in the same page type as getComments.
     */
    @GET("api/v1/comments/{commentId}/replies")
    suspend fun getCommentReplies(@Path("commentId") commentId: String): BaseResponse<CommentPageResponse>

    /**
     * Sends the new comment as the request body; the created comment comes back.
     */
    @POST("api/v1/posts/{postId}/comments")
    suspend fun createComment(
        @Path("postId") postId: String,
        @Body request: CreateCommentRequest
    ): BaseResponse<CommentResponse>

    /**
     * Sends the edit as the request body and returns the comment as saved.
     */
    @PUT("api/v1/comments/{commentId}")
    suspend fun updateComment(
        @Path("commentId") commentId: String,
        @Body request: UpdateCommentRequest
    ): BaseResponse<CommentResponse>

    /**
     * Deleting returns no data.
     */
    @DELETE("api/v1/comments/{commentId}")
    suspend fun deleteComment(@Path("commentId") commentId: String): BaseResponse<Unit>

    /**
     * Comment likes return no data, unlike post likes.
     */
    @POST("api/v1/comments/{commentId}/like")
    suspend fun likeComment(@Path("commentId") commentId: String): BaseResponse<Unit>

    @DELETE("api/v1/comments/{commentId}/like")
    suspend fun unlikeComment(@Path("commentId") commentId: String): BaseResponse<Unit>
}
