/*
 * Sends the request's headers, plus its map encoded as a JSON body, to AppNetWork.register. Code 0
 * maps to success and every other outcome maps to a failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun register(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val headers = request.headers
    val body = NetUtils.createJsonBody(request.map)

    val response = AppNetWork.register(headers, body)
    return if (response?.code == 0) {
        Result.success(response)
    } else {
        // When the response is null, the exception message becomes the text "null".
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
