package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun updateCarinfo(
    request: RequestEntity
) = serviceCall<ResponseEntity<*>> {
    // Request map and headers pass through untouched. When no response arrives, the failure
    // message reads "null".
    val response = AppNetWork.updateCarinfo(request.headers
        , request.map
    )
    // A response code of 0 means success; anything else fails with the server message
    if (response != null && response.code == 0) Result.success(response)
    else Result.failure(RuntimeException(response?.msg.toString()))
}
