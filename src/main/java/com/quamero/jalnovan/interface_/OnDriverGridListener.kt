/*
 * A single callback that gives the clicked grid position and its ItemEntity.
 */
package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.entity.ItemEntity

interface OnDriverGridListener {
    fun onItemClick(pos: Int, item: ItemEntity)
}
