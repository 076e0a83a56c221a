/*
 * Defines a reusable Compressor configuration that sets image compression quality to 60.
 */
package com.quamero.jalnovan.logic

import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.quality

val compressedImageFile: Compression.() -> Unit = {
    quality(60)
}
