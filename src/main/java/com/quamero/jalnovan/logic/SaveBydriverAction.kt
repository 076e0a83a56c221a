/*
 * Sends the request's headers and map to AppNetWork.saveBydriver in a block handed to fire with
 * Dispatchers.IO, and yields a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers

fun saveBydriver(request: RequestEntity) = fire(Dispatchers.IO) {
    val data = AppNetWork.saveBydriver(request.headers, request.map)
    // Only code 0 succeeds. A null reply fails with the message "null".
    if (data != null && data.code == 0)
        Result.success(data)
    else
        Result.failure(RuntimeException(data?.msg.toString()))

}
