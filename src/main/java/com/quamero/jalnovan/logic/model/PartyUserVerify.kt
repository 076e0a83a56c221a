package com.quamero.jalnovan.logic.model

//司机实名认证信息
data class PartyUserVerify(
    val id: Int,
    val userId: Int,
    val username: String,
    val userIdNumber: String,
    val phone: String,
    val memberIdNumber: String,
    val status: Int,
    val remark: String?,//备注
    val reviewDateTime: String?//审核时间
)
