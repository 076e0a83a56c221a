/*
 * onSelect hands over an SDKRemarkEntity, while onCancel has an empty default body.
 */
package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.entity.SDKRemarkEntity

interface OnSDKStopListener {
    fun onSelect(entity: SDKRemarkEntity)
    fun onCancel() {}
}
