/*
 * Calls AppNetWork.scoreIncome with the request's headers and map, and wraps the reply as success
 * or failure inside fire's block.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers

fun scoreIncome(request: RequestEntity) = fire(Dispatchers.IO) {
    val data = AppNetWork.scoreIncome(request.headers, request.map)
    // A null reply gives "null" as the failure message, because toString on a null msg yields that
    // text.
    if (data != null && data.code == 0)
         Result.success( data)
    else
        Result.failure(RuntimeException( data?.msg.toString()))

}
