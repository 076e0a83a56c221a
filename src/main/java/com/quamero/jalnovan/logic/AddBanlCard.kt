/*
 * Forwards the headers and map to AppNetWork.addCard and maps the reply into a Result, with code 0
 * as the only success.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun addBanlCard(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val header = requestEntity.headers
    val map = requestEntity.map
    val addCard = AppNetWork.addCard(header, map)
    return if (addCard?.code == 0) {
        Result.success(addCard)
    } else {
        // When the reply is null, the exception message is the text "null".
        return Result.failure(RuntimeException("${addCard?.msg}"))
    }
}
