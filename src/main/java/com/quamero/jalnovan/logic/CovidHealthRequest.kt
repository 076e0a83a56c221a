/*
 * Compresses the image at the map's "path", wraps it as a multipart body and uploads it through
 * AppNetWork.covidHealth with the headers and map. It returns a success only for a non-null reply
 * with code 0. The steps run in order inside one coroutineScope, so the upload starts only after
 * compression has finished.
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

/**
 * TITLE: 健康码上传
 */

internal suspend fun covidHealthRequest(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val result = coroutineScope {
        // A missing "path" throws a NullPointerException before anything is uploaded.
        val compressedImage =
            Compressor.compress(App.instance, File(requestEntity.map["path"]!!)) {
                covidNucleinConstraint()
            }
        val body = NetUtils.createMultipartBody(compressedImage, "")

        val covidHealth = async {
            AppNetWork.covidHealth(requestEntity.headers, body, requestEntity.map)
        }
        covidHealth.await()
    }
    return if (result != null && result.code == 0) {
        Result.success(result)
    } else {
        Result.failure(RuntimeException(result?.msg.toString()))
    }
}
