/*
 * Sends the request's headers and map to AppNetWork.addCar; a reply with code 0 becomes success,
 * anything else a failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun addCar(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val header = requestEntity.headers
    val map = requestEntity.map
    val data = AppNetWork.addCar(header, map)
    return if (data?.code == 0) {
        Result.success(data)
    } else {
        // The failure carries the reply's msg, or "null" if the reply is missing.
        return Result.failure(RuntimeException("${data?.msg}"))
    }
}
