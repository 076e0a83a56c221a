/*
 * Sends the headers and the request map, encoded as JSON, to AppNetWork.repliesDel. A code of 0
 * becomes success and anything else becomes a failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun repliesDel(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val headers = request.headers
    val body = NetUtils.createJsonBody(request.map)

    val response = AppNetWork.repliesDel(headers, body)
    return if (response?.code == 0) {
        Result.success(response)
    } else {
        // The failure keeps only the msg text; the numeric code is not carried in the exception.
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
