/*
 * Company record held as a data class, so equality, hashing, copy and the text form all come from
 * its eighteen constructor properties.
 */
package com.jalnovan.library.entity

/**
 * No property has a default, so every caller must pass all eighteen values, using null where a
 * value is absent.
 */
data class CompanyEntity(

    var alctCode: String?,
    var alctKey: String?,
    var alctSecret: String?,
    var businessLicense: String?, // 营业执照
    var companyId: String?, // 公司id
    var createrUserId: String?, // 创建人ID
    var creditId: String?, // 征信id
    var etcCode: String?,
    var id: String?,
    var jdCode: String?,
    var legalPersionPhone: String?, // 法人手机
    var legalPersonDimgDown: String?, // 法人身份证反面
    var legalPersonDimgUp: String?, // 法人身份证正面
    var legalPersonDnumber: String?, // 法人身份证号
    var legalPersonName: String?, // 法人姓名
    var name: String?, // 公司名称
    var profit: String?, // 利润率
    var status: String? // 状态
)
