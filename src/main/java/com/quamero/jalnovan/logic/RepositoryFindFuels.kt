/*
 * Queries fuel products with the request's headers and map, succeeding only for a non-null
 * response with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//查询油品
suspend fun repositoryFindFuels(request: RequestEntity) = run {
    val data = AppNetWork.findFuels(request.headers,request.map)
    if (data?.code == 0) {
        Result.success(data)
    } else {
        // Any other code, or a null response, fails with the server message or "null".
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
