/*
 * Passes only the request headers to AppNetWork.getUploadImgFaileList; a non-null response with
 * code 0 succeeds.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun fetchUploadImgFaileList(body: RequestEntity): Result<ResponseEntity<*>> {
    val response = AppNetWork.getUploadImgFaileList(body.headers)
    // Any other code fails, using the response's msg as the exception message.
    return if (response != null && response.code == 0) {
        Result.success(response)
    } else {
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
