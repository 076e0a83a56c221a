/*
 * Passes the request map through NetUtils.createJsonBody before calling AppNetWork.appointWaybill;
 * a reply with code 0 succeeds, and anything else fails.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun appointWaybill(request: RequestEntity): Result<ResponseEntity<*>> {
    val body = AppNetWork.appointWaybill(request.headers, NetUtils.createJsonBody(request.map))
    return if (body?.code == 0) {
        Result.success(body)
    } else {
        // A null body or msg becomes the text "null".
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
