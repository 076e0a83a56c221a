// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): the
// served 2.x layout under its 1.x name, so layouts may use the 1.x tag. When the layout gives no
// header it gets the 1.x MaterialHeader, which the code reads back through refreshHeader.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs), RefreshLayout {

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (refreshHeader == null) setRefreshHeader(MaterialHeader(context))
    }
}
