/*
 * Resets the wallet payment password with an SMS code. doGetCode asks the view model for a code,
 * and a successful result on validCodeLiveData starts a 60-second countdown on the code button.
 * doUpdate sends the code and the new password; on success, a dialog asks the user to log in
 * again. Both requests carry the token as a bearer Authorization header and show the loading view
 * first; the matching LiveData observer dismisses it. Countdown subscriptions go into a
 * CompositeDisposable that onDestroy clears.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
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
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_update_psd.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class ResetWalletPsdActivity : BaseActivity() {

    private val TAG = ResetWalletPsdActivity::class.java.simpleName

    /**
     * Holds countdown subscriptions so onDestroy can stop them from touching views after the
     * screen is gone.
     */
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * Used both as the number of ticks and as the first value shown.
     */
    private val SPLASH_DELAY_SECONDS = 60L

    private val loadingView by lazy {
        LoadingViewUtil.init(this)
    }

    /**
     * Scoped to this activity, so the view model and its LiveData outlive recreation, which is why
     * initView skips a replayed code result.
     */
    private val pwdViewMode by lazy {
        ViewModelProviders.of(this).get(PwdViewModel::class.java)
    }

    /**
     * Checks run in order and the first failure toasts and stops. The phone must be exactly 11
     * characters after trimming, so a 10-character entry is rejected. Only the header is sent; the
     * body map is empty.
     */
    private fun doGetCode() {
        val token = pwdViewMode.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
        } else {
            val phone = editPhone.text.toString().trim()
            if (phone.isEmpty()) {
                showToast("手机号为空！")
            } else if (phone.length != 11) {
                showToast("请输入正确手机号！")
            } else {
                val map = mapOf("Authorization" to "bearer ${pwdViewMode.token}")
                // Dismissed by the validCodeLiveData observer.
                loadingView.show()
                pwdViewMode.validCode(RequestEntity(map, mapOf()))
            }
        }
    }

    /**
     * 计时器
     */
    private fun doInterval() {
        // interval emits 0, 1, 2 and so on, starting after one second; take(60) stops after 0..59,
        // and map turns these into 60 down to 1.
        val disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(SPLASH_DELAY_SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { SPLASH_DELAY_SECONDS - it }
                .subscribe {
                    // The last tick (1) restores the label and re-enables the button. Earlier
                    // ticks show "已发送(60)" down to "已发送(2)" with the button disabled, so a new
                    // request is possible about 60 seconds after success.
                    if (it == 1L) {
                        tv_getCode.text = "获取验证码"
                        tv_getCode.isEnabled = true
                    } else {
                        tv_getCode.text = "已发送($it)"
                        tv_getCode.isEnabled = false
                    }
                }
        mCompositeDisposable.add(disposable)
    }

    /**
     * Same token and phone checks as doGetCode, plus a non-empty code and a trimmed password of at
     * least 6 characters; "12345" is rejected.
     */
    private fun doUpdate() {
        val token = pwdViewMode.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
        } else {
            val phone = editPhone.text.toString().trim()
            val code = editCode.text.toString().trim()
            val psd = editPsd.text.toString().trim()
            if (phone.isEmpty()) {
                showToast("手机号为空！")
            } else if (phone.length != 11) {
                showToast("请输入正确手机号！")
            } else if (code.isEmpty()) {
                showToast("请输入验证码！")
            } else if (psd.isEmpty()) {
                showToast("请输入新密码！")
            } else if (psd.length < 6) {
                showToast("密码长度不能小于6位！")
            } else {
                // The phone number is validated but is not sent; only the code and password go in
                // the body.
                val body = mapOf(
                    "code" to code,
                    "password" to psd
                )
                val params = mapOf("Authorization" to "bearer ${pwdViewMode.token}")
                loadingView.show()
                pwdViewMode.updatePursePwd(RequestEntity(params, body))
            }
        }
    }

    private fun initMenu() {
        titleMenu("重置支付密码", false, object : TitleMenuLayout.OnMenuClickListener{
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {}
        })
    }

    private fun initView() {

        val user = pwdViewMode.user
        // Prefills the phone field only when the stored mobile is present; otherwise the field
        // stays as the layout left it.
        if (!user.mobile.isNullOrEmpty()) editPhone.setText(user.mobile)

        tv_tips.text = "提示：重置之后，支付密码为123456"

        tv_getCode.setOnClickListener { doGetCode() }

        tv_ok.setOnClickListener { doUpdate() }

        // A result held from before recreation is redelivered on observe; it was already handled.
        var skipReplay = pwdViewMode.validCodeLiveData.value != null
        // The flag is consumed on the first delivery only, so later results are handled normally.
        pwdViewMode.validCodeLiveData.observe(this, Observer {
            if (skipReplay) {
                skipReplay = false
                return@Observer
            }
            LogUtil.d(TAG, it.toString())
            val responseEntity = it.getOrNull()
            var errTips: String? = null
            // Success needs a response with code 0. A failed result toasts its exception message;
            // a response with a non-zero code and no exception shows no toast. The loading view is
            // dismissed in every case.
            if (responseEntity != null && responseEntity.code == 0) {
                showToast("验证码已发送")
                doInterval()
            } else {
                errTips = it.exceptionOrNull()?.message
            }
            if (errTips != null) showToast(errTips)
            loadingView.dismiss()
        })

        pwdViewMode.updatePursePwdLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val responseEntity = it.getOrNull()
            var errTips: String? = null
            if (responseEntity != null && responseEntity.code == 0) {
                // The dialog's button calls doExit.
                showLoginView()
            } else {
                errTips = it.exceptionOrNull()?.message
            }
            if (errTips != null) showToast(errTips)
            loadingView.dismiss()
        })
    }

    private fun showLoginView() {
        TipsView.showView("重置成功，请重新登录", supportFragmentManager, "LoginView", object : OnButtonClickListener{
            override fun onPositiveClick() {
                doExit()
            }
        })
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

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
        // Disposes any running countdown so it stops updating the code button.
        mCompositeDisposable.clear()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<ResetWalletPsdActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

}
