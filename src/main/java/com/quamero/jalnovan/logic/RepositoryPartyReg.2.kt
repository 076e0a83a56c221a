package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

/**
 * Description: 注册
 */
suspend fun partyReg(requestEntity: RequestEntity): Result<ResponseEntity> {
    // The request map is sent as a JSON body.
    val body = NetUtils.createJsonBody(requestEntity.map)
    val data = AppNetWork.partyReg(requestEntity.headers, body)
    // A null response fails too, with message "null".
    return if (data?.code == 0) {
        Result.success(data)
    } else {
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
