/*
 * Two required no-argument callbacks, one for selecting and one for cancelling.
 */
package com.quamero.jalnovan.interface_

interface OnAcceptAgreListener {
    fun onSelect()
    fun onCancel()
}
