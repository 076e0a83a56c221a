/*
 * Holds a list of waybills plus a total that defaults to 0.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.UWaybill

data class Records(val total:Int=0,val records:List<UWaybill>)
