/*
 * Sets up image compression by applying fixed quality, resolution and file-size limits to a given
 * Compression.
 */
package com.quamero.jalnovan.logic

import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size

/**
 * Because it is an object of this function type, it can be passed wherever a Compression setup
 * lambda is expected.
 */
internal object FileCompression : (Compression) -> Unit {
    override fun invoke(compression: Compression) {
        //压缩质量
        compression.quality(60)
        //图片分辨率
        compression.resolution(640, 480)
        //文件大小上限 2MB
        compression.size(2_097_152)
    }
}
