/*
 * Runs the modify check and the waybill lookup concurrently in one coroutine scope. It combines
 * them into a WaybillDetailRes only when both responses are non-null with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.WaybillDetailRes
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun waybillDetailInfo(request: RequestEntity) = coroutineScope {
    val daferAbleModify = async {
        AppNetWork.checkDriverModifyUnit(request.headers ,  request.map)
    }
    // The lookup takes the id under the key "waybillid"; a missing id becomes the text "null".
    val map = mapOf("waybillid" to request.map["waybillId"].toString())
    val daferWaybillInfo = async {
        AppNetWork.getWaybillById(request.headers ,  map)
    }
    val waybill = daferAbleModify.await()
    val waybillServer = daferWaybillInfo.await()

    if(waybill != null && waybill.code == 0 && waybillServer != null && waybillServer.code == 0){
        Result.success(
            WaybillDetailRes(
                ableModify = waybill.data as Boolean,
                waybill = waybillServer.data as UWaybill
            )
        )
    }else{
        // The modify check's message is used when that check failed, otherwise the lookup's
        // message.
        Result.failure(RuntimeException((if (waybill == null || waybill.code != 0) waybill?.msg else waybillServer?.msg).toString()))
    }
}
