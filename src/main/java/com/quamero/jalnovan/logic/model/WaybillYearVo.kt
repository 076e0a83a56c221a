package com.quamero.jalnovan.logic.model

// 年内容费数据分析
data class WaybillYearVo(val type: Int?,
                         val year: String?,
                         val totalFee: Int?,
                         val totalWabyill: Int?,
                         val month: List<WaybillYearMonthRes>?) {

}
