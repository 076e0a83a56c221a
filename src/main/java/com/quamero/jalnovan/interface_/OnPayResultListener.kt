/*
 * Two required no-argument callbacks, one to confirm and one to cancel.
 */
package com.quamero.jalnovan.interface_

interface OnPayResultListener {
    fun confirm()
    fun cancel()
}
