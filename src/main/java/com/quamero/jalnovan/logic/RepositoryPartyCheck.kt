/*
 * Calls AppNetWork.partyCheck with the request headers only; code 0 yields success carrying the
 * body.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun partyCheck(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val body = AppNetWork.partyCheck(requestEntity.headers)
    return if (body?.code == 0) {
        Result.success(body)
    } else {
        // A null body or null msg gives the message text "null".
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
