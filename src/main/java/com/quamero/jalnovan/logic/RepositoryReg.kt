/*
 * Encodes the request map as a JSON body and sends it through AppNetWork.reg without any headers.
 * A code of 0 yields success, and anything else yields a failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun reg(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val body = NetUtils.createJsonBody(request.map)

    val response = AppNetWork.reg(body)
    return if (response?.code == 0) {
        Result.success(response)
    } else {
        // A nonzero code or a missing response becomes a RuntimeException whose message is the msg
        // field as text.
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
