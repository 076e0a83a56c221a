package com.jalnovan.library.entity

import java.io.Serializable
import java.util.ArrayList

class CspsWaybill: Serializable {
 companion object {
  /**
   * Fixed so that adding or removing fields does not stop older serialized waybills from being
   * read.
   */
  private const val serialVersionUID = 1L
 }

 /**
  * Codes 0 to 8 must stay distinct. stauts holds a status as text, so convert it before comparing
  * with these Int values.
  */
 object WaybillStatus	{
  //运单状态
  val CJYD_STATUS = 0
  val QX_STATUS = 1	//已取消
  val BZJ_STATUS = 2
  val YJD_STATUS = 3	//已接单
  val KSPS_STATUS = 4	//开始配送
  val YSD_STATUS = 5 	//已收单
  val YQS_STATUS = 6 	//已签收
  val YJS_STATUS = 7 	//已接受
  val YWC_STATUS = 8	//已完成
 }



 /**
  * These are val with a null default, so Kotlin code cannot set them after construction. They stay
  * null unless filled reflectively.
  */
 val withdrawStatus :String? = null
 val driverIncomeFinal :String? = null
 val chooseCarId :String? = null
 val chooseBankCardId :String? = null
 val acceptDate :String? = null
 val waybillType :String? = null
 var id :String? = null
 var alctCode :String? = null
 val driverIncome :String? = null//": "车队司机所得或个人车司机预估所得费用 ",
 val driverIncomeTotal :String? = null//": "预估费用合计",
 val driverIncomeTotalFinal :String? = null

 val profit :String? = null // 利润
 val fromArea :String? = null//": "发货地 区 ",
 var fromLat :String? = null//": "发货地 纬度 ",
 var fromLong :String? = null//": "发货地 经度 ",
 var fromPlaceName :String? = null//": "详细发货地 名称 ",
 val fromProvince :String? = null//": "发货地 省 ",
 val goodsCount :String? = null//": "货物数量 ",
 val goodsDescribe :String? = null//": "货物描述 ",
 val goodsMeterageType :String? = null//": "计量单位 ",
 var goodsName :String? = null//": "货物名 ",
 val goodsPrice :String? = null//": "货物价格 ",
 val goodsTransportPrice :String? = null//": "货物运费 ",
 val goodsType :String? = null//": "货物类型 ",
 val stauts :String? = null//": "单据状态 ",
 var pickImg :String? = null//":"取货经过 图片",
 val fromCity :String? = null//": "发货地 市 ",
 val fromAreaCode :String? = null//": "发货地 区编码",
 var toPlaceName :String? = null//": "最终送 详细地名称 ",
 var toLat :String? = null//": "最终送 纬度 ",
 var toLong :String? = null// "最终送 经度 ",
 val consignorName :String? = null//": "发货人",
 val consignorPhone :String? = null//": "发货人电话",
 val customerName :String? = null//": "所属公司",
 val createUserId :String? = null//": "创建 用户编号 ",
 val tripartiteCompanyId :String? = null//": "三方公司id ",
 val goodsCountFinal :String? = null//": "货物数量汇总",
 val createDate :String? = null//": "创建时间",
 var isSelf :Int = 0//": "是否自发",
 val damage :String? = null //": "是否破损; 0 无 1有
 val damageFinal :String? = null //": "破损费",
 val carLoadCount: String? = null //": "装车量 如: 1×1.6",
 /**
  * A destination may point back to this waybill. Java serialization writes a shared instance only
  * once, so the cycle does not recurse.
  */
 val cspsWaybillDestinationList :ArrayList<CspsWaybillDestination> = arrayListOf()
 var chooseCarInfo : CpmttDriverCar? = null

 val contractNumber :String? = null
 var alctId :String? = null //联盟Id
 var alctKey :String? = null //联盟Key
 /**
  * Defaults to 1, fleet, when nothing else is set.
  */
 var userType :Int = 1 //1车队 0个车

 var bank_user_name : String? = null //银行户名
 var bank_user_account : String? = null //银行账号

 val driverId :String? = null //司机id



}
