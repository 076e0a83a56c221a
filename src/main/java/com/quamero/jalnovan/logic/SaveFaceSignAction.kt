/*
 * Posts the headers and map through AppNetWork.saveFaceSign inside the block given to fire, and
 * turns the reply into a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers

fun saveFaceSign(request: RequestEntity) = fire(Dispatchers.IO) {
    val data = AppNetWork.saveFaceSign( request.headers, request.map)
    // Success needs a non-null reply whose code is 0. Any other code fails and carries the reply's
    // msg as text.
    if (data != null && data.code == 0)
         Result.success( data)
    else
        Result.failure(RuntimeException( data?.msg.toString()))
}
