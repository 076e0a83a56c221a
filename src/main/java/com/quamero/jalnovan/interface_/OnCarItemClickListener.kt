/*
 * A single callback that gives the clicked position and its CarInfo.
 */
package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.entity.CarInfo

interface OnCarItemClickListener {
    fun onCarClick(pos: Int, carInfo: CarInfo)
}
