/*
 * Sends the withdraw validation call through AppNetWork and wraps the reply as a success only when
 * its code equals 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun withdrawValid(request: RequestEntity): Result<ResponseEntity<*>> {

    val result =
        AppNetWork.withdrawValid(request.headers, request.map)
    // When the reply is null or its code is nonzero, msg is turned into the failure's message;
    // absent values read null.
    return if (result?.code == 0) {
        Result.success(result)
    } else {
        Result.failure(RuntimeException(result?.msg.toString()))
    }
}
