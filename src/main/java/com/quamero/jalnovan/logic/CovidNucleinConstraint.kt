/*
 * Sets the Compressor limits that covidHealthRequest applies before upload: quality 60, resolution
 * 640 by 480, and a size cap of 2,097,152 bytes.
 */
package com.quamero.jalnovan.logic

import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size

/**
 * TITLE: 图片压缩
 */

internal fun Compression.covidNucleinConstraint() {
    quality(60)
    resolution(640, 480) // 分辨率
    size(2 * 1024 * 1024) // 大小在2M以内
}
