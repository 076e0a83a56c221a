package com.jalnovan.library.entity

import java.io.Serializable

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Any field change
 * stops older serialized forms from being read.
 */
class CspsWaybillDestination: Serializable {
 val isDelivers :String? = null //是否签收，0未签收 1已签
 val goodsCount :String? = null  //货物数量
 val goodsPrice :String? = null
 val deliversTime :String? = null //签收时间

 val toArea :String? = null//": "最终送 区 ",
 val toLat :String? = null//": "最终送 纬度 ",
 val toLong :String? = null// "最终送 经度 ",
 val toPlaceName :String? = null //详细地点
 val id :String? = null
 val consigneeName :String? = null //收货人名字
 var isEntrust :String? = null //是否是委托方货物

 val consigneePhone :String? = null//收货人电话
 val goodsDescribe :String? = null //货物描述
 val goodsMeterageType :String? = null //计量单位
 val toAreaCode :String? = null//": "最终送 区编码",
 val toCity :String? = null//": "最终送 市 ",
 val toProvince :String? = null//": "最终送 省 ",
 //回单 字段
 var receiptImg :String? = null  //回单图片
 var unloadImg :String? = null  //卸货图片
 var isLast :String? = null  //最后一个送货
 var waybill :CspsWaybill? = null
}
