/*
 * onSelect passes an Int type and is required; onCancel has an empty default body.
 */
package com.quamero.jalnovan.interface_

interface OnPhotoSelectListener {
    fun onSelect(type: Int)
    fun onCancel() {}
}
