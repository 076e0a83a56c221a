package com.quamero.jalnovan.entity

/**
 * Every field has a default, so SignEntity() is valid, with id 0 and all text fields null.
 */
data class SignEntity constructor(
    var id: Int = 0,
    var account: String? = null,//用户账号
    var contractid: String? = null,//合同编号
    var rowid: String? = null,//条件id
    var creattime: String? = null,//创建时间
    var signtime: String? = null,//签署时间
    var bankUserName: String? = null,//银行卡户主名称
    var bankUserAccount: String? = null,//银行卡账号
    var isupdate: String? = null,//是否更新
    var bankcardimg: String? = null,//账户凭证
    var signmsg: String? = null,//错误信息
    var agrestatu: String? = null//合同状态
)
