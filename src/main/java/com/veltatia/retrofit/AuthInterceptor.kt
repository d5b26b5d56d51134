package com.veltatia.retrofit

import com.veltatia.database.SessionManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds "Authorization: Bearer <token>" from SessionManager while a user is logged in. A request
 * that already carries the header keeps its own.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val header = if (SessionManager.isLoggedIn) SessionManager.getAuthorizationHeader() else null
        if (header == null || request.header("Authorization") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", header).build())
    }
}
