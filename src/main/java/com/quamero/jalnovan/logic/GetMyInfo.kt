/*
 * Fetches user info, waybill count and driver account with the request's headers and merges them
 * into one MyInfoResponse. The three calls start together as async children of coroutineScope and
 * are awaited in turn. If one of them throws, the scope cancels the others and the exception
 * propagates. A success is returned only when all three responses are non-null with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.model.MyInfoResponse
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.WaybillCount
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun getMyInfo(requestEntity: RequestEntity) : Result<MyInfoResponse> = coroutineScope {
    val userInfoDeferred = async { AppNetWork.getUserInfo(requestEntity.headers) }
    val waybillCountDeferred = async { AppNetWork.getWaybillCount(requestEntity.headers) }
    val driverAccountDeferred = async { AppNetWork.driverAccount(requestEntity.headers) }
    // All three requests are already running by this point, so the total wait lasts about as long
    // as the slowest one.
    val userInfoResponse = userInfoDeferred.await()
    val waybillCountResponse = waybillCountDeferred.await()
    val driverAccountResponse = driverAccountDeferred.await()

    // code 0 means the request succeeded
    if (userInfoResponse != null && userInfoResponse.code == 0
        && waybillCountResponse != null && waybillCountResponse.code == 0
        && driverAccountResponse != null && driverAccountResponse.code == 0){
        val response = MyInfoResponse(
            userInfoResponse.data as UDriver,
            waybillCountResponse.data as WaybillCount,
            driverAccountResponse.data as  Double
        )
        Result.success(response)
    } else {
        Result.failure(RuntimeException("response body is null"))
    }
}
