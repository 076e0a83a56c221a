/*
 * Passes the headers and map to AppNetWork.scorechange inside the block handed to fire with
 * Dispatchers.IO, and produces a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers

fun scorechange(request: RequestEntity) = fire(Dispatchers.IO) {
    val data = AppNetWork.scorechange(request.headers,request.map)
    // Success requires code 0. Otherwise the RuntimeException carries msg as text, or "null" if
    // there is none.
    if (data != null && data.code == 0)
         Result.success( data)
    else
        Result.failure(RuntimeException( data?.msg.toString()))

}
