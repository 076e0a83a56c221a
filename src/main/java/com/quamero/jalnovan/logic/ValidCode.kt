/*
 * Requests a verification code using only the request headers, and succeeds only when the reply's
 * code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//获取验证码
suspend fun validCode(request: RequestEntity): Result<ResponseEntity<*>> {
    val response = AppNetWork.validCode(request.headers)
    return if (response != null) {
        if (response.code == 0) {
            Result.success(response)
        } else {
            Result.failure(RuntimeException(response.msg.toString()))
        }

    } else {
        // The response is null on this branch, so the exception message reads "null".
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
