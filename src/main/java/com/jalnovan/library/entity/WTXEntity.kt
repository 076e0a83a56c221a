/*
 * Serializable record of a waybill's accept date, sender company, origin place, amount and id, all
 * optional.
 */
package com.jalnovan.library.entity

import java.io.Serializable

class WTXEntity(    var acceptDate :String? = null,//填写时间
                    var customerName : String? = null, //发件公司
                    var fromArea : String? = null, //发货地
                    var fromCity : String? = null,
                    var fromProvince : String? = null,
                    var money: String? = null,
                    var waybillId : String? = null
): Serializable{
 /**
  * Prints every constructor field, and money stays a string, so no number formatting is applied.
  */
 override fun toString(): String {
  return "WTXEntity(acceptDate=$acceptDate, customerName=$customerName, fromArea=$fromArea," +
          " fromCity=$fromCity, fromProvince=$fromProvince, money=$money, waybillId=$waybillId)"
 }
}
