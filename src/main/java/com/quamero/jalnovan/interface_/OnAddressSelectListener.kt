/*
 * A single required callback that delivers a start string and an end string.
 */
package com.quamero.jalnovan.interface_

interface OnAddressSelectListener {
    fun onSelect(start: String, end: String)
}
