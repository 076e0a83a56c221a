/*
 * Holds a list of withdrawn entries plus a total that defaults to zero.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.WithdrawnEntity

data class WithdrawnRecord(val total: Int = 0,
                           val records: List<WithdrawnEntity>) {
}
