/*
 * Lets a logged-in user change the wallet password by requesting a verification code and then
 * submitting that code with a new password. Button clicks run doGetCode and doUpdate, which check
 * the token and form fields, show the loading popup and pass a RequestEntity to PwdViewModel.
 * Results come back through the two LiveData observers registered in initView, which dismiss the
 * popup and then show an error, start the resend countdown or show the exit dialog. onCreate sets
 * the layout before init, because every view lookup goes through findViewById.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.pwd.PwdViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TipsView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class UpdateWalletPsdActivity : BaseActivity() {
    private val TAG = UpdateWalletPsdActivity::class.java.simpleName

    /**
     * Holds the countdown subscriptions so onDestroy can dispose them and the timer stops updating
     * views once the screen is gone.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Used both as the number of ticks taken and as the starting number shown on the button.
     */
    private val SPLASH_DELAY_SECONDS: Long = 60     // 定时器时间（秒）

    private val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(this) }
    /**
     * Created on first use; ViewModelProviders scopes the ViewModel to this activity, so it and
     * its LiveData values outlive a configuration change.
     */
    private val pwdViewMode: PwdViewModel by lazy {
        ViewModelProviders.of(this).get(PwdViewModel::class.java)
    }

    /**
     * Each failed check shows a toast and returns before the popup appears, so the popup is only
     * shown when a request goes out and the validCode observer dismisses it.
     */
    private fun doGetCode() {
        val token = pwdViewMode.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }

        val phone = findViewById<EditText>(R.id.editPhone)
            .text.toString().trim()
        if (phone.isEmpty()) {
            showToast("手机号为空！")
            return
        }
        if (phone.length != 11) {
            showToast("请输入正确手机号！")
            return
        }
        val header = mapOf("Authorization" to "bearer ${pwdViewMode.token}")
        loadingView.show()
        pwdViewMode.validCode(RequestEntity(header, mapOf()))
    }

    /**
     * interval waits one second and then emits 0, 1, 2, …; take stops after 60 emissions, and map
     * turns them into 60 down to 1. For example, the first tick (0) shows 已发送(60) and disables the
     * button.
     */
    private fun doInterval() {
        mCompositeDisposable.add(Observable.interval(1, 1, TimeUnit.SECONDS)
            .take(SPLASH_DELAY_SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { SPLASH_DELAY_SECONDS - it }
            .subscribe { t ->
                when (t) {
                    // The last emission (59) maps to 1, so about 60 seconds after the request the
                    // label is restored and the button is enabled again; "(1)" is never shown.
                    1L -> {
                        findViewById<TextView>(R.id.tv_getCode).run {
                            text = "获取验证码"
                            isEnabled = true
                        }
                    }
                    else -> {
                        findViewById<TextView>(R.id.tv_getCode).run {
                            text = "已发送($t)"
                            isEnabled = false
                        }
                    }
                }
            })
    }

    /**
     * Checks run in a fixed order (token, phone, code, password), and only the first failure is
     * reported.
     */
    private fun doUpdate() {
        val token = pwdViewMode.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }

        val phone = findViewById<EditText>(R.id.editPhone)
            .text.toString().trim()
        val code = findViewById<EditText>(R.id.editCode)
            .text.toString().trim()
        val pwd = findViewById<EditText>(R.id.editPsd)
            .text.toString().trim()
        if (phone.isEmpty()) {
            showToast("手机号为空！")
            return
        }
        if (phone.length != 11) {
            showToast("请输入正确手机号！")
            return
        }
        if (code.isEmpty()) {
            showToast("请输入验证码！")
            return
        }
        if (pwd.isEmpty()) {
            showToast("请输入新密码！")
            return
        }
        // The length is measured after trim, so a password of 1–5 characters, or one padded with
        // spaces to reach 6, is rejected.
        if (pwd.length < 6) {
            showToast("密码长度不能小于6位！")
            return
        }
        val body = mapOf("code" to code, "password" to pwd)
        val header = mapOf("Authorization" to "bearer ${pwdViewMode.token}")
        loadingView.show()
        pwdViewMode.updatePursePwd(RequestEntity(header, body))
    }

    private fun initMenu() {
        titleMenu("修改钱包密码", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {}
        })
    }

    private fun initView() {
        val user = pwdViewMode.user
        // Fills in the phone only when the stored mobile is neither null nor empty.
        user.mobile?.let {
            if (it.isNotEmpty()) {
                findViewById<EditText>(R.id.editPhone).setText(user.mobile)
            }
        }
        findViewById<TextView>(R.id.tv_tips).text =
            "提示：钱包密码修改成功后需要退出应用，进行重新登陆"
        findViewById<TextView>(R.id.tv_getCode).setOnClickListener { doGetCode() }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { doUpdate() }

        // 验证码
        // A result already held by the ViewModel belongs to an earlier instance of this screen.
        var skipRetainedCode = pwdViewMode.validCodeLiveData.value != null
        // LiveData delivers its current value as soon as an observer is registered; the flag drops
        // exactly that one delivery, and every later result is handled.
        pwdViewMode.validCodeLiveData.observe(this, Observer { result ->
            if (skipRetainedCode) {
                skipRetainedCode = false
                return@Observer
            }
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            // Success needs both a successful result and code 0. Any other response takes the else
            // branch, which only toasts when the result holds an exception message.
            if (response != null && response.code == 0) {
                showToast("验证码已发送")
                doInterval()
            } else {
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
            // The popup is dismissed on every outcome, which matches the single show() in
            // doGetCode.
            loadingView.dismiss()
        })

        // 修改用户钱包密码
        pwdViewMode.updatePursePwdLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            // Registered without a skip flag, so a result the ViewModel already holds is handled
            // again when this observer is attached.
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                showLoginView()
            } else {
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
            loadingView.dismiss()
        })
    }

    /**
     * The dialog is added under the tag "LoginView"; its positive button is the only path to
     * doExit here.
     */
    private fun showLoginView() {
        TipsView.showView(
            "用户钱包密码修改成功，您需要关闭应用，重新进行登陆！",
            supportFragmentManager, "LoginView",
            object : OnButtonClickListener {
                override fun onPositiveClick() {
                    doExit()
                }
            }
        )
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * initMenu runs before initView; both depend on the layout set in onCreate.
     */
    override fun init() {
        initMenu()
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_psd)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every subscription added by doInterval, so a running countdown stops
        // here.
        mCompositeDisposable.clear()    // 防止rxTimer对象引用出现内存泄漏......
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<UpdateWalletPsdActivity>()
            // The slide-in animation has to be applied right after startActivity to affect this
            // transition; onBackClick uses the reverse pair.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
