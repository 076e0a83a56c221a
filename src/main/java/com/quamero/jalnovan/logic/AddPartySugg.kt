/*
 * Unlike the map-based calls, this turns the request map into a JSON body with
 * NetUtils.createJsonBody, then sends it with the headers to AppNetWork.addPartySugg.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun addPartySugg(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val header=requestEntity.headers
    val jsonBody = NetUtils.createJsonBody(requestEntity.map)
    val response=AppNetWork.addPartySugg(header,jsonBody)
    // Code 0 is the only success case; a null reply or any other code becomes a failure.
    return if (response?.code==0){
        Result.success(response)
    }else{
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
