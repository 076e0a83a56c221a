/*
 * Forwards the headers and map to AppNetWork.appPushPage, and wraps the reply as success only when
 * its code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun appPushPage(request: RequestEntity): Result<ResponseEntity<*>> {
    val body = AppNetWork.appPushPage(request.headers, request.map)
    return if (body?.code == 0) {
        Result.success(body)
    } else {
        // A null body or msg yields the message "null".
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
