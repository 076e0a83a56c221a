/*
 * onSelect passes a num string and is required; onCancel has an empty default body.
 */
package com.quamero.jalnovan.interface_

interface OnUrgentListener {
    fun onSelect(num: String)
    fun onCancel() {}
}
