/*
 * Sends params.map as a JSON body built by NetUtils to the driver agreement call, then maps
 * response code 0 to success and anything else to a failure carrying msg.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

/**
 * 司机协议
 */
suspend fun driverAgree(params: RequestEntity): Result<ResponseEntity<*>> {
    val body = NetUtils.createJsonBody(params.map)
    val result = AppNetWork.driverAgree(params.headers,body)
    return if (result?.code == 0) {
        Result.success(result)
    } else {
        Result.failure(RuntimeException("${result?.msg}"))
    }
}
