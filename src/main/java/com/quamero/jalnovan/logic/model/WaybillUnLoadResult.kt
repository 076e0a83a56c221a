/*
 * Pairs an integer unload code with two nullable accounts, a WlhyAccount and an AlctEntity.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.WlhyAccount

data class WaybillUnLoadResult(val unloadCode: Int,
                             val wlhyAccount: WlhyAccount?,
                             val alctAccount: AlctEntity?,
                             ) {
}
