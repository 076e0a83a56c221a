/*
 * Positive-button listener that takes no action when the button is pressed.
 */
package com.quamero.jalnovan.fragment

import com.quamero.jalnovan.interface_.OnButtonClickListener

class WaybillCompanyInfoEmptyClickListener(): OnButtonClickListener {
    override fun onPositiveClick() {
        //不做处理
    }
}
