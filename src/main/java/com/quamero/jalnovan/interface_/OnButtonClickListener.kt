/*
 * A single required no-argument callback that is invoked for a positive click.
 */
package com.quamero.jalnovan.interface_

interface OnButtonClickListener {
    fun onPositiveClick()
}
