/*
 * Compresses the image at the request's "path", uploads it as a multipart body and wraps the reply
 * in a Result that succeeds only when code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size
import java.io.File

suspend fun upLoadRzImg(requestEntity: RequestEntity):Result<ResponseEntity<*>> {
    val path = requestEntity.map["path"] as String
    val compressedImgFile = Compressor.compress(App.instance, File(path)) {
        quality(80)
        resolution(640, 480)
        size(2_097_152) // 2 MB
    }
    val img = NetUtils.createMultipartBody(compressedImgFile, "")
    val response=AppNetWork.upLoadRzImg(requestEntity.headers,img,requestEntity.map)
    // A null response gives a failure whose message is the text "null".
    if (response != null && response.code==0) return Result.success(response)
    else return Result.failure(RuntimeException(response?.msg.toString()))
}
