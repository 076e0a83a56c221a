/*
 * Combines a location lookup and a driver-balance request into one OilResult, wrapped in a Result
 * so callers branch on success or failure rather than on nulls.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.OilResult
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun getOilMainInfo(entity: RequestEntity) = coroutineScope {
    // Location and driver balance are fetched concurrently
    val deferred1 = async { daferLocation() }
    val deferred2 = async { AppNetWork.driverBalance(entity.headers) }
    // Awaiting inside coroutineScope means an exception thrown by either request cancels the other
    // one and propagates out of this function, instead of becoming a Result.failure.
    val location = deferred1.await()
    val balance = deferred2.await()

    // A null location, a null balance response or null balance data all give the same generic
    // failure, so callers cannot tell which part was missing.
    if (location != null && balance != null && balance.data != null) {
        Result.success(OilResult(location.data, balance.data))
    } else {
        Result.failure(RuntimeException("response body is null"))
    }
}
