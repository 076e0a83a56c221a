/*
 * Fetches the suggestions for one party, using the id stored under the "id" key of the request
 * map, and maps code 0 to success and anything else to failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun getPartySuggById(entity: RequestEntity): Result<ResponseEntity<*>> {
    val partyId = entity.map["id"]
    // A missing id is sent as an empty string rather than skipping the request, so the server
    // response decides the outcome.
    val responseEntity = AppNetWork.getPartySuggById(entity.headers, partyId ?: "")
    return if (responseEntity != null && responseEntity.code == 0) {
        Result.success(responseEntity)
    } else {
        Result.failure(RuntimeException(responseEntity?.msg.toString()))
    }
}
