/*
 * Forwards the headers and map to AppNetWork.checkDriverModifyUnit; the reply is wrapped as
 * success when its code is 0, and otherwise as a RuntimeException.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun checkDriverModifyUnit(request: RequestEntity): Result<ResponseEntity<*>> {
    val body = AppNetWork.checkDriverModifyUnit(request.headers, request.map)
    // A null body and a nonzero code both land in the failure branch.
    return if (body?.code == 0) {
        Result.success(body)
    } else {
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
