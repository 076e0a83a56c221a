/*
 * A single required callback that passes one selected date as a String.
 */
package com.quamero.jalnovan.interface_

interface OnDateSelectListener {
    fun onSelect(date: String)
}
