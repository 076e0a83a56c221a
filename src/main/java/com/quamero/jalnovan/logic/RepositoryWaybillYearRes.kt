/*
 * Fetches the waybill year result through AppNetWork with the request's headers and map, returning
 * success only when the reply's code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun waybillYearRes(request: RequestEntity): Result<ResponseEntity<*>> {

    val result =
        AppNetWork.waybillYearRes(request.headers, request.map)
    // A null reply or any nonzero code becomes a failure whose message is msg as text, or the
    // string null when missing.
    return if (result?.code == 0) {
        Result.success(result)
    } else {
        Result.failure(RuntimeException(result?.msg.toString()))
    }

}
