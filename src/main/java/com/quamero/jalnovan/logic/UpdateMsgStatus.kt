package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun updateMsgStatus(
    request: RequestEntity
) = serviceCall<ResponseEntity<*>> {
    // Forwards the map as-is. A missing response also ends in failure, with "null" as its message.
    val response = AppNetWork.updateMsgStatus(request.headers,
        request.map
    )
    // A response code of 0 means success; anything else fails with the server message
    if (response != null && response.code == 0) Result.success(response)
    else Result.failure(RuntimeException(response?.msg.toString()))
}
