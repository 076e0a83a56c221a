/*
 * Caches one ApiService together with the base URL it was built for. getService rebuilds the
 * Retrofit service whenever Cons.WEBSERVICE_URL differs from the cached URL. Every build shares a
 * single lazily built OkHttpClient with 30-second timeouts.
 */
package com.jalnovan.library.utils

import com.jalnovan.library.api.ApiService
import com.jalnovan.library.api.Cons
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the library's ApiService against Cons.WEBSERVICE_URL; a new service is made when the
 * address setting changes.
 */
object RetrofitManager {
    private var baseUrl: String? = null
    private var apiService: ApiService? = null

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Synchronized, so two threads cannot both see a stale cache and build services at once. The
     * !! cannot fail, because the cache was either already set or was just assigned in the branch.
     */
    @JvmStatic
    @Synchronized
    fun getService(): ApiService {
        val url = Cons.WEBSERVICE_URL
        if (apiService == null || url != baseUrl) {
            apiService = Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
            baseUrl = url
        }
        return apiService!!
    }
}
