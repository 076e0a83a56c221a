/*
 * Calls AppNetWork.repliesList with the request's headers and its map. A code-0 response is
 * wrapped as success and anything else as failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun repliesList(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val headers = request.headers
    // The map is passed on unchanged rather than turned into a JSON body.
    val map = request.map

    val response = AppNetWork.repliesList(headers, map)
    return if (response?.code == 0) {
        Result.success(response)
    } else {
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
