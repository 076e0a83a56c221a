/*
 * Wraps a list of PartActionEntity values as the records of one result.
 */
package com.quamero.jalnovan.logic.model

data class ActionRecord(
        val records: List<PartActionEntity>)
