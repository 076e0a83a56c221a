/*
 * Loads home-page data by starting four header-only requests concurrently in one coroutineScope,
 * then awaiting all of them before merging their data fields into a single MainResponse.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.MainResponse
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 *  description : 获取首页信息
 */
suspend fun repositoryGetMainInfo(
    request: RequestEntity
): Result<MainResponse> = coroutineScope {
    val deferredUserInfo = async { AppNetWork.getUserInfo(request.headers) }
    val deferredAlctInfo = async { AppNetWork.getAlctAccountList(request.headers) }
    val deferredTopMsgInfo = async { AppNetWork.getTopMsg(request.headers) }
    val deferredWaybillInfo = async { AppNetWork.getWaybillCount(request.headers) }

    val userInfoResp = deferredUserInfo.await()
    val alctInfoResp = deferredAlctInfo.await()
    val topMsgInfoResp = deferredTopMsgInfo.await()
    val waybillInfoResp = deferredWaybillInfo.await()

    // User, account-list and waybill responses must be non-null with code 0; the top-message
    // response may be null or have any code, and only its data slot goes null. Anything else
    // yields a failure.
    if (userInfoResp != null && userInfoResp.code == 0
        && alctInfoResp != null && alctInfoResp.code == 0
        && waybillInfoResp != null && waybillInfoResp.code == 0) {
        Result.success(MainResponse(
            userInfoResp.data,
            alctInfoResp.data,
            topMsgInfoResp?.data,
            waybillInfoResp.data))
    } else Result.failure(NullPointerException("body is null"))
}
