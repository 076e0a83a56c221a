/*
 * Carries one activity record between Android components as a Parcelable; the target, url and attr
 * fields may be null.
 */
package com.quamero.jalnovan.logic.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties, so every property added
 * here is also written to the parcel.
 */
@Parcelize
data class AppActionRes (
        val id:Long,
        val activityTitle :String,
        val activityImgPath :String,
        val activityType :Int,
        val activityTarget :String?,
        val activityUrl :String?,
        val activityState :Int,
        val userId :Long,
        val createDateTime :String,
        val activityIntervalHour :Int,
        val attrTargetKey :String?,
        val attrTargetVal :String?
): Parcelable
