/*
 * Groups the Android runtime permission names the app requests, both as one combined array and as
 * per-feature arrays.
 */
package com.quamero.jalnovan.utils

import android.Manifest
import android.os.Build

object PermisDatas {

    /**
     * 权限列表
     */
    val permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.CALL_PHONE
    )

    /**
     * Each getter builds a fresh array on every access, so a caller that changes the result does
     * not affect other callers.
     */
    val locationPermis
        get() = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

    val externalPermis
        get() = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

    val cameraPermis
        get() = arrayOf(
            Manifest.permission.CAMERA
        )

    val callPhonePermis
        get() = arrayOf(
            Manifest.permission.CALL_PHONE
        )

    /* Some callers use the Java-style getters. */
    @JvmName("locationPermisArray") fun getLocationPermis() = locationPermis
    @JvmName("cameraPermisArray") fun getCameraPermis() = cameraPermis
    @JvmName("callPhonePermisArray") fun getCallPhonePermis() = callPhonePermis

    /**
     * Computed once when the object initializes; below API 29 (Q) it holds no permission name.
     */
    val ACCESS_BACKGROUND_LOCATION =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            ""
        }


}
