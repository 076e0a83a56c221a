/*
 * Fetches the action info and the party check together and combines their data into one
 * AppActionEntity, succeeding only when both responses are non-null with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.AppActionEntity
import com.quamero.jalnovan.logic.model.AppActionRes
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun queryActionInfo(entity: RequestEntity): Result<AppActionEntity> = coroutineScope{
    val headers = entity.headers
    // Both requests start before either is awaited, so they run concurrently, and inside
    // coroutineScope an exception thrown by one cancels the other.
    val appAction = async {
        AppNetWork.queryActionInfo(headers)
    }
    val partCheck = async {
        AppNetWork.partyCheck(headers)
    }
    // Both results are awaited before the check, so a failed first call still waits for the
    // second.
    val responseEntity1 = appAction.await()
    val responseEntity2 = partCheck.await()
    if (responseEntity1 != null && responseEntity1.code == 0 &&
        responseEntity2 != null && responseEntity2.code == 0) {
        // The casts throw if data holds a different type.
        return@coroutineScope Result.success(
            AppActionEntity(
                responseEntity1.data as AppActionRes,
                responseEntity2.data as PartyUserVerify
            )
        )
    }else {
        // The message comes from the first response that failed.
        val failMsg = if (responseEntity1 == null || responseEntity1.code != 0) responseEntity1?.msg else responseEntity2?.msg
        return@coroutineScope Result.failure(RuntimeException(failMsg.toString()))
    }
}
