/*
 * Sends the request map as a JSON body with the headers and returns success only when the response
 * code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

/**
 * Description:用JSON请求注册验证码
 */
suspend fun partyRegCode(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val body = NetUtils.createJsonBody(requestEntity.map)
    val data = AppNetWork.partyRegCode(requestEntity.headers, body)
    return if (data?.code == 0) {
        Result.success(data)
    } else {
        // A null response yields the message "null".
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
