package com.jalnovan.library.base

/**
 * Callbacks a view implements so presenters can drive the loading, empty, error and token-timeout
 * states.
 */
interface IBaseView {
    fun showLoading()

    fun dismissLoading()

    fun showEmpty()

    fun showError(errorMsg: String)
    fun tokenTimeOut()

}
