/*
 * Calls AppNetWork.scoreaccount with only the request's headers, not its map, and wraps the reply
 * in a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers

fun scoreaccount(request: RequestEntity) = fire(Dispatchers.IO) {
    val data = AppNetWork.scoreaccount(request.headers)
    // A null reply or a non-zero code fails. A null msg yields the message "null".
    if (data != null && data.code == 0)
         Result.success( data)
    else
        Result.failure(RuntimeException( data?.msg.toString()))

}
