/*
 * Positive-button listener whose click handler is empty, so pressing triggers nothing.
 */
package com.quamero.jalnovan.fragment

import com.quamero.jalnovan.interface_.OnButtonClickListener

class WaybillInProgressClickListener(): OnButtonClickListener {

    override fun onPositiveClick() {
    }

}
