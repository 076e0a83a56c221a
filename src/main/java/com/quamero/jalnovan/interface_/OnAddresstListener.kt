/*
 * A single callback that receives a ProvinceEntity and a CityEntity from the wheelpicker library.
 */
package com.quamero.jalnovan.interface_

import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity

interface OnAddresstListener {
    fun onSelect(province: ProvinceEntity, city: CityEntity)
}
