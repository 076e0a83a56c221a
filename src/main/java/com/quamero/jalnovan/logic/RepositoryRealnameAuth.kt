/*
 * Forwards the request's headers and map to AppNetWork.realnameAuth. It returns success for code 0
 * and otherwise a failure that carries the response's msg.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun realnameAuth(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val headers = request.headers
    // The map is handed to the network call as is, with no JSON encoding.
    val map = request.map

    val response = AppNetWork.realnameAuth(headers, map)
    return if (response?.code == 0) {
        Result.success(response)
    } else {
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
