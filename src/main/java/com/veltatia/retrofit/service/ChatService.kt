/*
 * Declares Retrofit suspend endpoints for chat: listing conversations and their messages, sending
 * into a conversation or directly to a user, marking read, counting unread, recalling a message
 * and creating a conversation. Each call returns the server's BaseResponse wrapper around its
 * typed payload. Conversation and message ids go in the URL path, while paging and the
 * direct-message receiver go in query parameters. The paged calls request page 0 with 20 items by
 * default.
 */
package com.veltatia.retrofit.service

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.ChatConversationResponse
import com.veltatia.retrofit.service.bean.ChatMessagePageResponse
import com.veltatia.retrofit.service.bean.ChatMessageResponse
import com.veltatia.retrofit.service.bean.CreateConversationRequest
import com.veltatia.retrofit.service.bean.HttpSendRequest
import com.veltatia.retrofit.service.bean.PagedResult
import com.veltatia.retrofit.service.bean.UnreadCountResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatService {

    // ─── 会话 ──────────────────────────────────────────────────────
    @GET("api/v1/chat/conversations")
    suspend fun getConversations(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): BaseResponse<PagedResult<ChatConversationResponse>>

    /**
     * Pages through one conversation's messages, so with the defaults the second page is page=1 at
     * the same size.
     */
    @GET("api/v1/chat/conversations/{conversationId}/messages")
    suspend fun getMessages(
        @Path("conversationId") conversationId: Long,
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): BaseResponse<ChatMessagePageResponse>

    // ─── 消息发送 ──────────────────────────────────────────────────
    @POST("api/v1/chat/conversations/{conversationId}/messages")
    suspend fun sendMessage(
        @Path("conversationId") conversationId: Long,
        @Body request: HttpSendRequest
    ): BaseResponse<ChatMessageResponse>

    /**
     * Unlike sendMessage, this targets a user through the receiverId query parameter rather than
     * an existing conversation id in the path.
     */
    @POST("api/v1/chat/send")
    suspend fun sendDirectMessage(
        @Query("receiverId") receiverId: Long,
        @Body request: HttpSendRequest
    ): BaseResponse<ChatMessageResponse>

    // ─── 已读 ──────────────────────────────────────────────────────
    @PUT("api/v1/chat/conversations/{conversationId}/read")
    suspend fun markAsRead(
        @Path("conversationId") conversationId: Long
    ): BaseResponse<Unit>

    // ─── 未读数 ──────────────────────────────────────────────────
    @GET("api/v1/chat/unread")
    suspend fun getTotalUnreadCount(): BaseResponse<UnreadCountResponse>

    /**
     * Per-conversation counterpart of getTotalUnreadCount that reuses the same UnreadCountResponse
     * shape.
     */
    @GET("api/v1/chat/conversations/{conversationId}/unread")
    suspend fun getUnreadCount(
        @Path("conversationId") conversationId: Long
    ): BaseResponse<UnreadCountResponse>

    // ─── 消息撤回 ──────────────────────────────────────────────────
    @DELETE("api/v1/chat/messages/{messageId}")
    suspend fun recallMessage(
        @Path("messageId") messageId: Long
    ): BaseResponse<Unit>

    // ─── 创建会话 ──────────────────────────────────────────────────
    @POST("api/v1/chat/conversations")
    suspend fun createConversation(
        @Body request: CreateConversationRequest
    ): BaseResponse<ChatConversationResponse>
}
