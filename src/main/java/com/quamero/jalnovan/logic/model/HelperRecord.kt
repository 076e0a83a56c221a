/*
 * Wraps a list of HelperDocEntity items in records; data class equality compares the whole list.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.HelperDocEntity

data class HelperRecord(val records:List<HelperDocEntity>)
