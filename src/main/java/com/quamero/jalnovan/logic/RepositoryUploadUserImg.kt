/*
 * Uploads a user image in three awaited steps: it compresses the file named by the request map's
 * "path" entry, posts it as a multipart body, then saves the returned server path as "userimg". A
 * null response or a non-zero code at either network step ends in Result.failure carrying the
 * server message.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.io.File

suspend fun uploadUserImg(entity: RequestEntity): Result<ResponseEntity<*>>{
    return coroutineScope {
        val imagePath = entity.map["path"]
        val imgFile = File(imagePath)
        // Each async is awaited at once, so compression, upload and save run strictly one after
        // another.
        val compressedFile = async {
            compressImageFile(imgFile)
        }.await()
        val body = NetUtils.createMultipartBody(compressedFile, "")
        val responseEntity = async {
            AppNetWork.upLoadUserImg(entity.headers, body)
        }.await()
        if (responseEntity == null) {
            Result.failure(RuntimeException("response body is null"))
        } else if (responseEntity.code != 0) {
            Result.failure(RuntimeException(responseEntity.msg.toString()))
        } else {
            val imgPath = responseEntity.data.path
            // save the uploaded image path as the user's image
            val responseEntity2 = async {
                AppNetWork.userImg(entity.headers,mapOf("userimg" to imgPath))
            }.await()
            if (responseEntity2 != null && responseEntity2.code==0){
                Result.success(ResponseEntity(0,"保存成功",null))
            }else{
                // When the second response is null, the safe call makes the failure message the
                // text "null".
                Result.failure(RuntimeException(responseEntity2?.msg.toString()))
            }
        }
    }
}
