/*
 * Posts the request map as a JSON body with the request headers to fetch the MixcomNum, wrapping
 * the whole response in a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

/**
 *  description : 获取 MixcomNum
 */
suspend fun repositoryGetMixcomNum(
    request: RequestEntity
): Result<ResponseEntity<*>> {
    val mapRequest = NetUtils.createJsonBody(request.map)
    val response = AppNetWork.getMixcomNum(request.headers, mapRequest)
    // Code 0 succeeds; otherwise the failure message is msg as text, or "null" for a null
    // response.
    return if (response != null && response.code == 0) {
        Result.success(response)
    } else Result.failure(RuntimeException(response?.msg.toString()))
}
