/*
 * Bundles two upload outcomes, either of which may be null.
 */
package com.quamero.jalnovan.logic.model

data class PicUpLoadRes(val res: UpLoadResult?, val alctEntity: AlctEntity?
)
