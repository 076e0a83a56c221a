/*
 * Two required no-argument callbacks, one for register and one for login.
 */
package com.quamero.jalnovan.interface_

interface OnFragmentSelectListener {
    fun onSelectRegister()
    fun onSelectLogin()
}
