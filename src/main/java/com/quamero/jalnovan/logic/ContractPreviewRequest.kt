/*
 * Requests a contract preview from AppNetWork.contractPreview with the request's headers and map,
 * and returns a success only for a non-null reply with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * TITLE: 合同预览
 */

internal suspend fun contractPreviewRequest(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val response = AppNetWork.contractPreview(requestEntity.headers, requestEntity.map)
    return if (response != null && response.code == 0) {
        Result.success(response)
    } else {
        // A null reply fails with the text "null".
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
