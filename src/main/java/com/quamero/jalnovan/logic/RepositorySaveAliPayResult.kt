/*
 * Sends the headers and a JSON body made from the request map to AppNetWork.saveAliPayResult. The
 * reply is returned as success only when its code equals 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun saveAliPayResult(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val headers = request.headers
    // Only request.map goes into the body; the headers travel separately.
    val body = NetUtils.createJsonBody(request.map)

    val response = AppNetWork.saveAliPayResult(headers, body)
    return if (response?.code == 0) {
        Result.success(response)
    } else {
        // A missing response or nonzero code produces a RuntimeException carrying msg as text.
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
