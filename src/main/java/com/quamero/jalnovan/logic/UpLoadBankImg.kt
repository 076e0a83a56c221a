/*
 * Compresses the image named by the request's path entry, uploads it through the common image
 * call, and turns the server reply into a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality
import java.io.File

suspend fun upLoadBankImg(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val imgPath = requestEntity.map["path"]
    val file = File(imgPath)
    // The upload happens only after the compressed copy is ready, so it sends that copy and not
    // the original file.
    val compressedFileHead = Compressor.compress(App.instance, file) {
        quality(60)
    }
    val imgBody = NetUtils.createMultipartBody(compressedFileHead, "")
    val responseEntity = AppNetWork.upLoadCommonImg(requestEntity.headers, imgBody)

    // Success needs a non-null reply with code 0; a null reply gives a failure whose message is
    // the text "null".
    return if (responseEntity != null && responseEntity.code == 0) {
        Result.success(responseEntity)
    } else {
        Result.failure(RuntimeException(responseEntity?.msg.toString()))
    }
}
