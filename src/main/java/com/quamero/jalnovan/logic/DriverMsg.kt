/*
 * Fetches driver messages with the request headers and map, returning the response on code 0 and
 * otherwise a failure holding its msg.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 消息提示
 */
suspend fun driverMsg(params: RequestEntity): Result<ResponseEntity<*>> {
    val result = AppNetWork.driverMsg(params.headers,params.map)

    return if (result?.code == 0) {
        Result.success(result)
    } else {
        Result.failure(RuntimeException("${result?.msg}"))
    }
}
