/*
 * Shows the registration agreement page in a WebView inside a dialog and holds back the agree
 * button behind a short countdown. initViews configures and loads the page, and when the page
 * finishes loading the WebViewClient calls doInterval. The Rx timer in doInterval ticks on the
 * main thread and rewrites tv_select until it turns into an enabled agree button. Both buttons
 * report to the OnAcceptAgreListener passed to showView and then dismiss the dialog. The timer
 * subscription lives in mCompositeDisposable, which onDestroyView clears, and onResume sizes the
 * window to the full screen width and three quarters of its height.
 */
package com.quamero.jalnovan.view

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.utils.DisplayHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_register_agre.*
import java.util.concurrent.TimeUnit

/**
 *   @Function: 同意使用协议
 *
 */
class AcceptRegisterDialog : BaseDialogFragment() {
    private var listener: OnAcceptAgreListener? = null
    /**
     * Length of the countdown in seconds; doInterval takes one more tick than this so that the
     * final zero is also delivered.
     */
    private val SPLASH_DELAY_SECONDS = 3L
    /**
     * Holds every countdown subscription so that onDestroyView can stop them before the dialog's
     * views go away.
     */
    private val mCompositeDisposable = CompositeDisposable()
    private val url = "https://terms.example/register_agree.html"


    companion object {
        @JvmStatic
        fun showView(manager: FragmentManager, tag: String?, listener: OnAcceptAgreListener) {
            val fragment = AcceptRegisterDialog()
            fragment.setOnAcceptAgreListener(listener)
            fragment.show(manager, tag)
        }
    }

    /**
     * 倒计时
     */
    private fun doInterval() {
        // With SPLASH_DELAY_SECONDS of 3, interval emits 0, 1, 2, 3 and map turns them into 3, 2,
        // 1, 0, so the label reads "3 s", "2 s", "1 s" and then becomes the agree button.
        val disposable = Observable.interval(0, 1, TimeUnit.SECONDS) // 从0开始即刻执行，间隔一秒
                .take(SPLASH_DELAY_SECONDS + 1) // 共 SPLASH_DELAY_SECONDS + 1 次
                .subscribeOn(Schedulers.io()) // 子线程
                .observeOn(AndroidSchedulers.mainThread()) // 主线程
                .map { aLong -> SPLASH_DELAY_SECONDS - aLong } // 剩余秒数
                .subscribe(object : Consumer<Long> {
                    @SuppressLint("ResourceAsColor")
                    override fun accept(aLong: Long?) {

                        // Only the zero tick enables tv_select and makes it clickable; earlier
                        // ticks change just its text and color.
                        if (aLong != null && aLong == 0L) {
                            tv_select.text = "同意"
                            tv_select.isEnabled = true
                            tv_select.isClickable = true
                            tv_select.setTextColor(resources.getColor(R.color.login_register_text_clolor))
                        } else {
                            tv_select.text = "$aLong s"
                            tv_select.setTextColor(resources.getColor(R.color.agre_cancel_text_clolor))
                        }


                    }
                })

        // Each call adds a new subscription, so every onPageFinished starts another countdown, and
        // all of them are disposed together in onDestroyView.
        mCompositeDisposable.add(disposable)
    }

    private fun setOnAcceptAgreListener(listener: OnAcceptAgreListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_register_agre
    }

    override fun initViews(view: View) {
        val settings = fixedWebView.getSettings()
        settings.setJavaScriptEnabled(true) //支持js
        // 5.0以上默认禁止了https和http混用，以下方式是开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }
        settings.setSupportZoom(false) // 不支持屏幕缩放
        settings.setBuiltInZoomControls(false) // 不显示缩放按钮
        settings.setJavaScriptEnabled(true)
        settings.setBlockNetworkImage(false)

        settings.setDomStorageEnabled(true) // 开启 DOM storage API 功能
        settings.setDatabaseEnabled(true) //开启 database storage API 功能
        settings.setLoadsImagesAutomatically(true)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        settings.setAppCacheEnabled(true)
        settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong()) //应用缓存最大 8MB
        //禁止file域中的js访问其他file域
        settings.setAllowFileAccessFromFileURLs(false)
        //禁用通过file域获取其他域
        settings.setAllowUniversalAccessFromFileURLs(false)

        // The countdown starts only after the page has finished loading, not when the dialog
        // opens.
        fixedWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                doInterval()

            }
        }
        fixedWebView.loadUrl(url)
        // 取消
        tv_cancel.setOnClickListener {

            // Cancel notifies the listener before dismissing; dismissAllowingStateLoss also works
            // after the host's state has been saved.
            listener?.onCancel()
            dismissAllowingStateLoss()
        }
        // 同意
        tv_select.setOnClickListener {
            // Agree notifies onSelect and then dismisses in the same way as cancel.
            listener?.onSelect()
            dismissAllowingStateLoss()

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any countdown still running so its callbacks no longer write to tv_select after
        // the view is torn down.
        mCompositeDisposable.clear()

    }

    override fun onResume() {
        super.onResume()
        val context = activity
        if (context != null) {
            val screenH = DisplayHelper.getScreenHeight(context)
            // Width is the full screen width and height three quarters of the screen, e.g. a 1920
            // px tall screen gives a 1440 px tall dialog; without an activity the size is left
            // unchanged.
            dialog?.window?.setLayout(DisplayHelper.getScreenWidth(context), screenH * 3 / 4)
        }
    }

}
