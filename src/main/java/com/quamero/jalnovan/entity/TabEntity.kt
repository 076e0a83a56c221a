/*
 * Adapts a tab title and two icon resource ids to the tab layout library's CustomTabEntity
 * interface.
 */
package com.quamero.jalnovan.entity

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity (var tabName:String, var selectId: Int, var unSelectId: Int ): CustomTabEntity{
    /**
     * The layout takes the icon from here for the selected state and from getTabUnselectedIcon
     * otherwise.
     */
    override fun getTabSelectedIcon(): Int = selectId

    override fun getTabTitle(): String = tabName

    override fun getTabUnselectedIcon(): Int = unSelectId
}
