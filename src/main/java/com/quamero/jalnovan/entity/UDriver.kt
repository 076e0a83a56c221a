/*
 * Holds one driver's record as a single mutable value: personal identity, driving licence and
 * qualification certificate details with their validity dates, the carrier company and its
 * transport permit, a contact person, and string references to uploaded document images. Every
 * property has a default, so the class can be built with no arguments and then filled in field by
 * field.
 */
package com.quamero.jalnovan.entity

/**
 * Strings default to empty and status, personalType and the three car ids default to null, so an
 * unset value shows up as "" or null rather than causing a failure. Dates are kept as plain
 * strings and are not parsed or checked here. identityno and identityNo differ only in case, so
 * they are two separate properties. equals, hashCode and copy cover every property.
 */
data class UDriver(
        var id: Long = 0,
        var drivername: String = "",
        var identityno: String = "",
        var mobile: String = "",
        var identityEffectivestartdate: String = "",  //正面标注起始时间
        var identityEffectiveenddate: String = "", //正面标注终止时间
        var licenseno: String = "",  //驾照编号
        var drivinglicenseEffectivestartdate: String = "",  //反面标注起始时间
        var drivinglicenseEffectiveenddate: String = "", //反面标注终止时间
        var licensefirstgetdate: String = "", //初次发证时间
        var licensetype: String = "",  //准驾车型
        var drivinglicenseissueorg: String = "", //发证机关 / 机构
        var status: Int? = null, //审核状态
        var car1id: Int? = null,
        var car2id: Int? = null,
        var car3id: Int? = null,
        var userimg: String = "",
        var sfzZUrl: String = "", //身份证正面
        var sfzFUrl: String = "", //身份证反面
        var cyzgzUrl: String = "", //从业资格证
        var jszUrl: String = "", //驾驶证
        var study: Boolean = false, //是否已完成课程

        var qualificationCertificateProvince: String = "",//从业资格证发证省份
        var qualificationCertificateVehicleTime: String = "",//从业资格证初次领证日期
        var qualificationCertificateStartTime: String = "",//从业资格证生效日期
        var qualificationCertificateEndTime: String = "",//从业资格证失效日期
        var qualificationCertificateCheckUrl: String = "",//从业资格证年检记录
        var registeredResidenceAddress: String = "",//户籍地址
        var politicalOutlook: String = "",//政治面貌
        var personalType: Int? = null,//司机类型
        var drivingLicenseEffectiveBackUrl: String = "",//驾驶证背面
        var drivingLicenseEffectiveVehicleTime: String = "",

        var qualificationCertificateCheckStartTime: String = "",//从业资格证年检起始日期
        var qualificationCertificateCheckEndTime: String = "",//从业资格证年检结束日期

        var actualCarrierName: String = "",//实际承运公司名称
        var identityNo: String = "",//合同统一社会信用代码
        var identityFrontUrl: String = "",//营业执照
        var companyIdentityNo: String = "",//税号
        var transportBusinessPermitUrl: String = "",//道路运输经营许可证
        var transportBusinessPermitExpireStart: String = "",//道路运输经营许可证-生效日期
        var transportBusinessPermitExpireEnd: String = "",//道路运输经营许可证-有效日期
        var transportBusinessPermitScope: String = "",//道路运输经营许可证-经营范围
        var transportBusinessPermitNo: String = "",//道路运输经营许可证-编号
        var legalName: String = "",

        var contactName: String = "",
        var contactPhone: String = "",
        var contactIdentityFrontUrl: String = "",
        var contactIdentityBackUrl: String = "",
        var contactAddress: String = ""
)
