/*
 * Retrofit suspend endpoints for user-to-user messaging keyed by a String userId: a conversation
 * list, one conversation's messages, sending, and marking a conversation read. Paging defaults
 * start at page 1 here, unlike ChatService, whose defaults start at 0.
 */
package com.veltatia.retrofit.service

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.ConversationResponse
import com.veltatia.retrofit.service.bean.MessageResponse
import com.veltatia.retrofit.service.bean.PaginatedResponse
import com.veltatia.retrofit.service.bean.SendMessageRequest

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageService {

    @GET("api/v1/messages/conversations")
    suspend fun getConversationList(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): BaseResponse<List<ConversationResponse>>

    @GET("api/v1/messages/conversations/{userId}")
    suspend fun getConversationMessages(
        @Path("userId") userId: String,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 50,
        @Query("before") before: Long? = null
    ): BaseResponse<PaginatedResponse<MessageResponse>>

    @POST("api/v1/messages")
    suspend fun sendMessage(
        @Body request: SendMessageRequest
    ): BaseResponse<MessageResponse>

    @PUT("api/v1/messages/conversations/{userId}/read")
    suspend fun markConversationAsRead(
        @Path("userId") userId: String
    ): BaseResponse<Unit>
}
