/*
 * Refresh hands string data back to the view, while load-more carries no data in either direction.
 */
package com.jalnovan.library.mvp.contract

import com.jalnovan.library.base.IBaseView

interface OrderContract {

    interface View : IBaseView {
        fun onRefresh(data:String)
        fun onLoadMore()
    }

    interface Presenter {
        fun getRefresh()
        fun getLoadMore()
    }
}
