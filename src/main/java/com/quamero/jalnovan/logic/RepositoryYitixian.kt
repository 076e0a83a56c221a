/*
 * Calls AppNetWork.yitixian with headers and map from the request; a reply with code 0 succeeds
 * and everything else fails.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun yitixian(request: RequestEntity): Result<ResponseEntity<*>> {
    val result =
        AppNetWork.yitixian(request.headers, request.map)
    // A null reply gives the failure message null, because the safe call yields null and toString
    // renders it as text.
    return if (result?.code == 0) {
        Result.success(result)
    } else {
        Result.failure(RuntimeException(result?.msg.toString()))
    }
}
