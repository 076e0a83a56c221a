package com.quamero.jalnovan.logic.model

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.android.parcel.Parcelize

/**
 * 集装箱信息
 */
@Parcelize
data class ContainerEntity(
    val containerNum: String,
    val containerSign: String,
    val spec: String,
    var quality: BigDecimal?,
    val seq: Int?
):Parcelable
