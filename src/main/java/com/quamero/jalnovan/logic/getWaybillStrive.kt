/*
 * Asks AppNetWork for getWaybillStrive with the request's headers and map and maps the reply to a
 * Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun getWaybillStrive(request:RequestEntity):Result<ResponseEntity<*>>{
    val result = AppNetWork.getWaybillStrive(request.headers, request.map)
    return if (result!=null) {
        // Code 0 means success; other codes fail with msg, and a null reply also fails.
        if (result.code==0){
            Result.success(result)
        } else{
            Result.failure(RuntimeException(result.msg.toString()))
        }
    } else{
        Result.failure(RuntimeException(result?.msg.toString()))
    }
}
