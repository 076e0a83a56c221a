/*
 * Runs the screen for changing the login password, in two steps: the user first requests a
 * verification code, then submits that code with a new password. Each step checks the inputs,
 * shows the loading view and sends a request with a bearer token header through the
 * activity-scoped PwdViewModel. Two LiveData observers then dismiss the loading view and act on
 * the result. A sent code starts a countdown on the code button, and a successful change opens a
 * dialog whose confirmation exits the app.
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
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_update_psd.*
import org.jetbrains.anko.startActivity

class UpdateLoginPsdActivity : BaseActivity() {
    private val TAG = UpdateLoginPsdActivity::class.java.simpleName

    /**
     * Holds every countdown subscription so that onDestroy can dispose them and no later tick
     * touches views after the activity is gone.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Length of the resend countdown in seconds, and the number of ticks taken in doInterval.
     */
    private val SPLASH_DELAY_SECONDS = 60L

    private val loadingView by lazy {
        LoadingViewUtil.init(this@UpdateLoginPsdActivity)
    }

    /**
     * Lazy, so the ViewModel is first fetched in initView, after setContentView; it is scoped to
     * this activity and so keeps its LiveData across recreation.
     */
    private val pwdViewMode by lazy {
        ViewModelProviders.of(this@UpdateLoginPsdActivity).get(PwdViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_psd)

        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes any countdown still running.
        mCompositeDisposable.clear()
    }

    /**
     * 获取标题栏
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    override fun init() {
        initMenu()
        initView()
    }

    private fun initMenu() {
        // Back uses the reverse of the slide animation set in startAction.
        titleMenu("修改登陆密码", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    private fun initView() {
        val user = pwdViewMode.user

        // Prefills the phone field only when the stored user has a mobile number; otherwise it is
        // left for the user to type.
        if (!user.mobile.isNullOrEmpty()) {
            editPhone.setText(user.mobile)
        }

        tv_tips.text = "提示：登陆密码修改成功后需要退出应用，使用新密码进行重新登陆"

        tv_getCode.setOnClickListener {
            doGetCode()
        }

        tv_ok.setOnClickListener {
            doUpdate()
        }

        // A result held from before recreation is redelivered on observe; it was already handled.
        var skipReplay = pwdViewMode.validCodeLiveData.value != null
        // The flag only drops the first delivery, and only when a value already existed before
        // observing.
        pwdViewMode.validCodeLiveData.observe(this, Observer {
            if (skipReplay) {
                skipReplay = false
                return@Observer
            }
            LogUtil.d(TAG, it.toString())

            // Success is a result holding a response with code 0. On a failure, or on a nonzero
            // code, the else branch shows the exception message if there is one, so a nonzero code
            // with no exception shows no toast.
            if (it.getOrNull()?.code == 0) {
                showToast("验证码已发送")
                doInterval()
            } else {
                it.exceptionOrNull()?.message?.let { msg ->
                    showToast(msg)
                }
            }

            // Dismissed on every branch, pairing with show() in doGetCode.
            loadingView.dismiss()
        })

        pwdViewMode.updateUserPwdLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())

            // Same success rule as the code request; on success the exit dialog replaces any
            // toast.
            if (it.getOrNull()?.code == 0) {
                showLoginView()
            } else {
                it.exceptionOrNull()?.message?.let { msg ->
                    showToast(msg)
                }
            }

            loadingView.dismiss()
        })
    }

    private fun doGetCode() {
        if (pwdViewMode.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }

        val phone = editPhone.text.toString().trim()
        if (phone.isEmpty()) {
            showToast("手机号为空！")
            return
        }

        // Only the length is checked after trimming: any 11-character input passes.
        if (phone.length != 11) {
            showToast("请输入正确手机号！")
            return
        }

        // The header carries the stored token, which the guard above requires to be non-empty.
        val head = mapOf(Pair("Authorization", "bearer ${pwdViewMode.token}"))
        loadingView.show()
        pwdViewMode.validCode(RequestEntity(head, mapOf()))
    }

    /**
     * 定时计数
     */
    private fun doInterval() {
        // The first tick comes after one second and then one each second; take(60) gives indices 0
        // to 59, which map turns into 60 down to 1.
        val disposable =
            Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(SPLASH_DELAY_SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    SPLASH_DELAY_SECONDS - it
                }
                .subscribe {
                    // 1 is the last value, so the button is enabled again on the final tick, about
                    // 60 seconds after the code was sent; values 60 to 2 keep it disabled and show
                    // the seconds.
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

    private fun doUpdate() {
        if (pwdViewMode.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }

        val phone = editPhone.text.toString().trim()
        val code = editCode.text.toString().trim()
        val psd = editPsd.text.toString().trim()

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

        if (psd.isEmpty()) {
            showToast("请输入新密码！")
            return
        }

        // The check uses the trimmed value, so a password of six spaces fails the empty check
        // above.
        if (psd.length < 6) {
            showToast("密码长度不能小于6位！")
            return
        }

        // The code and the password go in the body; the token goes only in the header.
        val body = mapOf(Pair<String, String>("code", code), Pair<String, String>("password", psd))

        val head = mapOf(Pair("Authorization", "bearer ${pwdViewMode.token}"))

        loadingView.show()

        pwdViewMode.updateUserPwd(RequestEntity(head, body))
    }

    /**
     * 提示密码修改成功，确认后退出应用
     */
    private fun showLoginView() {
        // The dialog has only a positive action, and confirming it calls doExit.
        TipsView.showView(
            "用户登陆密码修改成功，您需要关闭应用，重新进行登陆！",
            supportFragmentManager,
            "LoginView",
            object : OnButtonClickListener {
                override fun onPositiveClick() {
                    doExit()
                }

            })
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Starts the screen with no extras and uses a slide-in animation, which the back
            // handler in initMenu mirrors.
            activity.startActivity<UpdateLoginPsdActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
