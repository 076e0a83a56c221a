package com.quamero.jalnovan.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** 生成二维码图片（ZXing），可在中间叠加 logo */
object QRCodeHelper {

    /**
     * @param errorCorrection 容错级别 L/M/Q/H
     * @param margin 白边宽度（模块数）
     * @param logoPercent logo 边长占二维码边长的比例
     * 内容为空或尺寸非法时 ZXing 抛出 IllegalArgumentException
     */
    fun createQRCodeBitmap(
        content: String?, width: Int, height: Int,
        characterSet: String?, errorCorrection: String?, margin: String?,
        colorBlack: Int, colorWhite: Int,
        logoBitmap: Bitmap?, logoPercent: Float
    ): Bitmap {
        val hints = HashMap<EncodeHintType, Any>()
        if (!characterSet.isNullOrEmpty()) hints[EncodeHintType.CHARACTER_SET] = characterSet
        if (!errorCorrection.isNullOrEmpty()) hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.valueOf(errorCorrection)
        if (!margin.isNullOrEmpty()) hints[EncodeHintType.MARGIN] = margin
        val matrix = QRCodeWriter().encode(content ?: "", BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (matrix.get(x, y)) colorBlack else colorWhite
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888)
        if (logoBitmap == null || logoPercent <= 0f || logoPercent >= 1f) return bitmap
        val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val logoW = (width * logoPercent).toInt()
        val logoH = (height * logoPercent).toInt()
        val left = (width - logoW) / 2
        val top = (height - logoH) / 2
        Canvas(out).drawBitmap(logoBitmap, null, Rect(left, top, left + logoW, top + logoH), null)
        return out
    }
}
