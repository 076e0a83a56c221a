package com.jalnovan.library.base

/**
 * Presenter contract that pairs attachView with detachView for one IBaseView subtype.
 */
interface IPresenter<V : IBaseView> {
    /**
     * 绑定View
     */
    fun attachView(mRootView: V)

    /**
     * 解绑View
     */
    fun detachView()

}
