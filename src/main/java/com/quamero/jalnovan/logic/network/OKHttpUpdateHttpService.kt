/*
 * Performs XUpdate's network work over one OkHttp client with a 10-second connect timeout and a
 * 20-second read timeout. asyncGet puts params in the query string and asyncPost puts them in a
 * form body; both hand the request to enqueueText, which returns the body text or an error through
 * the callback. download streams the response into path/fileName, reporting progress along the
 * way. It keeps the Call in downloads by URL while it runs, so cancelDownload can stop it. The
 * callbacks run on OkHttp's worker threads.
 */
package com.quamero.jalnovan.logic.network

import com.xuexiang.xupdate.proxy.IUpdateHttpService
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * XUpdate 的网络请求实现（OkHttp）：检查更新的 GET/POST 请求，以及安装包下载。
 */
class OKHttpUpdateHttpService : IUpdateHttpService {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** 正在下载的请求，按 url 取消 */
    private val downloads = ConcurrentHashMap<String, Call>()

    override fun asyncGet(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        val httpUrl = url.toHttpUrl().newBuilder().apply {
            // Each value is sent through toString(). A URL that toHttpUrl cannot parse throws
            // here, on the caller's thread, before anything is queued.
            params.forEach { (k, v) -> addQueryParameter(k, v.toString()) }
        }.build()
        enqueueText(Request.Builder().url(httpUrl).get().build(), callBack)
    }

    override fun asyncPost(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        val body = FormBody.Builder().apply {
            params.forEach { (k, v) -> add(k, v.toString()) }
        }.build()
        enqueueText(Request.Builder().url(url).post(body).build(), callBack)
    }

    private fun enqueueText(request: Request, callBack: IUpdateHttpService.Callback) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callBack.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (it.isSuccessful) {
                        // A missing body reports success with an empty string; use closes the
                        // response after it is read.
                        callBack.onSuccess(it.body?.string() ?: "")
                    } else {
                        // Any non-2xx response becomes an IOException with its status, for example
                        // "HTTP 404".
                        callBack.onError(IOException("HTTP ${it.code}"))
                    }
                }
            }
        })
    }

    override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
        val call = client.newCall(Request.Builder().url(url).build())
        // A second download of the same URL replaces the stored Call, so cancelDownload then
        // reaches only the newer one.
        downloads[url] = call
        callback.onStart()
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                downloads.remove(url)
                callback.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        val body = it.body
                        if (!it.isSuccessful || body == null) throw IOException("HTTP ${it.code}")
                        val total = body.contentLength()
                        val file = File(path, fileName)
                        file.parentFile?.mkdirs()
                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                var done = 0L
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    done += n
                                    // Progress is a fraction from 0 to 1: with total 1000 and 250
                                    // bytes written, it reports 0.25. When the length is unknown
                                    // (-1) or 0, no progress is sent.
                                    if (total > 0) callback.onProgress(done.toFloat() / total, total)
                                }
                            }
                        }
                        callback.onSuccess(file)
                    }
                } catch (e: IOException) {
                    // Only IOException reaches onError; an exception of another type thrown from a
                    // callback is not passed on.
                    callback.onError(e)
                } finally {
                    // In finally, so the entry is removed whether the download succeeded or
                    // failed.
                    downloads.remove(url)
                }
            }
        })
    }

    override fun cancelDownload(url: String) {
        // A cancelled call ends in onFailure or an IOException while reading, so callback.onError
        // still runs for it.
        downloads.remove(url)?.cancel()
    }
}
