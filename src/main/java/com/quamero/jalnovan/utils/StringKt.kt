/*
 * Shows short toasts using App.instance as the context, either on a String receiver or for a
 * nullable message.
 */
@file:JvmName("StringKt")

package com.quamero.jalnovan.utils

import android.widget.Toast
import com.quamero.jalnovan.app.App

fun String.showToast() {
    Toast.makeText(App.instance, this, Toast.LENGTH_SHORT).show()
}

/**
 * Both functions would otherwise compile to showToast(String) in StringKt, so this one gets
 * another JVM name.
 */
@JvmName("showToastMessage")
fun showToast(msg: String?) {
    Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
}
