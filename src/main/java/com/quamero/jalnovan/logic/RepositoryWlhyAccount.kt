/*
 * Requests the wlhyAccount endpoint via AppNetWork with the request's headers and map, treating
 * code 0 as the single success case.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun wlhyAccount(request: RequestEntity): Result<ResponseEntity<*>> {
    val result =
        AppNetWork.wlhyAccount(request.headers, request.map)
    // Both a missing reply and a nonzero code fail here, carrying msg converted to a string, which
    // reads null when absent.
    return if (result?.code == 0) {
        Result.success(result)
    } else {
        Result.failure(RuntimeException(result?.msg.toString()))
    }
}
