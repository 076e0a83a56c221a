// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.footer.ClassicsFooter): the
// served 2.x ClassicsFooter under its 1.x name.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.util.AttributeSet

open class ClassicsFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.footer.ClassicsFooter(context, attrs)
