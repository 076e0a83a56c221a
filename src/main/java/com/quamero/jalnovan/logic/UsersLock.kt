/*
 * Posts the request map as JSON, with the request headers, to the lock endpoint, and succeeds only
 * when the reply's code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun usersLock(request: RequestEntity):Result<ResponseEntity<*>>
{
    val data = request.map
    val jsons = NetUtils.createJsonBody(data)
    val response = AppNetWork.usersLock(request.headers,jsons)
    return if (response != null) {
        if (response.code == 0) {
            Result.success(response)
        } else {
            Result.failure(RuntimeException(response.msg.toString()))
        }
    } else {
        // The response is null on this branch, so the exception message reads "null".
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
