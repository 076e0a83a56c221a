/*
 * Queries AppNetWork.scoreIncomeSum with the headers and map in the block passed to fire with
 * Dispatchers.IO, and returns a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers

fun scoreIncomeSum(request: RequestEntity) = fire(Dispatchers.IO) {
    val data = AppNetWork.scoreIncomeSum( request.headers, request.map)
    // Code 0 means success. A non-zero code fails with msg, which becomes "null" when msg is
    // absent.
    if (data != null && data.code == 0)
         Result.success( data)
    else
        Result.failure(RuntimeException( data?.msg.toString()))

}
