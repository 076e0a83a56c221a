/*
 * A name and num pair whose Parcelable code is generated by @Parcelize, so it can travel in
 * Android bundles.
 */
package com.quamero.jalnovan.logic.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UrgentEntity(
    val name: String,
    val num: String
) : Parcelable
