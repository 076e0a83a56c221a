/*
 * Fetches the current user's car list using only the request headers, returning the raw response.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 *  description : 获取我的车辆列表
 */
suspend fun repositoryGetMyCars(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val response = AppNetWork.getMyCars(request.headers)
    // Success needs a non-null response with code 0; otherwise its msg becomes the error text.
    return if (response != null && response.code == 0) {
        Result.success(response)
    } else Result.failure(RuntimeException(response?.msg.toString()))
}
