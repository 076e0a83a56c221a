/*
 * Shows a dialog where the user enters a four-digit verification code for a mobile number and
 * passes the code to an OnCodeInputFinishListener. showView creates the fragment, attaches the
 * listener and puts the mobile into its arguments before showing it. initViews checks the view
 * model's token, wires the clicks, starts a 60-second resend countdown and observes
 * withdrawValidLiveData. A successful resend restarts the countdown, and every result hides the
 * loading view that getCode showed. Countdown subscriptions are kept in mCompositeDisposable and
 * cleared in onDestroyView.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnCodeInputFinishListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.withdrawn.CodeValidViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.lxj.xpopup.impl.LoadingPopupView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.layout_input_code.*

class InputCodeView : BaseDialogFragment() {
    private val TAG = InputCodeView::class.java.simpleName
    private val SPLASH_DELAY_SECONDS = 60L
    private val mCompositeDisposable = CompositeDisposable()
    private val loadingView by lazy {
        LoadingViewUtil.init(requireActivity())
    }
    private val codeValidViewModel by lazy {
        ViewModelProviders.of(this).get(CodeValidViewModel::class.java)
    }
    private var listener: OnCodeInputFinishListener? = null

    companion object {
        @JvmStatic
        fun showView(
            manager: FragmentManager,
            tag: String,
            mobile: String,
            listener: OnCodeInputFinishListener
        ) {
            val view = InputCodeView()
            view.setOnCodeInputFinishListener(listener)
            val bundle = Bundle()
            bundle.putString("mobile", mobile)
            view.arguments = bundle
            view.show(manager, tag)
        }
    }

    private fun setOnCodeInputFinishListener(listener: OnCodeInputFinishListener?) {
        this.listener = listener
    }

    private fun doInterval() {
        // Ticks 0, 1, 2… arrive one second apart, take stops after 60 of them, and map turns them
        // into 60, 59, … 1. So the button reads 已发送(60) down to 已发送(2) while disabled, and on the
        // last tick (1) it is re-enabled with its original label.
        val disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
            .take(SPLASH_DELAY_SECONDS)  //设置循环次数
            .subscribeOn(Schedulers.io()) //子线程运行
            .observeOn(AndroidSchedulers.mainThread()) //主线程回调
            .map { aLong -> SPLASH_DELAY_SECONDS - aLong }
            .subscribe { aLong ->
                if (aLong != 1L) {
                    tv_getCode.text = "已发送(${aLong})"
                    tv_getCode.isEnabled = false
                    tv_getCode.isClickable = false
                } else {
                    tv_getCode.text = "获取验证码"
                    tv_getCode.isEnabled = true
                    tv_getCode.isClickable = true
                }
            }
        // Keeping the subscription here lets onDestroyView stop the ticks, so they don't write to
        // tv_getCode after the view is gone.
        mCompositeDisposable.add(disposable)
    }

    // Asks for the code to be sent again, with the bearer token and resend=1. The reply comes back
    // through the withdrawValidLiveData observer set up in initViews, which closes the loading
    // view shown here.
    private fun getCode() {
        val headers = mapOf("Authorization" to "bearer ${codeValidViewModel.token}")
        val params = mapOf("resend" to "1")
        loadingView.show()
        codeValidViewModel.withdrawValid(
            RequestEntity(
                headers, params
            )
        )
    }

    override fun initViews(view: View) {
        // The dismiss call sits inside listener?.apply, so it runs only when a listener was set.
        img_close.setOnClickListener {
            listener?.apply {
                onClose()
                dismissAllowingStateLoss()
            }
        }
        val token = codeValidViewModel.token
        // Returning here skips all the wiring below, so no countdown, resend click or result
        // observer is set up.
        if (token == null || token.isEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        arguments?.apply {
            // The mobile passed to showView is stored on the view model, and tv_mobile shows it
            // only when it is non-null.
            codeValidViewModel.mobile = getString("mobile")
        }
        codeValidViewModel.mobile?.apply {
            tv_mobile.text = this
        }

        tv_getCode.setOnClickListener { getCode() }
        // The code reaches the listener by two paths. This callback fires when CodeEditText
        // finishes, while btn_ok first rejects empty input or input that isn't four characters
        // long.
        codeEdit.setOnTextFinishListener(object : CodeEditText.OnTextFinishListener {
            override fun onTextFinish(text: CharSequence, number: Int) {
                listener?.apply {
                    onInputFinish(text.toString(), number)
                    dismissAllowingStateLoss()
                }
            }
        })
        btn_ok.setOnClickListener {
            val code = codeEdit.text.toString()
            if (code.isEmpty()) {
                showToast("请输入验证码！")
                return@setOnClickListener
            }
            if (code.length != 4) {
                showToast("请输四位数验证码！")
                return@setOnClickListener
            }
            listener?.apply {
                onInputFinish(code, code.length)
                dismissAllowingStateLoss()
            }
        }
        // The countdown starts as soon as the dialog opens, so resending stays disabled for the
        // first 60 seconds.
        doInterval()

        // A value with code 0 shows a toast and restarts the countdown. A value with any other
        // code shows nothing, because apply still returns non-null and the elvis branch is
        // skipped. A failure shows its exception message.
        codeValidViewModel.withdrawValidLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            result.getOrNull()?.apply {
                if (code == 0) {
                    showToast("验证码已发送！")
                    doInterval()
                }
            } ?: result.exceptionOrNull()?.message?.let { showToast(it) }
            loadingView.dismiss()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_input_code
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() cancels the countdowns but leaves the container usable, so a later doInterval
        // can still add to it.
        mCompositeDisposable.clear()
    }
}
