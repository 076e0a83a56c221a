/*
 * Forwards the request's headers and whole map to AppNetWork.containerBind and returns a success
 * only for a non-null reply whose code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

internal suspend fun containerBindInfoRequest(requestEntity:RequestEntity): Result<ResponseEntity<*>> {
    val response = AppNetWork.containerBind(requestEntity.headers,requestEntity.map)
    return if (response != null && response.code == 0) {
        Result.success(response)
    }else {
        // With no reply at all, the failure message is the text "null".
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
