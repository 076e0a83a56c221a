package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun addBanlCard(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val header = requestEntity.headers
    val map = requestEntity.map
    val addAlipayAccount = AppNetWork.addCard(header, map)
    // Any nonzero code or a null response becomes a failure carrying the server msg, or "null".
    return if (addAlipayAccount?.code == 0) {
        Result.success(addAlipayAccount)
    } else {
        return Result.failure(RuntimeException("${addAlipayAccount?.msg}"))
    }
}
