package com.quamero.jalnovan.entity

import java.io.Serializable
import java.math.BigDecimal

/**
 * Every field is a var with a default, so an instance can be built empty and filled in step by
 * step. For text fields an unset value is "", while for numbers and BigDecimal fields it is null,
 * so the two need different checks. Because this is a data class, equals, hashCode and copy cover
 * every field, including isCheck. Ticking a row therefore changes its equality and hash, and an
 * instance mutated while held in a hash set or map key can no longer be found there. All field
 * types are Serializable. The serial version is computed from the class shape, so adding, removing
 * or retyping a field makes earlier serialized copies unreadable.
 */
data class CarInfo(
        var id: Int? = null,
        var licenseplateno: String = "",//号牌号码
        var standardvehicletype: String = "",//标准车型
        var vehicleidentitycode: String = "",//车辆识别代码
        var brand: String = "",//品牌
        var enginenumber: String = "",//发动机号码
        var ownerP: String = "",//所有权
        var usageP: String = "",//使用性质
        var loadP: String = "",//燃料种类
        var affiliatedenterprise: String = "",//隶属企业
        var transportlicenseno: String = "",//道路运输证号
        var transportlicenseexpiredate: String = "",//道路运输证起始日期/有效期
        var vehicleregistrationcertificateno: String = "",//车辆行驶证号
        var nfcid: String = "",
        var createtime: String = "",//创建时间
        var carmsg: String = "",//车辆信息
        var cartype: String = "",//车辆类型
        var mobile: String = "",//车机sim卡号
        var alctcode: String = "",//车机编号
        var status: Int? = null,//审核状态
        var driverid1: Int? = null,//审核人
        var driverid2: Int? = null,//干线司机id
        var driverid3: Int? = null,//原车队司机id
        var carLen: String = "",//车长
        var cplx: String = "",//车牌类型
        var clfl: String = "",//车辆分类
        var transportlicensestarttime: String = "",//道路运输证起始日期开始
        var transportlicenseendtime: String = "",//道路运输证起始日期结束
        var isnet: Int? = null,//是否有效（0 有效，1 无效）
        var gkxy: String = "",//共享意愿:(1、非共享;2:优先共享;3、非接单;4:注册共享;)
        var vehicleregistration: String = "",//道路运输证号
        var jyjl: String = "",//机动车经营许可证编号
        var hdzzl: BigDecimal? = null,//核定载重量
        var zbzl: BigDecimal? = null,//整备质量
        var wkcc: String = "",//外廓尺寸
        var hdzrs: Int? = null,//核定载人数
        var zzl: BigDecimal? = null,//总质量
        var rylx: String = "",//燃料类型
        var zqyzzl: BigDecimal? = null,//准牵引总质量
        var bz: String = "",//备注
        var dabh: String = "",//档案编号
        var xszfystatus: Int? = null,//行驶证验证状态(0为未验证，1为已验证)
        var trancetype: Int? = null,//变速箱类型（0:自动；1:手动；3:AMT）
        var vehicleregistrationurl: String = "",//道路运输证照
        var affiliationagreementurl: String = "",//隶属合同
        var energytype: String = "",//能源类
        var transportbusinesslicenceno: String = "",//经营许可证编号
        var transportbusinesslicencestartdate: String = "",//经营许可证有效期起始日
        var transportbusinesslicenceenddate: String = "",//经营许可证有效期截止日
        var transportbusinesslicencescope: String = "",//经营范围
        var carowneruscc: String = "",//车主营业执照号
        var transportlicensescope: String = "",//台（班）期（可多选；6两班,12,24,周,一周两次,一周三次,一周四次,一周五次,一周六次,半月,二十日,月,双月）
        var vehiclelicenseissueorgnization: String = "",//道路运输证发证机关
        var vehiclelicenseregistertime: String = "",//车辆注册日期
        var vehiclelicenseissuetime: String = "",//道路运输证发证日期
        var vehiclelicenseissueorg: String = "",//组织机构代码证
        var xszUrl: String = "",//行驶证照片正本
        var xszzyurl: String = "",//行驶证/道路运输证主页
        var xszfyurl: String = "",//行驶证/道路运输证副页
        var trailerlicensehomeurl: String = "",//挂车/驾驶证主页
        var trailerlicensesubpositiveurl: String = "",//挂车/驾驶证副页
        var trailerlicensesubnegativeurl: String = "",//水路运输许可证
        var transportationcerturl: String = "",//水路运输许可证照片
        var transportbusinesslicenceurl: String = "",//道路运输经营许可证照片
        var trailerVehicleLicenseEndTime: String = "",//挂车车辆行驶证有效期，永久则保存为“长期”
        var vehicleLicenseEndTime: String = "",//车辆行驶证有效期，永久则保存为“长期”
        var drivermobile: String = "",//临时人员费手机号
        var isCheck: Boolean = false,//是否选择
        var trailerno: String = "",
        var axesNum: Int? = null, //轴数
        var trailerTransportLicenseUrl: String = "",//永久道路运输证
        var trailerTransportLicenseVehicleTime: String = "",//永久道路运输证初次登记日期
        var trailerTransportLicenseEndTime: String = "",//永久道路运输证终止日期
        var trailerTransportLicenseStartTime: String = "",//永久道路运输证起始日期
        var trailer: String = ""//挂车信息
) : Serializable
