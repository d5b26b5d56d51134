package com.veltatia.testsupport

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.veltatia.retrofit.ServiceCreator
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Runs the stand-in backend (stubs/server, built to stubs/server/target/stub-server.jar) as a child
 * process on a free loopback port and points ServiceCreator at it. Extra args go to the server,
 * e.g. "--stub.token-ttl=1" for tokens that expire after a second. The helpers act as another
 * account over plain HTTP, beside the app.
 */
class StubServer(vararg args: String) : AutoCloseable {

    data class Account(val id: Long, val token: String, val refreshToken: String)

    private val http = OkHttpClient()
    private val gson = Gson()
    private val process: Process
    val baseUrl: String

    init {
        val jar = File("stubs/server/target/stub-server.jar")
        check(jar.isFile) { "build it first: mvn -q -f stubs/server/pom.xml package -DskipTests" }
        val port = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        baseUrl = "http://127.0.0.1:$port/"
        process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-jar", jar.path, "--server.port=$port", *args)
            .redirectErrorStream(true)
            .redirectOutput(File(System.getProperty("java.io.tmpdir"), "stub-server-$port.log"))
            .start()
        val deadline = System.currentTimeMillis() + 60_000
        while (!answers()) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "the stub server did not start" }
            Thread.sleep(100)
        }
        ServiceCreator.BASE_URL = baseUrl
    }

    private fun answers() = try {
        http.newCall(Request.Builder().url(baseUrl + "api/v1/posts/hot-tags").build()).execute().use { it.isSuccessful }
    } catch (e: IOException) {
        false
    }

    override fun close() {
        process.destroy()
        process.waitFor(10, TimeUnit.SECONDS)
    }

    /** Sends one request and returns the envelope's data; fails on an error status or success=false. */
    fun call(method: String, path: String, token: String? = null, body: Any? = null): JsonObject? {
        val request = Request.Builder().url(baseUrl + path)
            .method(method, body?.let { gson.toJson(it).toRequestBody("application/json".toMediaType()) }
                ?: if (method == "GET" || method == "DELETE") null else ByteArray(0).toRequestBody())
        token?.let { request.header("Authorization", "Bearer $it") }
        http.newCall(request.build()).execute().use { response ->
            val envelope = gson.fromJson(response.body!!.string(), JsonObject::class.java)
            check(response.isSuccessful && envelope["success"].asBoolean) { "$method $path: ${response.code} ${envelope["message"]}" }
            return envelope["data"]?.takeIf { it.isJsonObject }?.asJsonObject
        }
    }

    private fun account(data: JsonObject?) =
        Account(data!!["userId"].asLong, data["accessToken"].asString, data["refreshToken"].asString)

    fun register(phone: String, password: String = "secret1") =
        account(call("POST", "api/v1/auth/register", body = mapOf("phone" to phone, "password" to password)))

    fun login(phone: String, password: String = "secret1") =
        account(call("POST", "api/v1/auth/login", body = mapOf("phone" to phone, "password" to password)))

    /** Returns the new post's id. */
    fun createPost(author: Account, content: String, tags: List<String> = emptyList()): Long =
        call("POST", "api/v1/posts", author.token, mapOf("content" to content, "tags" to tags))!!["id"].asLong

    fun follow(follower: Account, userId: Long) {
        call("POST", "api/v1/users/$userId/follow", follower.token)
    }

    /** Opens (or finds) the conversation with userId and sends one text message; returns the conversation id. */
    fun sendMessage(sender: Account, userId: Long, content: String): Long {
        val conversationId = call("POST", "api/v1/chat/conversations", sender.token, mapOf("otherUserId" to userId))!!["id"].asLong
        call("POST", "api/v1/chat/conversations/$conversationId/messages", sender.token, mapOf("content" to content, "type" to 1))
        return conversationId
    }
}
