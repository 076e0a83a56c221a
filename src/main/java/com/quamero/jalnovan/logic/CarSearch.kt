/*
 * Forwards the headers and map to AppNetWork.carSearch, and returns the reply as success only when
 * its code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun carSearch(request: RequestEntity): Result<ResponseEntity<*>> {
    val body = AppNetWork.carSearch(request.headers, request.map)
    // A null body has a null code, so it counts as a failure.
    return if (body?.code == 0) {
        Result.success(body)
    } else {
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
