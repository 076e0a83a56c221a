package com.quamero.jalnovan.logic.model

/**
 * @param amount 积分
 * @param userId id
 * @param name 手机号
 * @param username 用户名称
 */
data class IntegralRank(
	val amount: Long,
	val userId: Int,
	val name: String?,
	val username: String
)
