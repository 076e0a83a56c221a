/*
 * Starts three network calls at once with the same headers and map, waits for all three, and
 * merges them into one unload result. Only the waybill reply decides between success and failure.
 * The two account replies just fill optional fields.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.entity.WlhyAccount
import com.quamero.jalnovan.logic.model.AlctEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.WaybillUnLoadResult
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

//货物运单已卸货
suspend fun servedWaybill(requestEntity: RequestEntity) = coroutineScope {
    // Inside coroutineScope, an exception in any of these calls cancels the others and is rethrown
    // from this function.
    val deferredServedWaybill = async {
        AppNetWork.servedWaybill(requestEntity.headers, requestEntity.map)
    }
    val deferredWlhyAccount = async {
        AppNetWork.wlhyAccount(requestEntity.headers, requestEntity.map)
    }
    val deferredAlctAccount = async {
        AppNetWork.getAccountByCode(requestEntity.headers, requestEntity.map)
    }
    val dataServedWaybill = deferredServedWaybill.await()
    val dataWlhyAccount = deferredWlhyAccount.await()
    val dataAlctAccount = deferredAlctAccount.await()
    if (dataServedWaybill != null && dataServedWaybill.code == 0) {
        // The branch condition means this value is always 0.
        val code = dataServedWaybill.code
        // A null or failed account reply becomes null here and does not fail the result.
        val data: WlhyAccount? = dataWlhyAccount?.data
        val account: AlctEntity? = dataAlctAccount?.data
        Result.success(
            WaybillUnLoadResult(
                code,
                data,
                account
            )
        )
    } else
        Result.failure(RuntimeException(dataServedWaybill?.msg.toString()))
}
