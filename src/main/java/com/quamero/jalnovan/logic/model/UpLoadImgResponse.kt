/*
 * Wraps a single path string; data-class equality compares only that path.
 */
package com.quamero.jalnovan.logic.model

data class UpLoadImgResponse(
    val path: String,
)
