/*
 * Groups bank card entries with not-withdrawn entries; both lists are non-null.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.NotWithdrawnEntity

data class WithdrawnMainResult(val banks: List<BankCardEntity>,
                               val notWithdrawns: List<NotWithdrawnEntity>)
