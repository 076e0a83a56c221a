/*
 * Mutable, serializable holder for one payment-related record with price fields, route, waybill,
 * goods, payer and signer details. Every property has a default of zero, false or null, so it can
 * be built with no arguments.
 */
package com.quamero.jalnovan.entity

import java.io.Serializable

/**
 * As a data class, equals and hashCode cover every constructor property, including the mutable
 * isCheck flag, so changing a field alters its hash.
 */
data class NotWithdrawnEntity(
    var id: Int = 0,
    var createtime: String? = null,
    var type: Int = 0,
    var state: Int = 0,
    var price: Double = 0.0,
    var oldprice: Double = 0.0,
    var newprice: Double = 0.0,
    var remarks: String? = null,
    var target: String? = null,
    var targetid: Int = 0,
    var driverid: Int = 0,
    var surplusprice: Double = 0.0,
    var jindiecode: String? = null,
    var orderid: String? = null,
    var fromlocation: String? = null,
    var tolocation: String? = null,
    var waybillid: String? = null,
    var goodsname: String? = null,
    var isCheck: Boolean = false,
    var payaccount: String? = null,
    var paybank: String? = null,
    var payname: String? = null,
    var signname: String? = null,
    var signaccount: String? = null,
    var businesstype: Int = 0
) : Serializable {

}
