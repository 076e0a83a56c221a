/*
 * Compresses a locally stored image named in the request, then uploads it as a multipart body;
 * serviceCall runs the whole request.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import java.io.File

suspend fun upLoadSuggImg(request: RequestEntity) =
    serviceCall<ResponseEntity<*>> {
        // The "path" entry must be present, because the !! below throws if it is missing.
        val path = request.map["path"]
        val response = AppNetWork.upLoadSuggImg(
            request.headers,
            NetUtils.createMultipartBody(
                Compressor.compress(
                    App.instance,
                    File(path!!)
                ) {
                    // default() applies Compressor's standard constraints here, not those from
                    // pickupPundWeighImgCompression.
                    default()
                },""
            )
        )
        // A response code of 0 means success; anything else fails with the server message
        if (response != null && response.code == 0) Result.success(response)
        else Result.failure(RuntimeException(response?.msg.toString()))
    }
