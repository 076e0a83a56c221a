/*
 * A single callback that gives start and end strings, with the same shape as
 * OnAddressSelectListener.
 */
package com.quamero.jalnovan.interface_

interface OnDatePickerSelectListener {
    fun onSelect(start: String, end: String)
}
