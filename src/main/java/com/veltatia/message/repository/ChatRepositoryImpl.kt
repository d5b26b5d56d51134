/*
 * Bridges the remote chat service and the local conversation and message tables. Each public
 * method moves to the IO dispatcher, calls `chatService`, converts the response beans through the
 * private extension functions and writes the results through `conversationDao` or `messageDao`.
 * Network outcomes come back wrapped in `Result`. Listing methods fall back to locally stored rows
 * when the server reports failure or the call throws. Recall and mark-as-read change local rows
 * only after the server accepts the request, and every timestamp is stored in epoch seconds.
 */
package com.veltatia.message.repository

import android.util.Log
import com.veltatia.database.SessionManager
import com.veltatia.database.database.AppDatabase
import com.veltatia.database.model.ChatMessage
import com.veltatia.database.model.Conversation
import com.veltatia.database.repository.ChatRepository
import com.veltatia.database.repository.ConversationPageResult
import com.veltatia.database.repository.MessagePageResult
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.ChatService
import com.veltatia.retrofit.service.bean.ChatConversationResponse
import com.veltatia.retrofit.service.bean.ChatMessageResponse
import com.veltatia.retrofit.service.bean.CreateConversationRequest
import com.veltatia.retrofit.service.bean.HttpSendRequest
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 聊天相关数据仓库实现
 */
class ChatRepositoryImpl(
    private val database: AppDatabase
) : ChatRepository {
    
    companion object {
        private const val TAG = "ChatRepositoryImpl"
    }
    
    /**
     * Created once per repository instance and shared by every network method below.
     */
    private val chatService: ChatService = ServiceCreator.create(ChatService::class.java)
    private val conversationDao = database.conversationDao()
    private val messageDao = database.chatMessageDao()
    
    // ==================== 会话API ====================
    
    override suspend fun getOrCreateConversation(otherUserId: Long): Result<Conversation> = 
        withContext(Dispatchers.IO) {
            // Any exception thrown by the request, the conversion or the database write becomes
            // `Result.failure`. Only the exception message is logged.
            try {
                val request = CreateConversationRequest(otherUserId)
                val response = chatService.createConversation(request)
                val data = response.data
                // A call counts as successful only with the success flag and a non-null body. A
                // successful flag with a null body still fails, carrying `response.message`.
                if (response.isSuccess && data != null) {
                    val conversation = data.toConversation()
                    // Stored before returning, so later lookups through
                    // `getConversationByOtherUser` or `getConversationFromDb` find the row without
                    // another request.
                    saveConversationToDb(conversation)
                    return@withContext Result.success(conversation)
                } else {
                    return@withContext Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                Log.e(TAG, "创建会话失败: ${e.message}")
                return@withContext Result.failure(e)
            }
        }
    
    override suspend fun getConversations(page: Int, size: Int): Result<ConversationPageResult> = 
        withContext(Dispatchers.IO) {
            try {
                val response = chatService.getConversations(page, size)
                val data = response.data
                // Only page 0 is cached locally. Later pages are returned to the caller but never
                // written.
                if (response.isSuccess && data != null) {
                    val conversations = data.content.map { it.toConversation() }
                    // 第一页时保存到本地
                    if (page == 0) {
                        saveConversationsToDb(conversations)
                    }
                    return@withContext Result.success(ConversationPageResult(conversations, data.totalPages))
                } else {
                    // API失败时尝试返回本地数据
                    val localConversations = conversationDao.getAll()
                    // The fallback ignores `page` and `size`: it returns every local conversation
                    // and reports `totalPages` as 1. For example, a failed request for page 3
                    // still yields the full local list. An empty local table turns the result into
                    // a failure carrying the server message.
                    if (localConversations.isNotEmpty()) {
                        return@withContext Result.success(ConversationPageResult(localConversations, 1))
                    }
                    return@withContext Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取会话列表失败: ${e.message}")
                // 网络异常时尝试返回本地数据
                val localConversations = conversationDao.getAll()
                if (localConversations.isNotEmpty()) {
                    // Same fallback as the non-success branch, but the failure carries the caught
                    // exception instead.
                    return@withContext Result.success(ConversationPageResult(localConversations, 1))
                }
                return@withContext Result.failure(e)
            }
        }
    
    override suspend fun getConversationFromDb(conversationId: Long): Conversation? = 
        withContext(Dispatchers.IO) {
            // Returns null when no row has this ID.
            return@withContext conversationDao.getById(conversationId)
        }
    
    override suspend fun getAllConversationsFromDb(): List<Conversation> = 
        withContext(Dispatchers.IO) {
            return@withContext conversationDao.getAll()
        }
    
    override suspend fun getConversationByOtherUser(otherUserId: Long): Conversation? = 
        withContext(Dispatchers.IO) {
            return@withContext conversationDao.getByOtherUserId(otherUserId)
        }
    
    override suspend fun saveConversationsToDb(conversations: List<Conversation>) = 
        withContext(Dispatchers.IO) {
            conversationDao.insertAll(conversations)
        }
    
    private suspend fun saveConversationToDb(conversation: Conversation) = 
        withContext(Dispatchers.IO) {
            conversationDao.insert(conversation)
        }
    
    override suspend fun updateConversationLastMessage(
        conversationId: Long,
        messageId: Long,
        content: String,
        type: Int,
        time: Long
    ) = withContext(Dispatchers.IO) {
        // The same `time` value is passed for both of the DAO's trailing time arguments.
        // `updateConversationLastMessageIfNeeded` passes two different values there.
        conversationDao.updateLastMessage(conversationId, messageId, content, type, time, time)
    }
    
    override suspend fun clearConversationUnreadCount(conversationId: Long) = 
        withContext(Dispatchers.IO) {
            conversationDao.clearUnreadCount(conversationId)
        }
    
    override suspend fun incrementConversationUnreadCount(conversationId: Long) = 
        withContext(Dispatchers.IO) {
            conversationDao.incrementUnreadCount(conversationId)
        }
    
    override suspend fun getTotalUnreadCount(): Int = 
        withContext(Dispatchers.IO) {
            // The DAO result is nullable, and null is reported as 0.
            return@withContext conversationDao.getTotalUnreadCount() ?: 0
        }
    
    // ==================== 消息API ====================
    
    override suspend fun getMessages(conversationId: Long, page: Int, size: Int): Result<MessagePageResult> = 
        withContext(Dispatchers.IO) {
            try {
                val response = chatService.getMessages(conversationId, page, size)
                val data = response.data
                if (response.isSuccess && data != null) {
                    // Recall status is repaired only on page 0, the only page that gets cached.
                    val messages = data.content.map { it.toChatMessage() }
                    // 第一页时保存到本地，同时检查哪些消息已被撤回
                    if (page == 0) {
                        // 获取本地已标记为撤回的消息ID，保留其撤回状态
                        val recalledIds = messageDao.getRecalledMessageIds(conversationId)
                        // Keeps the local recall state over what the server sent. For example, if
                        // local recalled IDs are {7} and the server returns message 7 with status
                        // 1, it is stored and returned with status 0. Status 0 is the recalled
                        // marker that `toConversation` also checks.
                        val messagesWithRecalled = if (recalledIds.isNotEmpty()) {
                            messages.map { msg ->
                                if (msg.messageId in recalledIds) {
                                    msg.copy(status = 0)
                                } else {
                                    msg
                                }
                            }
                        } else {
                            messages
                        }
                        saveMessagesToDb(messagesWithRecalled)
                        return@withContext Result.success(MessagePageResult(messagesWithRecalled, data.totalPages))
                    }
                    return@withContext Result.success(MessagePageResult(messages, data.totalPages))
                } else {
                    // API失败时尝试返回本地数据
                    val localMessages = getMessagesFromDb(conversationId, size, page * size)
                    if (localMessages.isNotEmpty()) {
                        return@withContext Result.success(MessagePageResult(localMessages, 1))
                    }
                    return@withContext Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取消息失败: ${e.message}")
                // 网络异常时尝试返回本地数据
                val localMessages = getMessagesFromDb(conversationId, size, page * size)
                if (localMessages.isNotEmpty()) {
                    return@withContext Result.success(MessagePageResult(localMessages, 1))
                }
                return@withContext Result.failure(e)
            }
        }
    
    override suspend fun getMessagesFromDb(conversationId: Long, limit: Int, offset: Int): List<ChatMessage> = 
        withContext(Dispatchers.IO) {
            // Ordering and limit are decided by the DAO query.
            return@withContext messageDao.getByConversation(conversationId, limit, offset)
        }
    
    override suspend fun saveMessagesToDb(messages: List<ChatMessage>) = 
        withContext(Dispatchers.IO) {
            messageDao.insertAll(messages)
        }
    
    override suspend fun sendMessageViaHttp(conversationId: Long, content: String, type: Int): Result<ChatMessage> = 
        withContext(Dispatchers.IO) {
            try {
                val request = HttpSendRequest(content, type)
                val response = chatService.sendMessage(conversationId, request)
                val data = response.data
                if (response.isSuccess && data != null) {
                    val message = data.toChatMessage()
                    // The message row is written first and the conversation summary second, using
                    // the message's `createdAt` as its time.
                    saveMessagesToDb(listOf(message))
                    // 更新会话最后消息
                    updateConversationLastMessage(
                        conversationId,
                        message.messageId,
                        message.content,
                        message.type,
                        message.createdAt
                    )
                    return@withContext Result.success(message)
                } else {
                    return@withContext Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                Log.e(TAG, "发送消息失败: ${e.message}")
                return@withContext Result.failure(e)
            }
        }
    
    /**
     * Addresses the receiver rather than a conversation ID. Unlike `sendMessageViaHttp`, it stores
     * only the message and leaves the conversation summary untouched.
     */
    override suspend fun sendDirectMessage(receiverId: Long, content: String, type: Int): Result<ChatMessage> = 
        withContext(Dispatchers.IO) {
            try {
                val request = HttpSendRequest(content, type)
                val response = chatService.sendDirectMessage(receiverId, request)
                val data = response.data
                if (response.isSuccess && data != null) {
                    val message = data.toChatMessage()
                    saveMessagesToDb(listOf(message))
                    return@withContext Result.success(message)
                } else {
                    return@withContext Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                Log.e(TAG, "发送消息失败: ${e.message}")
                return@withContext Result.failure(e)
            }
        }
    
    override suspend fun recallMessage(messageId: Long): Result<Unit> = 
        withContext(Dispatchers.IO) {
            try {
                val response = chatService.recallMessage(messageId)
                if (response.isSuccess) {
                    // Order matters here. The local row must be marked recalled before the preview
                    // update reads the message back by ID.
                    markMessageAsRecalledInDb(messageId)
                    updateConversationLastMessageIfNeeded(messageId)
                    return@withContext Result.success(Unit)
                } else {
                    return@withContext Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                Log.e(TAG, "撤回消息失败: ${e.message}")
                return@withContext Result.failure(e)
            }
        }
    
    /**
     * Runs on the caller's context, which inside `recallMessage` is already IO. It returns
     * silently when the message or its conversation is not stored locally, or when the recalled
     * message is not the conversation's latest one.
     */
    private suspend fun updateConversationLastMessageIfNeeded(messageId: Long) {
        val msg = messageDao.getById(messageId) ?: return
        val conv = conversationDao.getById(msg.conversationId) ?: return
        if (conv.lastMessageId != messageId) return
        // A missing or non-numeric session user ID becomes 0. Then every recall is previewed as
        // the other party's, unless the sender ID is also 0.
        val myId = SessionManager.userId?.toLongOrNull() ?: 0L
        val preview = if (msg.senderId == myId) "你撤回了一条消息" else "对方撤回了一条消息"
        // Keeps the existing `lastMessageAt`, falling back to the message time. This way the
        // recall rewrites the preview text without moving the conversation's activity time.
        conversationDao.updateLastMessage(conv.conversationId, messageId, preview, msg.type, msg.createdAt, conv.lastMessageAt ?: msg.createdAt)
    }
    
    override suspend fun markMessageAsRecalledInDb(messageId: Long) = 
        withContext(Dispatchers.IO) {
            messageDao.markAsRecalled(messageId)
        }
    
    override suspend fun markAsRead(conversationId: Long): Result<Unit> = 
        withContext(Dispatchers.IO) {
            try {
                val response = chatService.markAsRead(conversationId)
                if (response.isSuccess) {
                    // The unread count is cleared locally only after the server accepts the read
                    // mark.
                    clearConversationUnreadCount(conversationId)
                    return@withContext Result.success(Unit)
                } else {
                    return@withContext Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                Log.e(TAG, "标记已读失败: ${e.message}")
                return@withContext Result.failure(e)
            }
        }
    
    // ==================== 数据转换 ====================
    
    private fun ChatConversationResponse.toConversation(): Conversation {
        // Uses the same fallback to 0 when there is no valid session user ID.
        val currentUserId = SessionManager.userId?.toLongOrNull() ?: 0L
        // The other party is whichever side is not the current user. For example, with user1=5,
        // user2=9 and current user 9, `otherId` is 5. With an unknown user (0), it is user1 unless
        // `user1Id` is 0.
        val otherId = if (user1Id == currentUserId) user2Id else user1Id
        // Profile fields are kept only when `otherUser` really is the computed other party.
        // Otherwise, name, nickname and avatar are null.
        val otherUserInfo = otherUser?.takeIf { it.id == otherId }
        val msg = lastMessage
        // Status 0 means recalled. The preview wording matches the one in
        // `updateConversationLastMessageIfNeeded`, and no last message gives null content.
        val lastContent = when {
            msg?.status == 0 && msg.senderId == currentUserId -> "你撤回了一条消息"
            msg?.status == 0 -> "对方撤回了一条消息"
            else -> msg?.content
        }
        // The last message fields are null when the response has no last message. A missing
        // creation time falls back to the current time in seconds.
        return Conversation(
            conversationId = id,
            user1Id = user1Id,
            user2Id = user2Id,
            otherUserId = otherId,
            otherUsername = otherUserInfo?.username,
            otherNickname = otherUserInfo?.nickname,
            otherAvatarUrl = otherUserInfo?.avatarUrl,
            lastMessageId = msg?.id,
            lastMessageContent = lastContent,
            lastMessageType = msg?.type,
            lastMessageTime = msg?.createdAt?.parseDateTime(),
            unreadCount = unreadCount,
            lastMessageAt = lastMessageAt?.parseDateTime(),
            createdAt = createdAt?.parseDateTime() ?: System.currentTimeMillis() / 1000
        )
    }
    
    private fun ChatMessageResponse.toChatMessage(): ChatMessage {
        // Sender profile fields are null when the response has no sender. A missing `createdAt`
        // becomes the current time in seconds.
        return ChatMessage(
            messageId = id,
            conversationId = conversationId,
            senderId = senderId,
            content = content,
            type = type,
            status = status,
            senderUsername = sender?.username,
            senderNickname = sender?.nickname,
            senderAvatarUrl = sender?.avatarUrl,
            createdAt = createdAt?.parseDateTime() ?: System.currentTimeMillis() / 1000
        )
    }
    
    private fun String.parseDateTime(): Long {
        return try {
            // Turns a space-separated date and time into the ISO form `LocalDateTime.parse`
            // expects. Every space is replaced, not just the first.
            val formatted = this.replace(" ", "T")
            // The time is read as UTC+8 and returned as epoch seconds.
            LocalDateTime.parse(formatted)
                .toEpochSecond(ZoneOffset.of("+8"))
        } catch (e: Exception) {
            // Unparseable text silently becomes the current time, so a bad timestamp looks like a
            // fresh one.
            System.currentTimeMillis() / 1000
        }
    }
}
