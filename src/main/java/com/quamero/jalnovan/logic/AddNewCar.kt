/*
 * Passes the headers and map to AppNetWork.addNewCar and returns success only for a reply whose
 * code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun addNewCar(requestEntity: RequestEntity ) :Result<ResponseEntity<*>> {
    val header=requestEntity.headers
    val map=requestEntity.map
    val response=AppNetWork.addNewCar(header,map)
    return if (response?.code==0){
        Result.success(response)
    }else{
        // Calling toString on the nullable msg gives "null" rather than throwing when the reply or
        // msg is missing.
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
