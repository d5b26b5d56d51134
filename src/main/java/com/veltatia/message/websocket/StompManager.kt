/*
 * Keeps one app-wide WebSocket to the server, speaks STOMP 1.2 text frames over it and republishes
 * what arrives as Kotlin flows. connect() opens an OkHttp socket with the session token in the
 * query string, and onOpen sends CONNECT. Only the server's CONNECTED frame marks the link live;
 * it then subscribes the three user queues and starts the heartbeat loop. Incoming MESSAGE frames
 * are routed by destination into messageFlow, ackFlow or systemNotificationFlow, while
 * connectionState tracks the lifecycle. Drops clear the connected flag and schedule reconnects
 * with a growing delay, whose counter only a fresh CONNECTED resets.
 */
package com.veltatia.message.websocket

import android.util.Log
import com.google.gson.Gson
import com.veltatia.database.SessionManager
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.bean.ChatMessageResponse
import com.veltatia.retrofit.service.bean.SystemNotification
import com.veltatia.retrofit.service.bean.WebSocketSendRequest
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * WebSocket/STOMP 连接管理器
 * 
 * 功能：
 * - 管理 WebSocket 连接生命周期
 * - 处理 STOMP 协议通信
 * - 自动重连机制
 * - 心跳保活
 */
class StompManager private constructor() {
    
    companion object {
        private const val TAG = "StompManager"
        // The socket lives at "ws" on the server that ServiceCreator.BASE_URL names (http -> ws, https -> wss).
        private val WS_URL: String get() = ServiceCreator.BASE_URL.replaceFirst("http", "ws") + "ws"
        /**
         * Delays are in milliseconds; handleReconnect multiplies the delay by the attempt number,
         * so the waits run 5, 10, 15, 20 and 25 s before it gives up after the fifth.
         */
        private const val RECONNECT_DELAY = 5000L
        private const val MAX_RECONNECT_ATTEMPTS = 5
        private const val HEARTBEAT_INTERVAL = 10000L
        /**
         * STOMP ends every frame with a NUL character; it is appended to each outgoing frame and
         * used to split incoming text that may hold several frames.
         */
        private const val NULL_CHAR = '\u0000'
        
        @Volatile
        private var instance: StompManager? = null
        
        /**
         * The volatile read skips the lock once the instance exists, and the second check inside
         * synchronized keeps two racing threads from building two managers, each with its own
         * socket and flows.
         */
        fun getInstance(): StompManager {
            return instance ?: synchronized(this) {
                instance ?: StompManager().also { instance = it }
            }
        }
    }
    
    private val gson = Gson()
    /**
     * OkHttp sends WebSocket-level pings every 25 s, apart from the STOMP heartbeat frames that
     * startHeartbeat sends.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .pingInterval(25, TimeUnit.SECONDS)
        .build()
    
    /**
     * The socket that currently speaks for the connection; onFailure and onClosing compare against
     * it by identity to ignore sockets that were replaced or cleared.
     */
    private var webSocket: WebSocket? = null
    /**
     * Set only on a CONNECTED frame, not on socket open, so sendMessage refuses to send between
     * onOpen and the end of the STOMP handshake.
     */
    private val isConnected = AtomicBoolean(false)
    private var reconnectAttempts = 0
    private var heartbeatJob: Job? = null
    /**
     * Never reset, so ids keep growing across reconnects: the first CONNECTED subscribes sub-1 to
     * sub-3, the next sub-4 to sub-6.
     */
    private var subscriptionId = 0
    /**
     * The token this connection was opened with; connect() compares it with SessionManager.token
     * to notice a login change.
     */
    private var connectedToken: String? = null
    /**
     * SupervisorJob keeps one failed child, such as a reconnect, from cancelling the heartbeat or
     * other launched work.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    /**
     * replay = 1 lets a late collector still get the latest message. tryEmit never suspends; the
     * unbounded extra buffer keeps what arrives while a slow collector is still busy, so no frame
     * is dropped.
     */
    private val _messageFlow = MutableSharedFlow<ChatMessageResponse>(replay = 1, extraBufferCapacity = Int.MAX_VALUE)
    val messageFlow: SharedFlow<ChatMessageResponse> = _messageFlow.asSharedFlow()
    
    private val _ackFlow = MutableSharedFlow<ChatMessageResponse>(replay = 1, extraBufferCapacity = Int.MAX_VALUE)
    val ackFlow: SharedFlow<ChatMessageResponse> = _ackFlow.asSharedFlow()
    
    private val _systemNotificationFlow = MutableSharedFlow<SystemNotification>(replay = 1, extraBufferCapacity = Int.MAX_VALUE)
    val systemNotificationFlow: SharedFlow<SystemNotification> = _systemNotificationFlow.asSharedFlow()
    
    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()
    
    /**
     * Error is set only when reconnect attempts are used up; later state changes overwrite it.
     */
    sealed class ConnectionState {
        object Disconnected : ConnectionState()
        object Connecting : ConnectionState()
        object Connected : ConnectionState()
        data class Error(val message: String) : ConnectionState()
    }
    
    /**
     * 连接 WebSocket
     */
    suspend fun connect(): Boolean {
        // A live link is reused unless the session token changed since it was made; in that case
        // it is torn down and the code falls through to open a new one.
        if (isConnected.get()) {
            val currentToken = SessionManager.token
            if (connectedToken != null && connectedToken != currentToken) {
                Log.d(TAG, "检测到token已变更，断开旧WebSocket连接并重连")
                forceDisconnect()
            } else {
                return true
            }
        }
        
        val token = SessionManager.token
        if (token.isNullOrEmpty()) {
            Log.e(TAG, "Token为空，无法连接WebSocket")
            return false
        }
        
        // Stored before the socket opens, so a token change during the handshake is still caught
        // by the next connect().
        connectedToken = token
        
        // True means the socket was requested, not that it opened; success shows up later as
        // ConnectionState.Connected.
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$WS_URL?token=$token")
                .build()
            
            val listener = object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    Log.d(TAG, "WebSocket连接成功")
                    this@StompManager.webSocket = webSocket
                    
                    sendConnectFrame(token)
                }
                
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // OkHttp calls this on its own thread; one text message may carry several
                    // STOMP frames.
                    handleStompFrame(text)
                }
                
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Log.e(TAG, "WebSocket连接失败: ${t.message}")
                    // A socket that was closed or replaced no longer speaks for the connection.
                    if (webSocket !== this@StompManager.webSocket) return
                    handleDisconnect()
                    // 连接失败也需要触发重连
                    scope.launch {
                        handleReconnect()
                    }
                }
                
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    Log.d(TAG, "WebSocket正在关闭: $code - $reason")
                    if (webSocket !== this@StompManager.webSocket) return
                    // A close with code 1006 and reason "Force Reconnect" is answered with a
                    // normal close and the reconnect is left to onClosed; any other close counts
                    // as a drop and is retried here.
                    if (code == 1006 && reason == "Force Reconnect") {
                        webSocket.close(1000, "Reconnecting")
                    } else {
                        handleDisconnect()
                        scope.launch {
                            handleReconnect()
                        }
                    }
                }
                
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    // Waits 500 ms, cancels the old socket, then goes through the normal reconnect
                    // path with its attempt limit.
                    if (code == 1006 && reason == "Force Reconnect") {
                        Log.d(TAG, "WebSocket强制关闭，执行重连")
                        handleDisconnect()
                        scope.launch {
                            delay(500)
                            webSocket.cancel()
                            handleReconnect()
                        }
                    } else {
                        Log.d(TAG, "WebSocket关闭: $code - $reason")
                    }
                }
            }
            
            // A socket an earlier call is still opening is cancelled, so only this one stays open.
            // It is replaced first, so its failure callback no longer speaks for the connection.
            val previous = webSocket
            // The field is replaced before the old socket is cancelled, so the old socket's
            // failure callback no longer matches it and starts no reconnect.
            webSocket = okHttpClient.newWebSocket(request, listener)
            previous?.cancel()
            return@withContext true
        }
    }
    
    private fun sendConnectFrame(token: String) {
        val connectFrame = buildString {
            append("CONNECT\n")
            append("accept-version:1.2\n")
            append("heart-beat:10000,10000\n")
            append("Authorization:Bearer $token\n")
            append("\n")
            append(NULL_CHAR)
        }
        // Sent on the field that onOpen has just set to this socket.
        webSocket?.send(connectFrame)
    }
    
    private fun handleStompFrame(text: String) {
        // Splitting on NUL leaves an empty tail after the last frame; blank pieces such as
        // newline-only heart-beats are dropped.
        val frames = text.split(NULL_CHAR).filter { it.isNotBlank() }
        
        frames.forEach { frame ->
            val lines = frame.split("\n")
            // The command is the first line; frames with any other command are ignored.
            when (lines.firstOrNull()) {
                "CONNECTED" -> {
                    Log.d(TAG, "STOMP连接成功")
                    isConnected.set(true)
                    // Only a completed handshake resets the attempt counter, so sockets that open
                    // but never reach CONNECTED still use up attempts.
                    reconnectAttempts = 0
                    _connectionState.value = ConnectionState.Connected
                    subscribeToMessages()
                    subscribeToAck()
                    subscribeToSystemNotifications()
                    // After three increments, subscriptionId is the last id, so the range logged
                    // is the current id minus two to the current id.
                    Log.d(TAG, "所有订阅已完成: messages, ack, system (subId范围: sub-${subscriptionId - 2} ~ sub-$subscriptionId)")
                    startHeartbeat()
                }
                "MESSAGE" -> {
                    handleMessageFrame(frame)
                }
                "ERROR" -> {
                    Log.e(TAG, "STOMP错误: $frame")
                }
            }
        }
    }
    
    private fun handleMessageFrame(frame: String) {
        try {
            // STOMP separates headers from body with the first blank line; limit = 2 keeps blank
            // lines inside the body. For example, "MESSAGE\ndestination:/user/queue/ack\n\n{...}"
            // yields header lines and the JSON body.
            val parts = frame.split("\n\n", limit = 2)
            if (parts.size < 2) {
                Log.w(TAG, "MESSAGE帧无法解析（无header/body分隔）: ${frame.take(200)}")
                return
            }
            
            val header = parts[0].split("\n")
            val body = parts[1].trimEnd(NULL_CHAR)
            
            val destination = header.firstOrNull { it.startsWith("destination:") }
                ?.substringAfter("destination:")
            
            Log.d(TAG, "收到MESSAGE帧, destination=$destination, body=${body.take(100)}")
            
            // Matching uses contains, in this order, so a destination containing more than one
            // queue name goes to the first branch that matches.
            when {
                destination?.contains("/user/queue/messages") == true -> {
                    val message = gson.fromJson(body, ChatMessageResponse::class.java)
                    _messageFlow.tryEmit(message)
                    Log.d(TAG, "收到消息: id=${message.id}, content=${message.content}")
                }
                destination?.contains("/user/queue/ack") == true -> {
                    val message = gson.fromJson(body, ChatMessageResponse::class.java)
                    val emitted = _ackFlow.tryEmit(message)
                    Log.d(TAG, "收到ACK确认: id=${message.id}, content=${message.content}, emit结果=$emitted, 订阅者数=${_ackFlow.subscriptionCount.value}")
                }
                destination?.contains("/user/queue/system") == true -> {
                    val notification = gson.fromJson(body, SystemNotification::class.java)
                    _systemNotificationFlow.tryEmit(notification)
                    Log.d(TAG, "收到系统通知: ${notification.type}")
                }
                else -> {
                    Log.w(TAG, "未匹配的destination: $destination")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "解析消息失败: ${e.message}")
        }
    }
    
    /**
     * The id is incremented before use, so each SUBSCRIBE on a connection gets a distinct id.
     */
    private fun subscribeToMessages() {
        val subscribeFrame = buildString {
            append("SUBSCRIBE\n")
            append("id:sub-${++subscriptionId}\n")
            append("destination:/user/queue/messages\n")
            append("\n")
            append(NULL_CHAR)
        }
        webSocket?.send(subscribeFrame)
        Log.d(TAG, "已订阅消息队列")
    }
    
    private fun subscribeToSystemNotifications() {
        val subscribeFrame = buildString {
            append("SUBSCRIBE\n")
            append("id:sub-${++subscriptionId}\n")
            append("destination:/user/queue/system\n")
            append("\n")
            append(NULL_CHAR)
        }
        webSocket?.send(subscribeFrame)
        Log.d(TAG, "已订阅系统通知队列")
    }
    
    private fun subscribeToAck() {
        val subscribeFrame = buildString {
            append("SUBSCRIBE\n")
            append("id:sub-${++subscriptionId}\n")
            append("destination:/user/queue/ack\n")
            append("\n")
            append(NULL_CHAR)
        }
        webSocket?.send(subscribeFrame)
        Log.d(TAG, "已订阅ACK确认队列")
    }
    
    /**
     * 发送消息
     */
    suspend fun sendMessage(request: WebSocketSendRequest): Boolean {
        if (!isConnected.get()) {
            Log.e(TAG, "WebSocket未连接")
            return false
        }
        
        return withContext(Dispatchers.IO) {
            try {
                val sendFrame = buildString {
                    append("SEND\n")
                    append("destination:/app/chat.send\n")
                    append("content-type:application/json\n")
                    append("\n")
                    append(gson.toJson(request))
                    append(NULL_CHAR)
                }
                
                // False when there is no socket or OkHttp refuses to queue the frame; true means
                // it was queued, not that the server received it.
                val success = webSocket?.send(sendFrame) ?: false
                if (success) {
                    Log.d(TAG, "消息发送成功: ${request.content}")
                }
                return@withContext success
            } catch (e: Exception) {
                Log.e(TAG, "消息发送失败: ${e.message}")
                return@withContext false
            }
        }
    }
    
    private fun startHeartbeat() {
        heartbeatJob?.cancel()
        // A previous loop is cancelled first, so a repeated CONNECTED does not start two heartbeat
        // loops.
        heartbeatJob = scope.launch {
            // The loop ends on its own once isConnected is cleared. The first heartbeat goes out
            // 10 s after CONNECTED, the client interval sent in the CONNECT heart-beat header.
            while (isActive && isConnected.get()) {
                // The delay comes first, so the first heartbeat goes out 10 s after CONNECTED, the
                // client interval sent in the CONNECT heart-beat header.
                delay(HEARTBEAT_INTERVAL)
                try {
                    val heartbeatFrame = buildString {
                        append("SEND\n")
                        append("destination:/app/heartbeat\n")
                        append("\n")
                        append(NULL_CHAR)
                    }
                    webSocket?.send(heartbeatFrame)
                    Log.d(TAG, "心跳发送成功")
                } catch (e: Exception) {
                    Log.e(TAG, "心跳发送失败: ${e.message}")
                }
            }
        }
    }
    
    /**
     * Keeps webSocket and connectedToken, so the next connect() skips the early return and opens a
     * new socket that replaces this one.
     */
    private fun handleDisconnect() {
        isConnected.set(false)
        _connectionState.value = ConnectionState.Disconnected
        heartbeatJob?.cancel()
    }
    
    private suspend fun handleReconnect() {
        // Once the limit is reached no further retry is scheduled; only a CONNECTED frame resets
        // the counter.
        if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
            Log.e(TAG, "重连次数已达上限")
            _connectionState.value = ConnectionState.Error("重连次数已达上限")
            return
        }
        
        reconnectAttempts++
        Log.d(TAG, "尝试重连，第${reconnectAttempts}次")
        
        delay(RECONNECT_DELAY * reconnectAttempts)
        // The result is ignored; if the token is empty, connect() returns false and no further
        // retry happens from here.
        connect()
    }
    
    /**
     * 断开连接
     */
    fun disconnect() {
        // The heartbeat stops at once, while the DISCONNECT frame and the close run later in the
        // scope.
        heartbeatJob?.cancel()
        scope.launch {
            webSocket?.send("DISCONNECT\n\n$NULL_CHAR")
            webSocket?.close(1000, "Normal closure")
            // With the field cleared after close, the closing callback for this socket no longer
            // matches it, so no reconnect is scheduled.
            webSocket = null
            isConnected.set(false)
            connectedToken = null
            _connectionState.value = ConnectionState.Disconnected
        }
    }
    
    private suspend fun forceDisconnect() {
        heartbeatJob?.cancel()
        // Closes without a DISCONNECT frame; connect() then opens a new socket with the current
        // token.
        webSocket?.close(1000, "Token changed")
        webSocket = null
        isConnected.set(false)
        connectedToken = null
        _connectionState.value = ConnectionState.Disconnected
    }
    
    /**
     * 检查连接状态
     */
    fun isWebSocketConnected(): Boolean = isConnected.get()
}
