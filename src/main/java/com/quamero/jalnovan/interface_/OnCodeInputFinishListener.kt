/*
 * A callback pair: onInputFinish passes the code with a length, and onClose takes no arguments.
 */
package com.quamero.jalnovan.interface_

interface OnCodeInputFinishListener {
    fun onInputFinish(code: String, length: Int)
    fun onClose()
}
