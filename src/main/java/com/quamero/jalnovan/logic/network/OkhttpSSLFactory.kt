package com.quamero.jalnovan.logic.network

import java.security.KeyStore
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * OkHttp 的 SSL 设置：使用系统默认信任的证书和默认的主机名校验。
 */
object OkhttpSSLFactory {

    private val trustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /** 基于系统信任证书的 SSLSocketFactory，创建失败时为 null（使用平台默认） */
    fun getSSLFactory(): SSLSocketFactory? =
        try {
            SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory
        } catch (e: Exception) {
            null
        }

    fun getX509TrustManager(): X509TrustManager = trustManager

    fun getHostnameVerifier(): HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
}
