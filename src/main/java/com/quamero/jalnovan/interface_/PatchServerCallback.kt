/*
 * onSuccess gets a nullable T chosen at each call, and onFailure gets an Exception.
 */
package com.quamero.jalnovan.interface_

interface PatchServerCallback {
    fun <T> onSuccess(data: T?)
    fun onFailure(error: Exception)
}
