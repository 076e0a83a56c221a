/*
 * Passes the request's headers to AppNetWork.realname and wraps the reply in a Result. Only a
 * non-null response whose code is 0 counts as success.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun realname(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val headers = request.headers

    val response = AppNetWork.realname(headers)
    return if (response?.code == 0) {
        Result.success(response)
    } else {
        // A null response gives the message text "null", because toString on a null reference
        // returns that string.
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
