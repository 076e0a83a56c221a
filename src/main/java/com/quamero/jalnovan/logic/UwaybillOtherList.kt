/*
 * Queries the other-list endpoint for one waybill and wraps the reply in a Result that succeeds
 * only when its code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/*
运单其他列表查询接口
* */
suspend fun uwaybillOtherList(request:RequestEntity):Result<ResponseEntity<*>>
{
    // A missing waybillId is sent as an empty string rather than failing before the call.
    val wayBillId = request.map["waybillId"] ?: ""
    val response= AppNetWork.uwaybillOtherList(request.headers,wayBillId)
    return if(response!=null)
    {
        if(response.code == 0)
        {
            Result.success(response)
        }
        else
        {
            Result.failure(RuntimeException(response.msg.toString()))
        }
    }
    else
    {
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
