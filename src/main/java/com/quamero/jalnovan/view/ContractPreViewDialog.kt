/*
 * Shows a contract page from the app's assets in a dialog, and the confirm button only works after
 * a countdown ends and a checkbox is ticked. showView puts the page type into the arguments and
 * attaches the listener before showing the dialog. initViews then sets up the web view, picks the
 * page, wires the buttons and starts the countdown. The countdown subscription lives in
 * mCompositeDisposable until onDestroyView clears it, and onResume sizes the window. Confirm and
 * cancel both dismiss the dialog before they report to the listener.
 */
package com.quamero.jalnovan.view

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.utils.DisplayHelper

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.contract_preview_main.view.*

import java.util.concurrent.TimeUnit

import kotlin.math.abs

class ContractPreViewDialog : BaseDialogFragment() {
    /**
     * 倒计时展示已阅读
     */
    private val SPLASH_DELAY_SECONDS = 5L
    /**
     * Holds the countdown subscription so onDestroyView can stop it before any later tick reaches
     * a view that no longer exists.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Set only through showView and not kept in the arguments, so every call on it goes through ?.
     * and is skipped while it is null.
     */
    private var listener: OnAcceptAgreListener? = null
    /**
     * Indexed by type: 0 selects the first page and 1 the second.
     */
    private val urls = arrayListOf<String>(
        "file:///android_asset/contract_driver.html",
        "file:///android_asset/contract_driver_wt.html"
    )
    private var type = 0
    override fun getLayoutId(): Int {
        return R.layout.contract_preview_main
    }

    /**
     * Emits 0 to 5, one value per second (take keeps 5 + 1 items), which map turns into 5, 4, 3,
     * 2, 1, 0. tv_select shows "5 s" down to "1 s", and on the final 0 it gets the enabled label,
     * becomes clickable and changes colour. Results are observed on the main thread because they
     * change views.
     */
    private fun doInterval() {
        val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(SPLASH_DELAY_SECONDS + 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { t -> SPLASH_DELAY_SECONDS - t }
            .subscribe { t ->
                if (t != null && t == 0L) {
                    requireView().tv_select.text = "去授权"
                    requireView().tv_select.isEnabled = true
                    requireView().tv_select.isClickable = true
                    requireView().tv_select.setTextColor(resources.getColor(R.color.login_register_text_clolor));
                } else {
                    requireView().tv_select.text = t.toString() + " s"
                    requireView().tv_select.setTextColor(resources.getColor(R.color.agre_cancel_text_clolor));
                }
            }
        mCompositeDisposable.add(disposable)
    }

    private fun setOnAcceptAgreListener(listener: OnAcceptAgreListener) {
        this.listener = listener
    }

    companion object {
        /**
         * The type goes into the arguments bundle so initViews can read it back, while the
         * listener is set directly on the new instance.
         */
        @JvmStatic
        fun showView(
            type: Int,
            manager: FragmentManager,
            tag: String,
            listener: OnAcceptAgreListener
        ) {
            val contractPreViewDialog = ContractPreViewDialog()
            val bundle = Bundle()
            bundle.putInt("type", type)
            contractPreViewDialog.arguments = bundle
            contractPreViewDialog.setOnAcceptAgreListener(listener)
            contractPreViewDialog.show(manager, tag)
        }
    }

    override fun initViews(view: View) {
        type = requireArguments().getInt("type", 0)
        requireView().tv_msg_tips.text = "我已经阅读并同意"
        requireView().fixedWebView.apply {
            val settings = this.settings
            // 脚本支持
            settings.javaScriptEnabled = true
            // 允许https页面加载http内容
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            // 不支持缩放
            settings.setSupportZoom(false)
            // 隐藏缩放控件，支持缩放的情况下执行该操作才生效
            settings.builtInZoomControls = false
            //启用js
            settings.javaScriptEnabled = true
            //不阻止网络图片
            settings.blockNetworkImage = false
            //开启DOM存储功能
            settings.domStorageEnabled = true
            //开启数据库存储功能
            settings.setDatabaseEnabled(true)
            //设置自动加载图片
            settings.loadsImagesAutomatically = true
            // 下面几个属性，谨慎修改
            //设置缓存模式
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.setAppCacheEnabled(true)
            // Sets the limit to 8 MiB: 1024 * 1024 * 8 = 8,388,608 bytes.
            settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
            // 禁止file协议的页面访问其他本地文件
            settings.allowFileAccessFromFileURLs = false
            // 禁止file协议的页面跨域访问
            settings.allowUniversalAccessFromFileURLs = false
        }

        // Shows the clause bar layout_tk when the web view reports the end of the page. Any single
        // scroll step of more than 20 between oldScrollY and scrollY hides the bar again: 470 to
        // 500 (a step of 30) hides it, while 470 to 485 (a step of 15) leaves it.
        requireView().fixedWebView.setOnScrollChangeListener(object :
            FixedWebView.OnScrollChangeListener {
            override fun onPageEnd(
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (requireView().layout_tk.visibility != View.VISIBLE) {
                    requireView().layout_tk.visibility = View.VISIBLE
                }
            }

            override fun onPageTop(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            }

            override fun onScrollChanged(
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // 滑动距离超过20时隐藏条款栏
                if (abs(scrollY - oldScrollY) > 20) {
                    if (requireView().layout_tk.visibility == View.VISIBLE) {
                        requireView().layout_tk.visibility = View.GONE
                    }
                }
            }
        })

        // Any type other than 0 or 1 gives null, and then no page is loaded.
        val url: String? = when (type) {
            0 -> {
                urls[0]
            }
            1 -> {
                urls[1]
            }
            else -> {
                null
            }
        }
        if (url != null) {
            requireView().fixedWebView.loadUrl(url)
        }
        requireView().tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCancel()
        }

        // Confirm only goes through when the checkbox is ticked; otherwise a toast is shown and
        // the dialog stays open.
        requireView().tv_select.setOnClickListener {
            if (!requireView().checkBox.isChecked) {
                Toast.makeText(
                    requireActivity(),
                    "请阅读并同意合同信息!",
                    Toast.LENGTH_SHORT
                ).show();
                return@setOnClickListener
            }
            // Dismisses first and then tells the listener. dismissAllowingStateLoss avoids the
            // exception that a plain dismiss throws once the state has been saved.
            dismissAllowingStateLoss()
            listener?.onSelect()
        }

        // Tapping anywhere on the clause bar flips the checkbox.
        requireView().layout_tk.setOnClickListener {
            requireView().checkBox.isChecked = !requireView().checkBox.isChecked
        }

        doInterval()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the countdown but keeps the container usable if the view is created
        // again.
        mCompositeDisposable?.clear()
    }

    /**
     * Stretches the window to the full screen width and four fifths of the screen height; a screen
     * 2000 px tall gives 1600 px. The integer math multiplies before it divides, so the fraction
     * is not lost.
     */
    override fun onResume() {
        super.onResume()
        requireActivity().let {
            val screenHeight: Int = DisplayHelper.getScreenHeight(it)
            dialog?.let { f ->
                f.window?.setLayout(
                    DisplayHelper.getScreenWidth(it),
                    screenHeight * 4 / 5
                )
            }
        }
    }
}
