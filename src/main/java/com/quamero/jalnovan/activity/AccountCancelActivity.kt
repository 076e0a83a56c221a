/*
 * Lets a signed-in user cancel their account. The apply button opens a verification-code dialog
 * for the user's stored mobile number, and the finished code is sent through
 * MyInfoViewModel.usersLock with a bearer token header. The result arrives later on
 * usersLockLiveData, which initView observes: a response with code 0 shows a tips dialog whose
 * positive button calls doExit(1), and a failed result toasts its exception message. The loading
 * view is shown in doCancel and hidden only in that observer. Closing the code dialog leaves the
 * screen with the reverse slide animation.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.interface_.OnCodeInputFinishListener
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.myinfo.MyInfoViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.AccountCancleCodeView
import com.quamero.jalnovan.view.TipsView
import com.quamero.jalnovan.view.TitleMenuLayout
import org.jetbrains.anko.startActivity

class AccountCancelActivity : BaseActivity() {

    private val TAG = AccountCancelActivity::class.java.simpleName

    private val loadingView by lazy { LoadingViewUtil.init(this) }

    private val myInfoViewModel by lazy { ViewModelProviders.of(this).get(MyInfoViewModel::class.java) }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<AccountCancelActivity>()
            // The transition is applied straight after the launch so it affects this start; the
            // back handlers use the mirrored pair of animations.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * onCreate calls this only after setContentView, because initMenu and initView look up views
     * that must already be inflated.
     */
    override fun init() {
        initMenu()
        initView()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_cancel)
        init()
    }

    private fun initMenu() {
        titleMenu("注销账号", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onRightMenuClick() {}
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_apply).setOnClickListener {
            // 验证码
            showCodeView()
        }
        // 注销用户
        myInfoViewModel.usersLockLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val data = it.getOrNull()
            // A response with a non-zero code and no exception hits the else branch with a null
            // message, so no toast appears and only the loader is hidden.
            if (data != null && data.code == 0) {
                // 提示注销成功
                showSuccessView()
            } else {
                val error = it.exceptionOrNull()?.message
                if (error != null) {
                    showToast(error)
                }
            }
            // This runs on both branches, closing the loader that doCancel opened.
            loadingView.dismiss()
        })
    }

    private fun showCodeView() {
        // The mobile number comes from the stored user info and is handed to the dialog; the user
        // does not type it.
        val mobile = Repository.getUserInfo().mobile
        AccountCancleCodeView.showView(
            supportFragmentManager,
            "AccountCancelView",
            mobile,
            object : OnCodeInputFinishListener {
                override fun onInputFinish(code: String, length: Int) {
                    doCancel(code)
                }

                // Closing the code dialog finishes the whole activity rather than returning to the
                // apply button.
                override fun onClose() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }
            }
        )
    }

    private fun doCancel(code: String) {
        // The token is prefixed with "bearer " and a space, e.g. token abc gives the header value
        // "bearer abc".
        val headers = mapOf(
            "Authorization" to "bearer ${myInfoViewModel.getToken()}"
        )
        val params = mapOf("code" to code)
        loadingView.show()
        myInfoViewModel.usersLock(RequestEntity(headers, params))
    }

    private fun showSuccessView() {
        TipsView.showView("账号注销成功！", supportFragmentManager, "TokenAuthView", object : OnButtonClickListener {
            override fun onPositiveClick() {
                doExit(1)
            }
        })
    }

}
