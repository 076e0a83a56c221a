package com.quamero.jalnovan.logic.model

/**
 * 健康信息结果数据实体
 */
data class CovidHealthResult(
    val waybillId: Long,
    val waybillNum: String,
    val username: String?,
    val status: String?,
    val lastDateTime: String?,
    val userIdNumber: String?,
    val nucleinResult: String?,
    val nucleinDateTime: String?,
    val nucleinPeriod: String?,
    val vaccination: String?,
    val logId: String?,
    val filepath: String?
)
