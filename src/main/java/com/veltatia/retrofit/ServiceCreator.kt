package com.veltatia.retrofit

import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 服务创建器
 *
 * BASE_URL is the one setting that points the app at its server (it must end with "/"). It is
 * read from the system property veltatia.server.url when set; CoilHelper's image host and
 * StompManager's socket URL are derived from it. create() uses the value current at the call.
 */
object ServiceCreator {

    var BASE_URL: String = System.getProperty("veltatia.server.url") ?: "http://localhost:8080/"

    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor())
            .authenticator(TokenAuthenticator())
            .build()
    }

    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    fun <T> create(service: Class<T>): T {
        val baseUrl = BASE_URL
        return retrofits.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }.create(service)
    }
}
