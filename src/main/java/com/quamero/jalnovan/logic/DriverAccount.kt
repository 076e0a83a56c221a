/*
 * Fetches the driver account with only the request headers; a response code of 0 counts as
 * success.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 获取司机账户信息
 */
suspend fun driverAccount(params: RequestEntity): Result<ResponseEntity<*>> {
    val result = AppNetWork.driverAccount(params.headers)
    return if (result?.code == 0) {
        Result.success(result)
    } else {
        // A null response also fails here, with the message text "null".
        Result.failure(RuntimeException("${result?.msg}"))
    }
}
