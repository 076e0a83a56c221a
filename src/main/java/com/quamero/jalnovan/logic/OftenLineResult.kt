/*
 * Fetches lines through AppNetWork using only the request's headers, and returns success only when
 * the response code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun oftenLineResult(request: RequestEntity): Result<ResponseEntity<*>> {
    val headers = request.headers
    val responseEntity = AppNetWork.findLines(headers)
    return if (responseEntity?.code ==0) {
        Result.success(responseEntity)
    } else {
        // If the response is null, the exception message is the text "null".
        Result.failure(java.lang.RuntimeException("${responseEntity?.msg}"))
    }
}
