/*
 * Wraps a list of OilEntity records in a single object.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.OilEntity

data class OilRecord(val records: List<OilEntity>)
