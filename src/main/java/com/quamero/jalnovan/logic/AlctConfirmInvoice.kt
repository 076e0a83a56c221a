/*
 * Calls AppNetWork.alctConfirmInvoice with the headers only, so any values in the request map are
 * not sent.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun alctConfirmInvoice(requestEntity: RequestEntity ) :Result<ResponseEntity<*>> {
    val header=requestEntity.headers
    val response=AppNetWork.alctConfirmInvoice(header)
    // A null reply or any nonzero code leads to a failure.
    return if (response?.code==0){
        Result.success(response)
    }else{
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
