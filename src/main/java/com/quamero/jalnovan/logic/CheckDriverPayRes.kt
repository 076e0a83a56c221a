/*
 * Forwards the headers and map to AppNetWork.checkDriverPayRes; code 0 maps to success, and any
 * other outcome maps to a failure carrying the reply's msg.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun checkDriverPayRes(request: RequestEntity): Result<ResponseEntity<*>> {
    val body = AppNetWork.checkDriverPayRes(request.headers, request.map)
    return if (body?.code == 0) {
        Result.success(body)
    } else {
        // Calling toString on a null msg or body yields "null" as the message.
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
