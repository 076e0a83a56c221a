/*
 * A single required callback that reports a selected Int type.
 */
package com.quamero.jalnovan.interface_

interface OnPartyReportListener {
    fun onSelect(type: Int)
}
