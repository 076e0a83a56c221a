/*
 * Fetches e-receipt data and wraps it in a Result, which succeeds only when the response is
 * non-null with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//电子回单
suspend fun repositoryEreceipt(request: RequestEntity) = run {
    val data = AppNetWork.ereceipt(request.headers,request.map)
    if (data?.code == 0) {
        Result.success(data)
    } else {
        // A null response also ends here, and its message becomes the text "null".
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
