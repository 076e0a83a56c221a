package com.quamero.jalnovan.logic.model

/**
 * 健康信息校验结果实体
 */
data class CovidValidResult(
    val closed: Boolean,
    val validHealth: Boolean,
    val validNuclein: Boolean
)
