package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.LoginResponse
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Queries the account lock state first. If it reports "9", fails with "用户已注销";
 * otherwise logs in with the mobile number and SMS code and returns the LoginResponse.
 */
suspend fun fetchSmsLoginInfo(body: RequestEntity): Result<LoginResponse> = coroutineScope {
    val mobile = body.map["mobile"] ?: ""
    val code = body.map["code"] ?: ""
    val lockDeferred = async { AppNetWork.getLock(body.map) }
    // The lock query is awaited before login starts, so the two requests never overlap.
    val entity = lockDeferred.await()
    // A null lock response still proceeds to login; only data "9" stops it.
    if (entity != null && entity.data == "9") {
        Result.failure(RuntimeException("用户已注销"))
    } else {
        val loginInfoDeferred = async {
            AppNetWork.smsLogin(body.headers, mobile, code)
        }
        val loginInfo = loginInfoDeferred.await()
        if (loginInfo != null) Result.success(loginInfo) else Result.failure(RuntimeException("response body is null"))
    }
}
