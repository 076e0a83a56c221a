/*
 * Sends the request's headers and map to the wallet-password endpoint and wraps the reply in a
 * Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 设置钱包密码
 */
suspend fun repositoryUpdatePursePwd(request: RequestEntity): Result<ResponseEntity<*>> {
    val response = AppNetWork.updatePursePwd(request.headers, request.map)
    // Only a non-null reply with code 0 succeeds; otherwise its msg, or "null", becomes the error.
    return if (response != null && response.code == 0) {
        Result.success(response)
    } else {
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
