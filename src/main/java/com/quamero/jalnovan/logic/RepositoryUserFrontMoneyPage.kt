/*
 * Fetches the user front money page with the request's headers and map, and returns the response
 * as success only when its code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun userFrontMoneyPage(entity: RequestEntity): Result<ResponseEntity<*>>{
    val responseEntity =  AppNetWork.userFrontMoneyPage(entity.headers,entity.map)
    return if (responseEntity != null && responseEntity.code==0){
        Result.success(responseEntity)
    }else{
        // A null response gives the message "null".
        Result.failure(RuntimeException(responseEntity?.msg.toString()))
    }
}
