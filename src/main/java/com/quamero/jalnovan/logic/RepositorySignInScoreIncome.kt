/*
 * Fetches sign-in score income using only the request headers and ignores the map. It succeeds
 * only when a reply arrives with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun signInScoreIncome(requestEntity: RequestEntity) = run {
    val headers = requestEntity.headers
    val data = AppNetWork.signInScoreIncome(headers)
    if (data != null && data.code == 0)
        Result.success(data)
    else
        Result.failure(RuntimeException(data?.msg.toString()))
}
