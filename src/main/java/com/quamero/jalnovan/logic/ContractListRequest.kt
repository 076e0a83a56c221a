/*
 * Fetches the contract list through AppNetWork.contractList with the request's headers and map,
 * and returns a success only for a non-null reply with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * TITLE: 合同列表
 */

internal suspend fun contractListRequest(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val response = AppNetWork.contractList(requestEntity.headers, requestEntity.map)
    return if (response != null && response.code == 0) {
        Result.success(response)
    } else {
        // Any other code fails and carries the server's msg.
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
