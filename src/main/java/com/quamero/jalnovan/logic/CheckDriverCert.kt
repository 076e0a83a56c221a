/*
 * Calls AppNetWork.checkDriverCert with the headers alone and ignores the map; code 0 succeeds,
 * and otherwise the reply's msg becomes the exception text.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun checkDriverCert(request: RequestEntity): Result<ResponseEntity<*>> {
    val body = AppNetWork.checkDriverCert(request.headers)
    return if (body?.code == 0) {
        Result.success(body)
    } else {
        // A null body gives the message "null".
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
