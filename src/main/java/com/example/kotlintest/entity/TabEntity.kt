/*
 * Holds a tab's title and its selected and unselected icon ids for the tab layout library's
 * CustomTabEntity interface, whose getters return them unchanged.
 */
package com.example.kotlintest.entity

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(var tabName: String, var selectId: Int, var unSelectId: Int) : CustomTabEntity {
    override fun getTabUnselectedIcon(): Int {
        return unSelectId
    }

    override fun getTabSelectedIcon(): Int {
        return selectId
    }

    override fun getTabTitle(): String {
        return tabName
    }
}
