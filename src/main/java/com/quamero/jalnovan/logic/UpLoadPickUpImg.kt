/*
 * Compresses the image at the request's "path", uploads it, then passes the returned server path
 * with the request's id and Baidu coordinates to a second save call. Each network call sits in an
 * async block that is awaited at once, so the two calls run one after the other. Every outcome
 * comes back as a Result, and failures carry the server message.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils
import id.zelory.compressor.Compressor
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun upLoadPickUpImg(
    requestEntity: RequestEntity
) = coroutineScope {
    // A missing or non-String "path" makes this cast throw instead of returning a failure Result.
    val path = requestEntity.map["path"] as String
    val compressedImgFile = Compressor.compress(
        App.instance,
        File(path),
        compressionPatch = PickUpFileCompression
    )
    val img = NetUtils.createMultipartBody(compressedImgFile, "")
    val uploadResponse = async {
        AppNetWork.pickupImg(requestEntity.headers, img, requestEntity.map)
    }.await()

    // The save step needs the server-side path, so it runs only after a non-null upload response
    // with code 0; a null one yields the "response body is null" failure.
    uploadResponse?.let {
        if (uploadResponse.code != 0) {
            return@coroutineScope  Result.failure(RuntimeException(uploadResponse.msg.toString()))
        }
        val responseEntity=uploadResponse.data
        val path=responseEntity.path
        // Missing map entries become the text "null" through toString below, and the save call
        // still runs.
        val id=requestEntity.map["id"]
        val baiduLatitude=requestEntity.map["baiduLatitude"]
        val baiduLongitude=requestEntity.map["baiduLongitude"]
        val saveResponse=async {
            AppNetWork.updatePickupImg(requestEntity.headers, mapOf("pickupurl" to path,
            "id" to id.toString(),
            "baiduLatitude" to baiduLatitude.toString(),
            "baiduLongitude" to baiduLongitude.toString()))
        }.await()
        if (saveResponse != null && saveResponse.code==0){
            return@coroutineScope  Result.success(ResponseEntity(0,"保存成功",null))
        }else{
            // A null save response gives a failure whose message is the text "null".
            return@coroutineScope  Result.failure(RuntimeException(saveResponse?.msg.toString()))
        }
    }?: return@coroutineScope Result.failure(RuntimeException("response body is null"))
}
