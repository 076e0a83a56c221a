/*
 * Calls AppNetWork.addAlipayAccount with the request's headers and map, and turns its reply into a
 * Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun addAlipayAccount(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val header = requestEntity.headers
    val map = requestEntity.map
    val addAlipayAccount = AppNetWork.addAlipayAccount(header, map)
    // Only code 0 counts as success; a null reply also fails, because null never equals 0.
    return if (addAlipayAccount?.code == 0) {
        Result.success(addAlipayAccount)
    } else {
        return Result.failure(RuntimeException("${addAlipayAccount?.msg}"))
    }
}
