/*
 * onSelect delivers a num string and is required; onCancel is optional, with an empty default
 * body.
 */
package com.quamero.jalnovan.interface_

interface OnWalletPwdListener {
    fun onSelect(num: String)
    fun onCancel() {}
}
