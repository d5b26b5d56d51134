package com.veltatia.retrofit

import com.veltatia.database.SessionManager
import com.veltatia.retrofit.service.AuthService
import com.veltatia.retrofit.service.bean.RefreshTokenRequest
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * On a 401 for a request that carried a token, refreshes the token once through
 * AuthService.refreshToken and repeats the request with the new one. The auth calls themselves
 * are never retried (a wrong password is a plain 401), nor is a request that was already
 * repeated; then, or when the refresh fails, it gives up and the caller gets the 401.
 */
class TokenAuthenticator : Authenticator {

    companion object {
        private val lock = Any()

        /** The refresh goes out on its own client, so it never waits behind the calls it unblocks. */
        private val refreshClient by lazy { OkHttpClient() }
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        val request = response.request
        val sent = request.header("Authorization")
        if (sent == null || response.priorResponse != null || request.url.encodedPath.contains("/auth/")) return null
        synchronized(lock) {
            if (!SessionManager.isLoggedIn) return null
            // Another call may have refreshed while this one waited.
            val current = SessionManager.getAuthorizationHeader()
            if (current != null && current != sent) return request.newBuilder().header("Authorization", current).build()
            val refreshToken = SessionManager.refreshToken ?: return null
            val fresh = runBlocking {
                runCatching {
                    // The server that refused the token is the one that can renew it.
                    Retrofit.Builder()
                        .baseUrl(request.url.resolve("/")!!)
                        .client(refreshClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(AuthService::class.java)
                        .refreshToken(RefreshTokenRequest(refreshToken))
                }.getOrNull()?.takeIf { it.success }?.data
            } ?: return null
            // expiresIn is in seconds; updateToken takes an absolute epoch-ms expiry.
            SessionManager.updateToken(fresh.accessToken, fresh.refreshToken, System.currentTimeMillis() + fresh.expiresIn * 1000)
            return request.newBuilder().header("Authorization", "Bearer ${fresh.accessToken}").build()
        }
    }
}
