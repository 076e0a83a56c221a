/*
 * Forwards the headers and map to AppNetWork.checkOwnerPayRes; the result succeeds only for code
 * 0, the same as the other request wrappers here.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun checkOwnerPayRes(request: RequestEntity): Result<ResponseEntity<*>> {
    val body = AppNetWork.checkOwnerPayRes(request.headers, request.map)
    // Because of the ?. comparison, a null body does not throw here but fails with the message
    // "null".
    return if (body?.code == 0) {
        Result.success(body)
    } else {
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
