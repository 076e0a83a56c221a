/*
 * Holds one Retrofit instance, built when the object is first used, that every service from create
 * shares. It uses a scalars converter ahead of Gson and an OkHttp client carrying
 * OkHttpInterceptor, so all of those services share the token refresh, the timeouts and the
 * connection pool. The reified create simply passes T's class to the plain one.
 */
package com.quamero.jalnovan.logic.network

import com.quamero.jalnovan.app.Cons
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 文件名：ServiceCreator
 * 描述：Retrofit服务创建器
 */
object ServiceCreator {

    /**
     * All three values are in seconds: 20 for reads, 10 for writes and connects.
     */
    private const val READ_TIMEOUT = 20
    private const val WRITE_TIMEOUT = 10
    private const val CONNECT_TIMEOUT = 10

    /**
     * Built during object initialization, so getOkHttp runs exactly once for the life of the
     * process.
     */
    private var mRetrofit = Retrofit.Builder()
            .baseUrl(Cons.WEBSERVICE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(getOkHttp())
            .build()

    private fun getOkHttp(): OkHttpClient {
        // A null factory keeps OkHttp's default TLS setup; otherwise the factory, trust manager
        // and hostname verifier are installed together.
        val sslSocketFactory: SSLSocketFactory? = OkhttpSSLFactory.getSSLFactory()
        return OkHttpClient
                .Builder()
                .readTimeout(READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .connectionPool(ConnectionPool(
                        32,
                        5,
                        TimeUnit.MINUTES))
                .apply {
                    sslSocketFactory?.let {
                        val trustManager: X509TrustManager = OkhttpSSLFactory.getX509TrustManager()
                        sslSocketFactory(it, trustManager)
                        val hostnameVerifier: HostnameVerifier = OkhttpSSLFactory.getHostnameVerifier()
                        hostnameVerifier(hostnameVerifier)
                    }
                    //设置丢包重连
                    retryOnConnectionFailure(false)


                    // Added as an application interceptor, so it runs once per call, outside
                    // OkHttp's own redirect and retry handling.
                    addInterceptor(OkHttpInterceptor())
                }.build()
    }


    fun <T> create(serviceClass: Class<T>): T = mRetrofit.create(serviceClass)

    inline fun <reified T> create(): T = create(T::class.java)
}
