/*
 * Serializable bank card record of a driver, holding bank, card and identity image strings plus a
 * nested CpmttDriverInfo user, with every field starting null and set by assignment.
 */
package com.jalnovan.library.entity

import java.io.Serializable

class CpmttDriverBankCard : Serializable {
    var id: String? = null//主键id
    var user: CpmttDriverInfo? = null//用户信息
    var bankName: String? = null//银行名称
    var bankAddress: String? = null//开户行地址
    var ownerName: String? = null//持卡人
    var cardNo: String? = null//银行卡号
    var identityDownImg: String? = null//身份证（反面）
    var identityUpImg: String? = null//身份证（正面）

    override fun toString(): String {
        // The user part of this text comes from the user object's own toString, or prints null
        // when unset.
        return "CpmttDriverBankCard(id=$id, user=$user, bankName=$bankName, bankAddress=$bankAddress, ownerName=$ownerName, cardNo=$cardNo, identityDownImg=$identityDownImg, identityUpImg=$identityUpImg)"
    }

    companion object {

        /**
         * Serialization version number kept in the companion object.
         */
        private val serialVersionUID = 1L
    }
}
