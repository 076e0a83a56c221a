/*
 * Each message action takes an ids String, and onAgree takes a nullable Long that implementers
 * must handle.
 */
package com.quamero.jalnovan.interface_

interface OnMsgSelectListener {
    fun onRead(ids: String)
    fun onDelect(ids: String)
    fun onIgnore(ids: String)
    fun onAgree(waybillOtherId: Long?)
}
