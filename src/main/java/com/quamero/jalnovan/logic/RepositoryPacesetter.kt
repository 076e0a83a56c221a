/*
 * Wraps the pacesetter request so that only a non-null response with code 0 counts as success; any
 * other response becomes a failure carrying the server message.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun getPacesetter(entity: RequestEntity): Result<ResponseEntity<*>> {
    val responseEntity = AppNetWork.getPacesetter(entity.headers, entity.map)
    return if (responseEntity != null && responseEntity.code == 0) {
        Result.success(responseEntity)
    } else {
        // When the response itself is null, toString on the null msg gives the text "null" as the
        // exception message.
        Result.failure(RuntimeException(responseEntity?.msg.toString()))
    }
}
