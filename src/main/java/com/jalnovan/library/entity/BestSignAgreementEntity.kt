package com.jalnovan.library.entity

import java.io.Serializable

/**
 * A signed agreement: account is the driver's mobile, rowid the waybill id, bank_user_* the bank
 * account named in the agreement.
 */
class BestSignAgreementEntity(var account: String? = null, var rowid: String? = null,
                              var contractId: String? = null, var signTime: String? = null,
                              var bank_user_account: String? = null,
                              var bank_user_name: String? = null) : Serializable
