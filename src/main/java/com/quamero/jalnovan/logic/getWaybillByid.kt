/*
 * Fetches a waybill by id through AppNetWork, using the request's headers and map, and turns the
 * reply into a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun getWaybillByid(request :RequestEntity): Result<ResponseEntity<*>>{

    val response = AppNetWork.getWaybillById(request.headers, request.map)

    return if (response !=null ) {
        // Only code 0 counts as success; any other code becomes a failure carrying the reply's msg
        // as text.
        if (response.code==0){
            Result.success(response)
        }else{
             Result.failure(RuntimeException(response.msg.toString()))
        }
    }else{
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
