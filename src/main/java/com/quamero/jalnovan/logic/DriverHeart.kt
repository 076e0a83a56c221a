/*
 * Sends params.map as a JSON body with params.headers. Only response code 0 succeeds; a null
 * response or any other code fails with msg as the message, or "null" when it is absent.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

/**
 * 司机心跳：位置与手机号以 JSON 请求体发送（thirdparty/lmg/driverHa）
 */
suspend fun driverHeart(params: RequestEntity): Result<ResponseEntity<*>> {
    val body = NetUtils.createJsonBody(params.map)
    val result = AppNetWork.driverHeart(params.headers, body)
    return if (result?.code == 0) {
        Result.success(result)
    } else {
        Result.failure(RuntimeException("${result?.msg}"))
    }
}
