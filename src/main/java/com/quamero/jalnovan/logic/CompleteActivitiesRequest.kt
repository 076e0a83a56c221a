/*
 * Passes the headers and the "id" entry to AppNetWork.completeActivities and returns a success
 * only for a non-null reply whose code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

internal suspend fun completeActivitiesRequest(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    // A missing id is sent as an empty string.
    val response = AppNetWork.completeActivities(requestEntity.headers, requestEntity.map.get("id")?:"")
    return if (response != null && response.code == 0) {
        Result.success(response)
    } else {
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
