/*
 * Sets up app-wide helpers once at process start, then installs a global Coil image loader. Its
 * OkHttp client adds auth through AuthInterceptor, logs each image request and response, and hands
 * authentication challenges to TokenAuthenticator. SessionManager is initialized before the loader
 * is built.
 */
package com.veltatia.pigicecream

import android.app.Application
import android.util.Log
import coil.Coil
import coil.ImageLoader
import com.veltatia.arouter.ARouterHelper
import com.veltatia.database.SessionManager
import com.veltatia.retrofit.AuthInterceptor
import com.veltatia.retrofit.TokenAuthenticator
import com.veltatia.utils.AppUtils
import java.util.concurrent.TimeUnit

class WApplication : Application() {

    companion object {
        private const val TAG = "WApplication"
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "application init...")
        AppUtils.init(this)
        ARouterHelper.initARouter(this)
        SessionManager.init(this)
        initCoil()
    }

    private fun initCoil() {
        val okHttpClient = okhttp3.OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor())
            .addInterceptor { chain ->
                val request = chain.request()
                // Application interceptors run in the order they are added, so this logs the
                // request after AuthInterceptor has run; the header value itself is reduced to
                // present or null.
                Log.d("ImageDebug", "Coil请求: ${request.url}")
                Log.d("ImageDebug", "Coil Authorization: ${if (request.header("Authorization") != null) "<present>" else "null"}")
                val response = chain.proceed(request)
                // contentLength is -1 when the size is unknown; the body is left unread so Coil
                // can consume it.
                Log.d("ImageDebug", "Coil响应: code=${response.code}, content-type=${response.header("Content-Type")}, size=${response.body?.contentLength()}")
                response
            }
            .authenticator(TokenAuthenticator())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()

        Coil.setImageLoader(
            ImageLoader.Builder(this)
                .okHttpClient(okHttpClient)
                .build()
        )
    }
}
