/*
 * Keeps a presenter's view in mRootView between attachView and detachView. checkViewAttached turns
 * a missing view into MvpViewNotAttachedException, so a request made after detachView fails at
 * once instead of later, when the view would be used.
 */
package com.jalnovan.library.base

/**
 * Holds the attached view; presenters call checkViewAttached before a request.
 */
abstract class BasePresenter<V : IBaseView> : IPresenter<V> {
    var mRootView: V? = null
        private set

    override fun attachView(mRootView: V) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        mRootView = null
    }

    val isViewAttached: Boolean
        get() = mRootView != null

    fun checkViewAttached() {
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }

    class MvpViewNotAttachedException :
        RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter")
}
