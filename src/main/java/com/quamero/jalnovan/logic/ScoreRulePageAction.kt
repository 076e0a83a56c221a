/*
 * Requests AppNetWork.scoreRulePage with the request's headers and map, and converts the reply
 * into a Result inside fire's block.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers

fun scoreRulePage(request:RequestEntity) = fire(Dispatchers.IO) {
    val data = AppNetWork.scoreRulePage(request.headers, request.map)
    // The reply itself is the success value. A non-zero code or a null reply becomes a
    // RuntimeException.
    if (data != null && data.code == 0)
         Result.success( data)
    else
        Result.failure(RuntimeException( data?.msg.toString()))

}
