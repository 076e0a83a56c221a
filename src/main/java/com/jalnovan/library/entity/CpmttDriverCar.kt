/*
 * Serializable vehicle record of a driver, holding registration data, name and code pairs for
 * business type, length and plate type, licence image strings and a nested CpmttDriverInfo user.
 * Every field starts null and is filled by assignment after construction, and toString gives a
 * readable dump of most of them.
 */
package com.jalnovan.library.entity

import java.io.Serializable

class CpmttDriverCar : Serializable {
    var id: String? = null//主键id
    var user: CpmttDriverInfo? = null//用户
    var owner: String? = null//所有人
    var plateNo: String? = null//车牌号
    var VINNo: String? = null//vin号
    var carEngineNo: String? = null//发动机号
    var vehicleBrand: String? = null//厂牌型号
    var type: String? = null
    var carLoad: String? = null//能载重
    var registrationCertificateNo: String? = null//注册登记编号
    /**
     * Each name field here is stored beside its code field, with nothing in this class keeping the
     * two in agreement.
     */
    var busTypeName: String? = null//行驶证主营业务名称
    var busTypeCode: String? = null//行驶证主营业务代号
    var lengthName: String? = null//长度名称
    var lengthCode: String? = null//长度代号
    var plateTypeName: String? = null//车牌类型名称
    var plateTypeCode: String? = null//车牌类型代号

    var linceseUpImg: String? = null//驾驶证（正）
    var linceseDownImg: String? = null//驾驶证（反）
    var linceseMainImg: String? = null//驾驶证（副）

    var carTypeId: String? = null

    // linceseMainImg and carTypeId are not part of the text form
    override fun toString(): String {
        // The nested user is rendered by the user object's own toString, or prints null when
        // unset.
        return "CpmttDriverCar(id=$id, user=$user, owner=$owner, plateNo=$plateNo, VINNo=$VINNo, carEngineNo=$carEngineNo, vehicleBrand=$vehicleBrand, type=$type, carLoad=$carLoad, registrationCertificateNo=$registrationCertificateNo, busTypeName=$busTypeName, busTypeCode=$busTypeCode, lengthName=$lengthName, lengthCode=$lengthCode, plateTypeName=$plateTypeName, plateTypeCode=$plateTypeCode, linceseUpImg=$linceseUpImg, linceseDownImg=$linceseDownImg)"
    }

    companion object {

        /**
         * Serialization version number kept in the companion object, the same value that
         * CpmttDriverBankCard uses.
         */
        private val serialVersionUID = 1L
    }
}
