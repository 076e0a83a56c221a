/*
 * All three callbacks have empty default bodies, so implementers override only the ones they need.
 */
package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.entity.BiddingRecordEntity

interface OnBiddingListener {
    fun onSelect(num: String, cph: String) {}
    fun onDelete(pos: Int, entity: BiddingRecordEntity) {}
    fun onCancel() {}
}
