/*
 * Reads the station from the "entity" extra after the base onCreate has set the layout. It shows
 * the name, brand and address on three lines, with each null part as an empty line.
 */
package com.jalnovan.library.ui.activity

import android.os.Bundle
import com.jalnovan.library.entity.OilEntity

/** Details of the filling station in the "entity" extra. */
class JalnoVanOilDetailsActivity : JalnoVanSimpleActivity("加油站详情") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entity = intent.getSerializableExtra("entity") as OilEntity?
        if (entity != null) {
            showText("${entity.stationname ?: ""}\n${entity.brandName ?: ""}\n${entity.address ?: ""}")
        }
    }
}
