/*
 * Supplies a reusable Compressor constraint block that shrinks photos before they are sent.
 */
package com.quamero.jalnovan.logic

import android.graphics.Bitmap
import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size

/**
 * Each call returns a new lambda: resolution 640x480, JPEG quality 50, and a size limit of
 * 1024*1024*2 = 2,097,152 bytes.
 */
fun pickupPundWeighImgCompression(): Compression.() -> Unit = {
    resolution(640, 480)
    quality(50)
    format(Bitmap.CompressFormat.JPEG)
    size(1024 * 1024 * 2)
}
