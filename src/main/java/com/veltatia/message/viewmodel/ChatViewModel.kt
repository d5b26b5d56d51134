/*
 * Keeps the message list for one conversation by merging three sources into a single LiveData: the
 * local database cache, paged server history, and the STOMP push, ACK and recall streams. The four
 * collectors start in init and run for the ViewModel's whole life. They drop anything whose
 * conversationId differs from the current one, so initChat or initChatWithConversationId must run
 * before pushes for the chat are shown. Sending tries the WebSocket first and falls back to HTTP.
 * A WebSocket send adds a local entry with a negative id, and the matching push or ACK later
 * replaces it with the server copy. Every change copies the current list, edits the copy and
 * assigns it back, so observers always get a new list instance.
 */
package com.veltatia.message.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.database.model.ChatMessage
import com.veltatia.database.repository.ChatRepository
import com.veltatia.message.websocket.StompManager
import com.veltatia.retrofit.service.bean.ChatMessageResponse
import com.veltatia.retrofit.service.bean.WebSocketSendRequest
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.launch

class ChatViewModel(
    private val chatRepository: ChatRepository
) : BaseViewModel() {

    /**
     * Loads keep this list ordered oldest first, by createdAt and then messageId. Pushed and sent
     * messages are appended at the end, and older pages are inserted at the front.
     */
    private val _messages = MutableLiveData<List<ChatMessage>>()
    val messages: LiveData<List<ChatMessage>> = _messages

    private val _isSending = MutableLiveData(false)
    val isSending: LiveData<Boolean> = _isSending

    /**
     * Set to true after any send that does not throw, including an HTTP failure that adds a failed
     * entry. It is set back to false only when the send throws.
     */
    private val _messageSent = MutableLiveData(false)
    val messageSent: LiveData<Boolean> = _messageSent

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * Stays -1 until an init method sets it, so until then every push for a real conversation is
     * filtered out.
     */
    private var conversationId: Long = -1L
    /**
     * Zero-based index of the newest page loaded so far. hasMoreMessages is currentPage <
     * totalPages - 1, so with 3 pages it is true on page 0 and false once page 2 is loaded. With 0
     * pages, 0 < -1 is false.
     */
    private var currentPage = 0
    private var totalPages = 0

    /**
     * Every holder of getInstance shares this manager, and onCleared disconnects it.
     */
    private val stompManager = StompManager.getInstance()

    private val _wsConnected = MutableLiveData(false)
    val wsConnected: LiveData<Boolean> = _wsConnected

    private val _hasMoreMessages = MutableLiveData(false)
    val hasMoreMessages: LiveData<Boolean> = _hasMoreMessages

    companion object {
        /**
         * PAGE_SIZE sets the server page size; CACHE_LIMIT caps how many rows the local preload
         * reads.
         */
        private const val PAGE_SIZE = 20
        private const val CACHE_LIMIT = 100

        // 消息状态常量
        const val STATUS_SENT = 1
        const val STATUS_DELIVERED = 2
        const val STATUS_READ = 3
        /**
         * In this class, SENDING and FAILED are given only to locally built entries with negative
         * ids.
         */
        const val STATUS_SENDING = 4
        const val STATUS_FAILED = -1
        const val STATUS_RECALLED = 0
    }

    init {
        // 采集STOMP推送消息
        viewModelScope.launch {
            // Handles messages pushed by the server, both from the other user and echoes of this
            // user's own sends.
            stompManager.messageFlow.collect { response ->
                Log.d("ChatViewModel", "收到messageFlow: id=${response.id}, conversationId=${response.conversationId}, content=${response.content}, senderId=${response.senderId}")
                if (response.conversationId != conversationId) return@collect

                // 将STOMP消息追加到 _messages
                val currentList = _messages.value?.toMutableList() ?: mutableListOf()
                val stompMsg = response.toChatMessage()

                // 去重：如果已有相同 messageId 的消息存在，跳过
                if (currentList.any { it.messageId == stompMsg.messageId }) {
                    return@collect
                }

                // A server message replaces the first local entry with a negative id, the same
                // content and the same sender. Failed entries also have negative ids, so they can
                // be matched too. When the same text is sent twice, the older entry is replaced
                // first.
                val optIndex = currentList.indexOfFirst {
                    it.messageId < 0 && it.content == stompMsg.content && it.senderId == stompMsg.senderId
                }
                if (optIndex >= 0) {
                    currentList[optIndex] = stompMsg
                } else {
                    currentList.add(stompMsg)
                }
                // The list is shown before it is saved, so a database failure only logs and never
                // hides the message.
                _messages.value = currentList
                // 持久化STOMP消息到本地，并更新会话的最后一条消息
                try {
                    chatRepository.saveMessagesToDb(listOf(stompMsg))
                    updateConversationLastMessageInDb(stompMsg)
                } catch (e: Exception) {
                    Log.e("ChatViewModel", "持久化消息失败: ${e.message}", e)
                }
            }
        }

        // 采集STOMP ACK消息（发送确认）
        viewModelScope.launch {
            Log.d("ChatViewModel", "ACK collector启动, 等待ACK消息...")
            // ACKs confirm this user's own sends and carry the server id and status.
            stompManager.ackFlow.collect { ackResponse ->
                Log.d("ChatViewModel", "收到ACK: id=${ackResponse.id}, conversationId=${ackResponse.conversationId}, 当前conversationId=$conversationId, content=${ackResponse.content}")
                if (ackResponse.conversationId != conversationId) {
                    Log.d("ChatViewModel", "ACK的conversationId(${ackResponse.conversationId})不匹配当前(${conversationId})，忽略")
                    return@collect
                }

                // ACK消息到达 → 用服务端版本替换之前的乐观消息
                val currentList = _messages.value?.toMutableList() ?: mutableListOf()
                val ackMsg = ackResponse.toChatMessage()

                // 去重：如果已有相同 messageId 的消息存在，跳过
                if (currentList.any { it.messageId == ackMsg.messageId }) {
                    return@collect
                }

                val optIndex = currentList.indexOfFirst {
                    it.messageId < 0 && it.content == ackMsg.content && it.senderId == ackMsg.senderId
                }
                Log.d("ChatViewModel", "ACK匹配结果: optIndex=$optIndex, 列表大小=${currentList.size}")
                // Unlike a push, an ACK that matches no local entry is dropped and not saved.
                if (optIndex >= 0) {
                    currentList[optIndex] = ackMsg
                    _messages.value = currentList
                    Log.d("ChatViewModel", "乐观消息已替换为服务端消息: id=${ackMsg.messageId}, status=${ackMsg.status}")

                    // 持久化ACK消息，并更新会话的最后一条消息
                    try {
                        chatRepository.saveMessagesToDb(listOf(ackMsg))
                        updateConversationLastMessageInDb(ackMsg)
                    } catch (e: Exception) {
                        Log.e("ChatViewModel", "持久化ACK消息失败: ${e.message}", e)
                    }
                }
            }
        }

        // 采集撤回通知，更新消息状态为已撤回
        viewModelScope.launch {
            // A recall changes only the in-memory status. The entry stays in the list, so the UI
            // can show it as recalled.
            stompManager.systemNotificationFlow.collect { notification ->
                if (notification.type == "message_recall") {
                    val currentList = _messages.value?.toMutableList() ?: mutableListOf()
                    val recallIndex = currentList.indexOfFirst { it.messageId == notification.messageId }
                    if (recallIndex >= 0) {
                        currentList[recallIndex] = currentList[recallIndex].copy(status = STATUS_RECALLED)
                        _messages.value = currentList
                    }
                }
            }
        }

        // 采集WebSocket连接状态
        viewModelScope.launch {
            // Any state other than Connected counts as disconnected.
            stompManager.connectionState.collect { state ->
                _wsConnected.value = state is StompManager.ConnectionState.Connected
            }
        }
    }

    /**
     * 初始化聊天：通过targetUserId获取或创建会话，然后加载消息记录
     */
    fun initChat(targetUserId: Long) {
        viewModelScope.launch {
            try {
                _error.value = null

                // On failure the launch returns early, but the finally block still clears
                // isLoading.
                val convResult = chatRepository.getOrCreateConversation(targetUserId)
                if (convResult.isFailure) {
                    _error.value = "初始化聊天失败: ${convResult.exceptionOrNull()?.message}"
                    return@launch
                }

                val conversation = convResult.getOrThrow()
                conversationId = conversation.conversationId

                // 先展示本地缓存
                val hasCache = preloadFromCache()
                if (!hasCache) {
                    _isLoading.value = true
                }

                // The server page replaces the cached list. Marking as read and connecting run
                // only if loading did not throw.
                loadMessages()
                chatRepository.markAsRead(conversationId)

                // 连接STOMP WebSocket
                stompManager.connect()
            } catch (e: Exception) {
                _error.value = "初始化聊天失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 通过conversationId初始化聊天
     */
    fun initChatWithConversationId(convId: Long) {
        viewModelScope.launch {
            try {
                _error.value = null
                // The id is trusted as given. Unlike initChat, there is no repository lookup or
                // creation step.
                conversationId = convId

                // 先展示本地缓存
                val hasCache = preloadFromCache()
                if (!hasCache) {
                    _isLoading.value = true
                }

                // 从服务器加载，覆盖缓存
                loadMessages()
                chatRepository.markAsRead(conversationId)

                // 连接STOMP WebSocket
                stompManager.connect()
            } catch (e: Exception) {
                _error.value = "加载聊天失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 预加载本地缓存消息（快速展示，无需网络）
     * @return 是否有缓存数据
     */
    private suspend fun preloadFromCache(): Boolean {
        // Sorted with messageId as a tie-break, so messages with the same second-level createdAt
        // keep a fixed order.
        val cached = chatRepository.getMessagesFromDb(conversationId, CACHE_LIMIT, 0)
        if (cached.isNotEmpty()) {
            _messages.value = cached.sortedWith(compareBy({ it.createdAt }, { it.messageId }))
            return true
        }
        return false
    }

    /**
     * 从服务器加载消息记录
     */
    private suspend fun loadMessages() {
        // Restarts paging, so later loadMoreMessages calls ask for page 1 onward.
        currentPage = 0
        val result = chatRepository.getMessages(conversationId, currentPage, PAGE_SIZE)
        if (result.isSuccess) {
            val page = result.getOrThrow()
            totalPages = page.totalPages
            // 保留本地已撤回消息的撤回状态
            val recalledIds = _messages.value?.filter { it.status == STATUS_RECALLED }?.map { it.messageId }?.toSet() ?: emptySet()
            val serverMessages = page.messages.sortedWith(compareBy({ it.createdAt }, { it.messageId })).map { msg ->
                if (msg.messageId in recalledIds) msg.copy(status = STATUS_RECALLED) else msg
            }
            _messages.value = serverMessages
            _hasMoreMessages.value = currentPage < totalPages - 1
        } else {
            // API失败，保持缓存数据（不覆盖已有显示）
            if (_messages.value.isNullOrEmpty()) {
                _messages.value = emptyList()
                _hasMoreMessages.value = false
            }
        }
    }

    /**
     * 加载更多历史消息
     */
    fun loadMoreMessages() {
        // isLoading is shared with the initial load, so paging is refused while that load or
        // another page is in flight.
        if (_hasMoreMessages.value != true || _isLoading.value == true) return

        viewModelScope.launch {
            try {
                _isLoading.value = true
                // The page counter moves on only once the page has come, so a failed page is asked
                // for again.
                val nextPage = currentPage + 1
                val result = chatRepository.getMessages(conversationId, nextPage, PAGE_SIZE)
                if (result.isSuccess) {
                    currentPage = nextPage
                    val page = result.getOrThrow()
                    totalPages = page.totalPages
                    // 历史消息插入到列表头部
                    val currentList = _messages.value?.toMutableList() ?: mutableListOf()
                    // Messages that arrived since the first page shift the server's pages, so the
                    // ones already in the list are left out.
                    val oldMessages = page.messages.filter { old -> currentList.none { it.messageId == old.messageId } }
                        .sortedWith(compareBy({ it.createdAt }, { it.messageId }))
                    // Inserting the older, already sorted page at index 0 keeps the whole list
                    // oldest first.
                    currentList.addAll(0, oldMessages)
                    _messages.value = currentList
                    _hasMoreMessages.value = currentPage < totalPages - 1
                } else {
                    _error.value = "加载更多消息失败: ${result.exceptionOrNull()?.message}"
                }
            } catch (e: Exception) {
                _error.value = "加载更多消息失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 发送消息（WebSocket已连接时发送并添加乐观消息，否则走HTTP）
     */
    fun sendMessage(content: String, type: Int = 1) {
        // Blank text, including whitespace only, is never sent.
        if (content.isBlank()) return

        viewModelScope.launch {
            try {
                _isSending.value = true
                _error.value = null

                // The HTTP path is used both when the socket is down and when the socket send
                // reports false.
                val wsSent = if (!stompManager.isWebSocketConnected()) {
                    false
                } else {
                    stompManager.sendMessage(
                        WebSocketSendRequest(
                            conversationId = conversationId,
                            content = content,
                            type = type
                        )
                    )
                }

                if (wsSent) {
                    Log.d("ChatViewModel", "WebSocket发送成功，添加乐观消息: $content")
                    // The local entry is added only after the socket accepted the send. It waits
                    // in SENDING until a push or ACK replaces it.
                    addOptimisticMessage(content, type)
                } else {
                    // The HTTP result is already the server copy, so it is appended directly with
                    // no local entry. It is not saved to the database here.
                    val sendResult = chatRepository.sendMessageViaHttp(conversationId, content, type)
                    if (sendResult.isSuccess) {
                        val msg = sendResult.getOrThrow()
                        val currentList = _messages.value?.toMutableList() ?: mutableListOf()
                        currentList.add(msg)
                        _messages.value = currentList
                    } else {
                        addFailedMessage(content, type)
                    }
                }

                _messageSent.value = true
            } catch (e: Exception) {
                _error.value = "发送消息失败: ${e.message}"
                _messageSent.value = false
                // After an exception a failed entry is still added, so the text stays visible to
                // the user.
                addFailedMessage(content, type)
            } finally {
                _isSending.value = false
            }
        }
    }

    /**
     * 添加乐观消息（发送中状态）
     */
    private fun addOptimisticMessage(content: String, type: Int = 1) {
        // 用负的时间戳作为临时ID
        val tempId = -System.currentTimeMillis()
        // The temporary id is the negated current time in milliseconds; for example, a send at
        // 5000 ms gets id -5000. Two entries made in the same millisecond share an id. createdAt
        // is in seconds, matching server messages. The sender falls back to 0 when the session
        // userId is missing or not numeric.
        val optimisticMsg = ChatMessage(
            messageId = tempId,
            conversationId = conversationId,
            senderId = SessionManager.userId?.toLongOrNull() ?: 0L,
            content = content,
            type = type,
            status = STATUS_SENDING,
            createdAt = System.currentTimeMillis() / 1000
        )
        val currentList = _messages.value?.toMutableList() ?: mutableListOf()
        currentList.add(optimisticMsg)
        _messages.value = currentList
    }

    /**
     * 添加失败消息
     */
    private fun addFailedMessage(content: String, type: Int = 1) {
        val tempId = -System.currentTimeMillis()
        // Built the same way as the sending entry, but with FAILED status, so later pushes and
        // ACKs can still match it.
        val failedMsg = ChatMessage(
            messageId = tempId,
            conversationId = conversationId,
            senderId = SessionManager.userId?.toLongOrNull() ?: 0L,
            content = content,
            type = type,
            status = STATUS_FAILED,
            createdAt = System.currentTimeMillis() / 1000
        )
        val currentList = _messages.value?.toMutableList() ?: mutableListOf()
        currentList.add(failedMsg)
        _messages.value = currentList
    }

    /**
     * 将 ChatMessageResponse 转换为 ChatMessage
     */
    private fun ChatMessageResponse.toChatMessage(): ChatMessage {
        // Maps a server response into the local model, with the sender's profile fields null when
        // sender is absent.
        return ChatMessage(
            messageId = id,
            conversationId = this.conversationId,
            senderId = senderId,
            content = content,
            type = type,
            status = status,
            senderUsername = sender?.username,
            senderNickname = sender?.nickname,
            senderAvatarUrl = sender?.avatarUrl,
            createdAt = try {
                // Replacing the space with T turns "yyyy-MM-dd HH:mm:ss" into ISO form, which is
                // read as UTC+8 and converted to epoch seconds. A null createdAt becomes an empty
                // string, which fails to parse and falls back to the current time.
                LocalDateTime.parse(createdAt?.replace(" ", "T") ?: "")
                    .toEpochSecond(ZoneOffset.of("+8"))
            } catch (e: Exception) {
                System.currentTimeMillis() / 1000
            }
        )
    }

    /**
     * 更新本地DB中会话的最后一条消息
     */
    private suspend fun updateConversationLastMessageInDb(chatMessage: ChatMessage) {
        // Errors are logged here rather than rethrown, so a failed conversation update never
        // undoes the message save before it.
        try {
            chatRepository.updateConversationLastMessage(
                conversationId = chatMessage.conversationId,
                messageId = chatMessage.messageId,
                content = chatMessage.content,
                type = chatMessage.type,
                time = chatMessage.createdAt
            )
        } catch (e: Exception) {
            Log.e("ChatViewModel", "更新会话最后消息失败: ${e.message}", e)
        }
    }

    /**
     * 撤回消息
     */
    fun recallMessage(messageId: Long) {
        viewModelScope.launch {
            try {
                // The list changes only after the server confirms the recall, and the database is
                // not touched here.
                val result = chatRepository.recallMessage(messageId)
                if (result.isSuccess) {
                    // 本地标记为已撤回
                    val currentList = _messages.value?.toMutableList() ?: mutableListOf()
                    val index = currentList.indexOfFirst { it.messageId == messageId }
                    if (index >= 0) {
                        currentList[index] = currentList[index].copy(status = STATUS_RECALLED)
                        _messages.value = currentList
                    }
                } else {
                    _error.value = "撤回失败: ${result.exceptionOrNull()?.message}"
                }
            } catch (e: Exception) {
                _error.value = "撤回消息失败: ${e.message}"
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The manager is shared, so this closes the socket for every holder, not just this screen.
        stompManager.disconnect()
    }
}
