/*
 * Holds two registration calls that share one success rule: a non-null response with code 0.
 * getPartyReg passes the request map as it is, while partyReg first turns the map into a JSON
 * body.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun getPartyReg(entity: RequestEntity): Result<ResponseEntity<*>> {
    val responseEntity = AppNetWork.getPartyReg(entity.headers, entity.map)
    return if (responseEntity != null && responseEntity.code == 0) {
        Result.success(responseEntity)
    } else {
        Result.failure(RuntimeException(responseEntity?.msg.toString()))
    }
}

/**
 * Description: 注册
 */
suspend fun partyReg(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    // The map becomes a JSON request body through NetUtils, and the headers are sent separately.
    val body = NetUtils.createJsonBody(requestEntity.map)
    val data = AppNetWork.partyReg(requestEntity.headers, body)
    // When data is null, data?.code == 0 is false, so a null response also becomes a failure, with
    // the message "null".
    return if (data?.code == 0) {
        Result.success(data)
    } else {
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
