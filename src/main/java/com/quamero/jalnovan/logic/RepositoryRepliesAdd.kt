/*
 * Posts the headers and a JSON body built from the request map to AppNetWork.repliesAdd. The
 * response is returned as success only when its code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun repliesAdd(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val headers = request.headers
    val body = NetUtils.createJsonBody(request.map)

    val response = AppNetWork.repliesAdd(headers, body)
    return if (response?.code == 0) {
        // The success value is the whole ResponseEntity, so callers read its payload from there.
        Result.success(response)
    } else {
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
