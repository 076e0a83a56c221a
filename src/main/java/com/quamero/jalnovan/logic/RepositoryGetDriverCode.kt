/*
 * Requests a driver code with the request's headers and map, succeeding only on a non-null reply
 * with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

internal suspend fun getDriverCode(entity: RequestEntity) = run {
    val body = AppNetWork.getDriverCode(entity.headers,entity.map)
    if (body != null
        && body.code == 0) {
        Result.success(body)
    } else {
        Result.failure(RuntimeException(body?.msg.toString()))
    }

}
