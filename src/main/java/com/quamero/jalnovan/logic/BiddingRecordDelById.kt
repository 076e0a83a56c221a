/*
 * Sends only the map's "id" entry, with the headers, to AppNetWork.biddingRecordDelById; code 0
 * means success, and anything else means failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun biddingRecordDelById(request: RequestEntity): Result<ResponseEntity<*>> {
    // A missing id is sent as an empty string rather than failing here.
    val body = AppNetWork.biddingRecordDelById(request.headers, request.map["id"] ?: "")
    return if (body?.code == 0) {
        Result.success(body)
    } else {
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
