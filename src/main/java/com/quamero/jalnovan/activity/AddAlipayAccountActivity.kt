/*
 * Adds an Alipay account to the user's profile. The user enters a real name and an account; doSave
 * rejects empty fields and posts both through BankCardViewModel.addAlipayAccount with a bearer
 * token header. The result arrives on addAlipayAccountLiveData, observed from initEvent: code 0
 * toasts, sends EventEntity(10) on RxBus and closes the screen, and a failed result toasts its
 * exception message. initData only warns when no token is stored and leaves the form usable. The
 * loader is shown in doSave and hidden in the observer.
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
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.bankcard.BankCardViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import org.jetbrains.anko.startActivity

class AddAlipayAccountActivity : BaseActivity() {

    private val TAG = AddAlipayAccountActivity::class.java.simpleName

    private val loadingView by lazy { LoadingViewUtil.init(this) }

    private val bankCardViewModel by lazy { ViewModelProviders.of(this).get(BankCardViewModel::class.java) }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<AddAlipayAccountActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
        // initEvent must run before any save, because it registers the observer that hides the
        // loader doSave shows.
        initEvent()
        initData()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_alipay_account)
        init()
    }

    private fun initMenu() {
        titleMenu("添加支付宝账户", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onRightMenuClick() {}
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
    }

    private fun initEvent() {
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            doSave()
        }
        bankCardViewModel.addAlipayAccountLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val data = it.getOrNull()
            if (data != null && data.code == 0) {
                showToast("添加成功")
                // The event goes out on the shared bus before finish, while this activity still
                // exists.
                RxBus.getInstance().send(EventEntity(10))
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            } else {
                val error = it.exceptionOrNull()?.message
                if (error != null) {
                    showToast(error)
                }
            }
            // This runs on both branches. A non-zero code with no exception produces no toast, and
            // the screen stays open.
            loadingView.dismiss()
        })
    }

    private fun initData() {
        val token = bankCardViewModel.getToken()
        // isNullOrEmpty treats a missing token and an empty token the same. There is no return, so
        // the form still works and doSave reads the token again when the user saves.
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
        }
    }

    private fun doSave() {
        val name = findViewById<EditText>(R.id.editname).text.toString()
        val account = findViewById<EditText>(R.id.editaccount).text.toString()
        // The fields are checked in order with an early return, so at most one toast shows.
        // isEmpty lets whitespace through: a name of two spaces passes.
        if (name.isEmpty()) {
            showToast("请输入真实姓名!")
            return
        }
        if (account.isEmpty()) {
            showToast("请输入支付宝账号！")
            return
        }
        val headers = mapOf(
            "Authorization" to "bearer ${bankCardViewModel.getToken()}"
        )
        // The keys name and account carry the raw text as typed, with nothing trimmed.
        val params = mapOf("name" to name, "account" to account)
        // The loader is shown only after both checks pass, so a rejected form never leaves a
        // loader waiting for the observer.
        loadingView.show()
        bankCardViewModel.addAlipayAccount(RequestEntity(headers, params))
    }

}
