/*
 * Fetches transCard and uscc data for one request and joins both into a CompanyBusinessResult. The
 * Result is a success only when both replies exist and carry code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.CompanyBusinessResult
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun getCompanyBusinessInfo(entity: RequestEntity) = coroutineScope {
    // Both requests start before either is awaited, so they run at the same time; an exception in
    // one cancels the other and leaves the scope.
    val responseEntity1 = async { AppNetWork.transCard(entity.headers,entity.map) }
    val responseEntity2 = async { AppNetWork.uscc(entity.headers,entity.map) }
    val transCard = responseEntity1.await()
    val uscc = responseEntity2.await()
    return@coroutineScope if (
        transCard != null
        && transCard.code == 0
        && uscc != null
        && uscc.code == 0
    ) {
        Result.success(
            CompanyBusinessResult(
                transCard.data,
                uscc.data
            )
        )
    } else {
        // The message is the same whichever reply was missing or had a non-zero code.
        Result.failure(RuntimeException("response body is null"))
    }
}
