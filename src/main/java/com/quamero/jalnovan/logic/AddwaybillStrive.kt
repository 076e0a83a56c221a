/*
 * Sends the headers and map to AppNetWork.addwaybillStrive. Code 0 gives a success holding the
 * reply, and anything else gives a RuntimeException failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun addwaybillStrive(requestEntity: RequestEntity ) :Result<ResponseEntity<*>> {
    val header=requestEntity.headers
    val map=requestEntity.map
    val response=AppNetWork.addwaybillStrive(header,map)
    return if (response?.code==0){
        Result.success(response)
    }else{
        // The exception message is the reply's msg, or "null" when there is no reply.
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
