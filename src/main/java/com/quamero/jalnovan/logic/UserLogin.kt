/*
 * Checks whether the request's account is cancelled and logs it in only if not, returning a
 * Result. The lock lookup is awaited before the login call starts, so the two requests run one
 * after another.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.LoginResponse
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun userLogin(request: RequestEntity): Result<LoginResponse> {
    return coroutineScope {
        //协程一：根据用户名判断该用户是否注销，从而可以再进行和服务器登录
        val lock_status = async { AppNetWork.getLock(request.map) }

        val lockresponse = lock_status.await()
        //已经注销，返回错误
        if (lockresponse != null && "9" == lockresponse.data) {
            Result.failure(RuntimeException("用户已注销"))
        } else {
            //协程二：和服务器登录
            val response = async { AppNetWork.login(request.headers, request.map) }

            //获取登录服务器返回的结果。
            val loginResponse = response.await()
            if (loginResponse != null) {
                Result.success(loginResponse)
            } else {
                Result.failure(RuntimeException("response body is null"))
            }
        }
    }
}
