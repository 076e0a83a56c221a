/*
 * Sends an image file to the OCR SDK's vehicle or driving licence recognition and adapts the SDK's
 * callback. listenerOf wraps a ServiceListener so that success passes the response's JSON text and
 * failure passes the error message, both through the same onResult.
 */
package com.jalnovan.library.utils

import android.content.Context
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import java.io.File

/**
 * Licence recognition through the OCR SDK; the listener gets the response JSON, or the error
 * message when recognition fails.
 */
object RecognizeService {
    interface ServiceListener {
        fun onResult(result: String)
    }

    private fun listenerOf(listener: ServiceListener) = object : OnResultListener<OcrResponseResult> {
        override fun onResult(result: OcrResponseResult) {
            listener.onResult(result.jsonRes)
        }

        override fun onError(error: OCRError) {
            // Callers cannot tell an error from a result by the method called. A null message
            // becomes an empty string.
            listener.onResult(error.message ?: "")
        }
    }

    fun recVehicleLicense(ctx: Context, filePath: String, listener: ServiceListener) {
        val param = OcrRequestParams()
        param.imageFile = File(filePath)
        OCR.getInstance(ctx).recognizeVehicleLicense(param, listenerOf(listener))
    }

    fun recDrivingLicense(ctx: Context, filePath: String, listener: ServiceListener) {
        val param = OcrRequestParams()
        param.imageFile = File(filePath)
        OCR.getInstance(ctx).recognizeDrivingLicense(param, listenerOf(listener))
    }
}
