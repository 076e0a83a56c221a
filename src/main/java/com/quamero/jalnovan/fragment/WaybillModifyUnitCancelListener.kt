/*
 * A single shared XPopup cancel listener whose cancel callback does nothing.
 */
package com.quamero.jalnovan.fragment

import com.lxj.xpopup.interfaces.OnCancelListener

object WaybillModifyUnitCancelListener: OnCancelListener {
    override fun onCancel() {
    }
}
