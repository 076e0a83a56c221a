/*
 * Supplies Compressor settings that only set output quality to 60.
 */
package com.quamero.jalnovan.logic

import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.quality

object SuggImgCompression : (Compression) -> Unit {
    override fun invoke(compression: Compression) {
        compression.apply { quality(60) }
    }

}
