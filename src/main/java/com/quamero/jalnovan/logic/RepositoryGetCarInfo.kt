/*
 * Fetches car info using the request headers, giving a success Result only when a reply arrives
 * with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

internal suspend fun getCarInfo(entity: RequestEntity) = run {
    val body = AppNetWork.getCarInfo(entity.headers)
    if (body != null
        && body.code == 0) {
        Result.success(body)
    } else {
        Result.failure(RuntimeException(body?.msg.toString()))
    }

}
