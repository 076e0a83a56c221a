/*
 * Event message whose type is matched against the Event codes to pick which refresh to run.
 */
package com.jalnovan.library.entity

class RxBusEvent {
 object Event{
  //运单条数刷新
  val WAYBILL_COUNT_REFRASH = 1001
  //待运单状态下运单状态刷新
  val WAYBILL_UNDOWN_REFRASH = 1002
  //已完成运单状态下运单状态刷新
  val WAYBILL_DOWN_REFRASH = 1003
  //取消运单
  val WAYBILL_CANCLE_REFRASH = 1004
  //运费修改
  val WAYBILL_USER_PRICE = 1005
  //车辆修改
  val WAYBILL_USER_CAR = 1006
  // 首页的建议刷新列表
  val SUGG_LIST_REFRASH = 1007

 }
 /**
  * Zero matches no Event code.
  */
 var type = 0





}
