/*
 * onOkClick does nothing by default, while onGuideClick must be implemented.
 */
package com.quamero.jalnovan.interface_

interface OnLocationMapListener {
    fun onOkClick() {}

    fun onGuideClick()
}
