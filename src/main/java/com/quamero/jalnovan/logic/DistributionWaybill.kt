/*
 * Fires the pick-up, vehicle and driver requests concurrently with the same headers and map, then
 * merges them into one Result whose success depends only on the pick-up response code being 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.entity.WlhyAccount
import com.quamero.jalnovan.logic.model.AlctEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.WaybillPickResult
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 配送并发调用三个接口
 */
suspend fun distributionWaybill(params: RequestEntity): Result<WaybillPickResult> = coroutineScope {
    // 配送揽件
    val distributionWaybillResponse = async { AppNetWork.distributionWaybill(params.headers,params.map) }

    // 车辆信息
    val wlhyAccountResponse = async { AppNetWork.wlhyAccount(params.headers,params.map) }

    // 司机信息
    val getAccountByCodeResponse = async { AppNetWork.getAccountByCode(params.headers,params.map) }

    // Awaiting one after another still lets all three run in parallel; if any request throws,
    // coroutineScope cancels the rest and rethrows rather than returning a failure.
    val distributionWaybillResponseDataResult = distributionWaybillResponse.await()
    val wlhyAccountResponseDataResult = wlhyAccountResponse.await()
    val getAccountByCodeResponseDataResult = getAccountByCodeResponse.await()
    if (distributionWaybillResponseDataResult?.code == 0) {
        // Vehicle and driver data are passed through unchecked, and become null when their
        // response or its data is null.
        Result.success(WaybillPickResult(pickCode = distributionWaybillResponseDataResult.code, wlhyAccountResponseDataResult?.data as WlhyAccount?, getAccountByCodeResponseDataResult?.data as AlctEntity?))
    } else {
        Result.failure(RuntimeException("${distributionWaybillResponseDataResult?.msg}"))
    }
}
