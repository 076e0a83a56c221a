/*
 * Holds six integer ratings; each defaults to 5 when not supplied.
 */
package com.quamero.jalnovan.logic.model

data class EvaluateEntity(
    val adminpingjia: Int = 5,
    val huozhupingjia: Int = 5,
    val zhuanghuojishi: Int = 5,
    val huozhutaidu: Int = 5,
    val jiesuan: Int = 5,
    val shouhuojishi: Int = 5
)
