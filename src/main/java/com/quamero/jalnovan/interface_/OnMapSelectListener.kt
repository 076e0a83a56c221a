/*
 * onSelect reports an Int type and is required; onCancel has an empty default body.
 */
package com.quamero.jalnovan.interface_

interface OnMapSelectListener {
    fun onSelect(type: Int)
    fun onCancel() {}
}
