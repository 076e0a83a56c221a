/*
 * Wraps every call made through the client that carries it. The request is forwarded first.
 * Responses for the login grant URLs are passed back untouched. On a 401, getNewToken fetches a
 * fresh access token and the request is replayed once with a bearer header. getNewToken builds its
 * own Retrofit client against the same base URL, calls the refresh endpoint synchronously and
 * writes both returned tokens into Repository, so later requests share them. If no token comes
 * back, an event with code 3 is posted on RxBus and the 401 is returned. Any Exception raised
 * along the way becomes a made-up response with code 999.
 */
package com.quamero.jalnovan.logic.network

import com.quamero.jalnovan.app.Cons
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.NetUtils
import com.quamero.jalnovan.utils.RxBus
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Retrofit

/**
 * 文件名：OkHttpInterceptor
 * 描述：OkHttp拦截器 - 处理token刷新和401状态码
 */
class OkHttpInterceptor : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            // The request is sent before any URL check, so the checks below only decide what
            // happens to the response.
            val originResponse: Response = chain.proceed(request)

            var url = request.url.toString()
            LogUtil.d("url", "url is $url")
            // Password and mobile grants, and admin/mobile URLs, return at once, so a 401 from
            // them never starts a refresh.
            if (url.contains("grant_type=password") || url.contains("admin/mobile") || url.contains("grant_type=mobile")) {
                return originResponse
            }
            LogUtil.d("OkHttpInterceptor", "response code=${originResponse.code}")
            if (originResponse.code == 401) {
                val newToken: String? = getNewToken()
                LogUtil.d("OkHttpInterceptor", "newToken is empty=${newToken.isNullOrEmpty()}")
                // The replay uses chain.proceed, so it goes through the later interceptors but not
                // back through this one; a second 401 is returned as it is.
                return if (!newToken.isNullOrEmpty()) {
                    // 使用新的token创建新的请求
                    val newRequest = request
                            .newBuilder()
                            .header("Authorization", "bearer $newToken")
                            .build()
                    // 关闭之前的响应
                    originResponse.close()
                    // 重新发起请求
                    chain.proceed(newRequest)
                } else {
                    // 通知用户重新登录
                    RxBus.instance.send(EventEntity(3, "用户凭证已过期，请重新登录。"))
                    // The original 401 is still returned after the event is posted, so the caller
                    // sees the failure as well.
                    originResponse
                }
            }

            return originResponse
        } catch (e: Exception) {
            // A null message becomes an empty string, so the status message and body of the
            // made-up response are never null.
            val error = e.message ?: ""
            e.printStackTrace()
            // The caller gets code 999 with the exception text as both message and body instead of
            // an exception, for example after a timeout or a refresh failure.
            return Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(999)
                    .message(error)
                    .body(ResponseBody.create(null, error))
                    .build()
        }
    }


    /**
     * Synchronized on this interceptor, so concurrent 401s refresh one after another; each one
     * still calls the endpoint, because nothing checks whether the token has already changed.
     */
    @Synchronized
    private fun getNewToken(): String? {
        val refreshToken = Repository.refreshToken
        val headers = mapOf("Authorization" to "Basic dGVzdDp0ZXN0")
        val params = mapOf(
                "scope" to "server",
                "refresh_token" to refreshToken)
        LogUtil.d("OkHttpInterceptor", "refreshToken is empty=${refreshToken.isNullOrEmpty()}")
        val client = OkHttpClient.Builder()
                .addInterceptor { chain -> chain.proceed(chain.request()) }
                .build()
        val retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(Cons.WEBSERVICE_URL)
                .build()
        val service = retrofit.create(AppApiService::class.java)
        // execute() blocks the calling thread; an IOException here propagates to the catch in
        // intercept and yields the 999 response.
        val response = service.refreshToken(headers, params).execute()
        val body = response.body()
        if (body != null) {
            // 获取响应字符串
            val bodyString = NetUtils.getResSource(body)
            LogUtil.d("OkHttpInterceptor", "bodyString received")
            if (!bodyString.isNullOrEmpty()) {
                val jsonObject = JSONObject(bodyString)
                // getString throws if either key is missing, and that also ends in intercept's 999
                // response rather than the 401.
                val newRefreshToken = jsonObject.getString("refresh_token")
                val newToken = jsonObject.getString("access_token")
                // Both tokens are stored only after both keys have parsed, so Repository never
                // holds a new refresh token with an old access token.
                Repository.refreshToken = newRefreshToken
                Repository.setToken(newToken)
                return newToken
            }
        }
        // A null body or an empty body string gives null, which makes intercept post the re-login
        // event.
        return null
    }

}
