// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.header.MaterialHeader): the served
// 2.x MaterialHeader under its 1.x name.
package com.scwang.smartrefresh.header

import android.content.Context
import android.util.AttributeSet

open class MaterialHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.header.MaterialHeader(context, attrs)
