/*
 * Pairs a waybill's numeric id and number with the taker's nucleic acid test details.
 */
package com.quamero.jalnovan.logic.model

data class NucleinResult(
    val waybillId: Long,
    val waybillNum: String,

    val username: String?, // 接单人名称
    val nucleinResult: String?,// 核酸检测结果
    val nucleinDateTime: String?,//核酸采样时间：
    val logId: String?,// 核酸马甲单返回log_id
    val filepath: String?// 核酸图片路径
)
