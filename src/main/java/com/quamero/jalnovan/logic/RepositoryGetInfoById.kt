/*
 * Fetches details for an id through AppNetWork and converts the reply's code into a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 根据id获取详情
 */
suspend fun repositoryGetInfoById(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    // A missing "id" entry becomes an empty string, so the call still goes out.
    val id = requestEntity.map["id"] ?: ""
    return AppNetWork.getInfoById(requestEntity.headers, id).let {
        if (it?.code == 0) {
            Result.success(it)
        } else {
            Result.failure(RuntimeException(it?.msg.toString()))
        }
    }
}
