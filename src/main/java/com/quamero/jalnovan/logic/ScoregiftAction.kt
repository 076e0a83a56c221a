/*
 * Sends the headers and map to AppNetWork.scoregift within fire's block and maps the reply onto a
 * Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers

fun scoregift(request: RequestEntity) = fire(Dispatchers.IO) {
    val data = AppNetWork.scoregift( request.headers, request.map)
    // Code 0 returns the reply as success. Anything else, including a null reply, fails with msg's
    // text.
    if (data != null && data.code == 0)
         Result.success( data)
    else
        Result.failure(RuntimeException( data?.msg.toString()))

}
