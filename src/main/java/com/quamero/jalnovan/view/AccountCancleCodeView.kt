/*
 * Shows a dialog with the mobile number passed in its arguments, requests a verification code
 * through PwdViewModel and hands the entered code to an OnCodeInputFinishListener. showView stores
 * the listener in a field and puts the number in the arguments bundle before showing the dialog,
 * and initViews later reads both back and wires the buttons. A tap on tv_getCode calls getCode,
 * and the reply comes back through validCodeLiveData. On success, doInterval starts a countdown
 * that keeps that button locked. The countdown subscription is kept in mCompositeDisposable, which
 * onDestroyView clears.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnCodeInputFinishListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.pwd.PwdViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AccountCancleCodeView : BaseDialogFragment() {
    private val TAG = this::class.java.simpleName
    private val SPLASH_DELAY_SECONDS: Long = 60

    /**
     * Created on first use and scoped to this fragment, so getCode and the observer in initViews
     * work with the same instance.
     */
    private val pwdViewMode: PwdViewModel by lazy { ViewModelProviders.of(this).get(PwdViewModel::class.java) }

    /**
     * Holds the countdown subscription so onDestroyView can stop it, because the subscriber calls
     * requireView, which throws once the view is gone.
     */
    private val mCompositeDisposable = CompositeDisposable()
    private var listener: OnCodeInputFinishListener? = null

    /**
     * Counts down once per second: interval emits 0 to 59 starting after a 1 s delay, take stops
     * it after 60 values, and map turns them into 60 down to 1. Values 60 to 2 show the remaining
     * seconds and lock the button. The last value, 1, arrives about 60 s after the start and
     * restores the label and unlocks the button.
     */
    private fun doInterval() {
        val d = Observable
                //间隔1
                //间隔单位为秒
            .interval(1, 1, TimeUnit.SECONDS)
                .take(SPLASH_DELAY_SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { aLong -> SPLASH_DELAY_SECONDS - aLong }
                .subscribe { aLong ->
                    if (aLong == 1L) {
                        requireView().findViewById<TextView>(R.id.tv_getCode).text = "获取验证码"
                        requireView().findViewById<TextView>(R.id.tv_getCode).isEnabled = true
                        //解除按钮禁用状态
                        requireView().findViewById<TextView>(R.id.tv_getCode).isClickable = true
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_getCode).text = "已发送($aLong)"
                        requireView().findViewById<TextView>(R.id.tv_getCode).isEnabled = false
                        //禁用按钮
                        requireView().findViewById<TextView>(R.id.tv_getCode).isClickable = false
                    }
                }
        mCompositeDisposable.add(d)
    }

    /**
     * Sends only an Authorization header built from the stored token, with an empty second map;
     * the result is delivered later through validCodeLiveData, not returned here.
     */
    private fun getCode() {
        pwdViewMode.validCode(RequestEntity(mapOf("Authorization" to "bearer ${pwdViewMode.getToken()}"), emptyMap()))
    }

    private fun setOnCodeInputFinishListener(listener: OnCodeInputFinishListener) {
        this.listener = listener
    }

    companion object {

        @JvmStatic
        fun showView(
            manager: FragmentManager,
            tag: String,
            mobile: String,
            listener: OnCodeInputFinishListener
        ) {
            val dialog = AccountCancleCodeView()
            dialog.setOnCodeInputFinishListener(listener)
            val bundle = Bundle()
            bundle.putString("mobile", mobile)
            dialog.arguments = bundle
            dialog.show(manager, tag)
        }
    }

    override fun initViews(view: View) {
        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener{
            // Without a listener, tapping close only dismisses the dialog.
            listener?.onClose()
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            listener?.onClose()
            dismissAllowingStateLoss()
        }

        arguments?.let {
            requireView().findViewById<TextView>(R.id.tv_mobile).text = it.getString("mobile")
        }

        requireView().findViewById<TextView>(R.id.tv_getCode).setOnClickListener {
            getCode()
        }
        // Runs when CodeEditText reports the input finished; without a listener nothing is
        // forwarded and the dialog stays open.
        requireView().findViewById<CodeEditText>(R.id.codeEdit).setOnTextFinishListener { content, index ->
            run {
                if (listener != null) {
                    listener!!.onInputFinish(content.toString(), index)
                    dismissAllowingStateLoss()
                }
            }
        }

        requireView().findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            val code = requireView().findViewById<AppCompatEditText>(R.id.codeEdit).text.toString()
            // Empty input is rejected first, then any length other than four, so the listener only
            // receives a four-character code together with the length 4.
            if (code.isEmpty()) {
                showToast("请输入验证码！")
                return@setOnClickListener
            }

            if (code.length != 4) {
                showToast("请输四位数验证码！")
                return@setOnClickListener
            }
            if (listener != null) {
                listener!!.onInputFinish(code, code.length)
                dismissAllowingStateLoss()
            }
        }

        pwdViewMode.validCodeLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            // Only a successful result whose code is 0 starts the countdown. A failure shows its
            // exception message, while a success with any other code shows nothing.
            if (result.getOrNull()?.code == 0) {
                showToast("验证码已发送")
                doInterval()
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCompositeDisposable.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_account_cancle
    }
}
