/*
 * Serializable driver profile: identity, wallet, licence and road-transport document fields, plus
 * bank card, car and alct lists. Scalar fields are nullable strings left null until set. Lists
 * start empty, so callers can add to them without null checks. toString gives a log-friendly dump
 * with the wallet password masked.
 */
package com.jalnovan.library.entity

import java.io.Serializable
import java.util.ArrayList

class CpmttDriverInfo :Serializable{
 companion object {
  /**
   * A fixed version id keeps Java serialization from computing one from the class shape.
   */
  private const val serialVersionUID = 1L
 }
 var id :String? = null
 var  phone :String? = null
 var  name :String? = null
 var  identityNo :String? = null
 /**
  * toString never prints this field and writes *** in its place.
  */
 var walletPassword : String? = null
 var walletCount : String?= null

 var identityDownImg :String?= null
 var identityUpImg :String?= null
 var identityEffectiveEnd :String?= null
 var identityEffectiveStart :String?= null
 /**
  * The certification flag is kept as a string, not a Boolean.
  */
 var  isCertificationPassed :String? = null
 var createDate :String? = null
 //驾照信息
 var   licenseType :String? = null
 var  licenseNo :String? = null
 var  linceseEffectiveEnd :String? = null
 var  linceseEffectiveStart :String? = null
 var  linceseFirstTime :String? = null
 var   roadTrasportNo :String? = null
 var roadTransportLinceseEnd :String? = null
 var roadTransportLinceseStart :String? = null
 var linceseImg :String? = null
 var roadTransportImg :String? = null
 var roadTransportQualificationImg :String? = null// 从业资格证
 var roadTransportLinceseImg :String? = null// 道路运输经济证
//银行卡信息
 var cpmttDriverBankCardList: ArrayList<CpmttDriverBankCard> = arrayListOf()
//车辆信息
 var cpmttDriverCarList:ArrayList<CpmttDriverCar> = arrayListOf()
 /**
  * Like walletCount and createDate, this list is left out of toString.
  */
 var alct: ArrayList<AlctEntity> = arrayListOf()

 override fun toString(): String {
  // Field order here differs from declaration order, and the nested lists print through their own
  // toString.
  return "CpmttDriverInfo(id=$id, phone=$phone, name=$name, identityNo=$identityNo, " +
          "walletPassword=***, isCertificationPassed=$isCertificationPassed, " +
          "identityEffectiveStart=$identityEffectiveStart, identityEffectiveEnd=$identityEffectiveEnd, " +
          "identityUpImg=$identityUpImg, identityDownImg=$identityDownImg, licenseType=$licenseType, " +
          "licenseNo=$licenseNo, linceseEffectiveStart=$linceseEffectiveStart, " +
          "linceseEffectiveEnd=$linceseEffectiveEnd, linceseFirstTime=$linceseFirstTime, " +
          "roadTrasportNo=$roadTrasportNo, roadTransportLinceseStart=$roadTransportLinceseStart, " +
          "roadTransportLinceseEnd=$roadTransportLinceseEnd, linceseImg=$linceseImg, " +
          "roadTransportImg=$roadTransportImg, roadTransportQualificationImg=$roadTransportQualificationImg, " +
          "roadTransportLinceseImg=$roadTransportLinceseImg, cpmttDriverBankCardList=$cpmttDriverBankCardList, " +
          "cpmttDriverCarList=$cpmttDriverCarList)"
 }
}
