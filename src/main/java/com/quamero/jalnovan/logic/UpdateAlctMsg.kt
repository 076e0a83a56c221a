package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun updateAlctMsg(
    request: RequestEntity
) = serviceCall<ResponseEntity<*>> {
    // Headers and map are forwarded unchanged. A null response also fails, and its message is then
    // the text "null".
    val response = AppNetWork.updateAlctMsg(
        request.headers,
        request.map
    )
    // A response code of 0 means success; anything else fails with the server message
    if (response != null && response.code == 0) Result.success(response)
    else Result.failure(RuntimeException(response?.msg.toString()))
}
