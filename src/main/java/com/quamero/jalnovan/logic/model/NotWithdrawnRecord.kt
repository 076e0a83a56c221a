/*
 * Wraps NotWithdrawnEntity records with a total that defaults to zero.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.NotWithdrawnEntity

data class NotWithdrawnRecord(val total: Int = 0, val records: List<NotWithdrawnEntity>)
