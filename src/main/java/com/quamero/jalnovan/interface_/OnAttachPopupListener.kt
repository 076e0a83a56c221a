/*
 * A single callback that gives a selected position and the text at it.
 */
package com.quamero.jalnovan.interface_

interface OnAttachPopupListener {
    fun onSelect(pos: Int, text: String)
}
