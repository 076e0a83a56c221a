package com.quamero.jalnovan.logic.model

/**
 * Origin fields are required; the destination location, every timestamp, and the payment and
 * refund fields are nullable and may be absent.
 */
data class MatchmakingFrontMoneyBill(
    val waybillid: String,//运单号
    val fromprovince: String,//发货地省
    val fromcity: String,//发货地市
    val fromarea: String,//发货地区
    val fromlocation: String,//发货地点
    val toprovince: String,//收货地省
    val tocity: String,//收货地市
    val toarea: String,//收货地区
    val tolocation: String?,//收货地点
    val receivetime: String?,//接单时间
    val pickuptime: String?,//提货时间
    val unloadtime: String?,//卸货时间
    val signtime: String?,//签收时间
    val orderAmount: Long?,//运单金额
    val payTime: String?,//支付时间
    val payType: Int?,//支付方式
    val payStatus: Int?,//支付状态
    val refundTime: String?,//退订时间
    val refundStatus: Int?//退订状态
)
