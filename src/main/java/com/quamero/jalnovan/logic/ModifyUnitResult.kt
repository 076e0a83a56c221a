/*
 * Sends the request's map as a JSON body, together with its headers, through AppNetWork and wraps
 * the reply in a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun modifyUnitResult(request: RequestEntity): Result<ResponseEntity<*>> {
    val headers = request.headers
    val map = request.map
    val jsonBody = NetUtils.createJsonBody(map)
    val responseEntity = AppNetWork.modifyUnit(headers, jsonBody)
    // Only code 0 counts as success; a null response also ends up as a failure.
    return if (responseEntity?.code == 0) {
        Result.success(responseEntity)
    } else {
        Result.failure(java.lang.RuntimeException("${responseEntity?.msg}"))
    }
}
