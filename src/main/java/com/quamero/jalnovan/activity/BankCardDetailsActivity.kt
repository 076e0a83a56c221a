/*
 * Shows one bank card passed in the launching intent, masks its account number, and lets the user
 * delete the card after confirming in a dialog. startAction puts the card under the "entity" key,
 * and init copies it into the activity-scoped BankCardViewModel and checks the token before
 * initData fills the views and subscribes to delCardLiveData. Confirming the dialog runs doDel,
 * which shows the loading popup and sends the delete request. The observer handles the result: on
 * code 0 it posts an RxBus event and closes the screen, and in every case it dismisses the popup.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.bankcard.BankCardViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView

import kotlinx.android.synthetic.main.activity_bankcard_details.*

import org.jetbrains.anko.startActivity

class BankCardDetailsActivity : BaseActivity() {

    private val TAG = BankCardDetailsActivity::class.java.simpleName
    private var title = "银行卡详情"
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(this@BankCardDetailsActivity)
    }
    /**
     * Scoped to this activity, so mBankEntity and token live in the view model, where initData and
     * doDel both read them.
     */
    private val bankCardViewModel: BankCardViewModel by lazy {
        ViewModelProviders.of(this@BankCardDetailsActivity)
            .get(BankCardViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, entity: BankCardEntity) {
            // The "entity" key must match the one read in init, and the card travels as a
            // Serializable extra.
            activity.startActivity<BankCardDetailsActivity>("entity" to entity)
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
        bankCardViewModel.mBankEntity = intent.getSerializableExtra("entity") as BankCardEntity
        if (bankCardViewModel.mBankEntity == null) {
            showToast("银行卡信息为空！")
            return
        }
        // Falls back to the default title when the card has no bank name.
        title = bankCardViewModel.mBankEntity?.bank ?: "银行卡详情"
        // Returning here skips initData, so no delete button handler or result observer is
        // registered.
        if (bankCardViewModel.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankcard_details)
        init()
    }

    private fun initData() {
        bankCardViewModel.mBankEntity?.let {
            val bankInfo = "${it.bank}(${it.name})"
            tv_bank_info.text = bankInfo

            it.account?.let { accountInfo ->
                val account = accountInfo.replace(" ", "")
                // Mask all but the last four digits of longer account numbers
                val builder = StringBuilder().apply {
                    // For example, "6222 0211 2345 6789" loses its spaces, has 16 characters and
                    // shows as "**** **** **** 6789". An account of eight characters or fewer is
                    // shown in full.
                    if (account.length > 8) {
                        append("**** ")
                        append("**** ")
                        append("**** ")
                        append(account.substring(account.length - 4, account.length))
                    } else
                        append(account)
                }.toString()

                tv_account_info.text = builder
            }
        }

        tv_delete.setOnClickListener {
            showDelBankTips()
        }

        // Tied to this activity's lifecycle, so results are delivered only while the screen is
        // active.
        bankCardViewModel.delCardLiveData.observe(this@BankCardDetailsActivity, Observer {
            LogUtil.d(TAG, it.toString())
            // A failed call gives null here. A response with a non-zero code goes to the else
            // branch, where there is no exception and so no toast.
            val response = it.getOrNull()
            if (response != null && response.code == 0) {
                showToast("删除成功")
                // Posts code 10 to any RxBus subscribers before this screen finishes.
                RxBus.getInstance().send(EventEntity(10))
                finish()
                overridePendingTransition(
                    R.anim.slide_from_left,
                    R.anim.slide_to_right
                )
            } else {
                val msg = it.exceptionOrNull()
                msg?.message?.let { message ->
                    showToast(message)
                }
            }
            // Runs for success and failure alike, pairing with the show() in doDel.
            loadingView.dismiss()
        })
    }

    private fun initMenu() {
        titleMenu(title, false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(
                    R.anim.slide_from_left,
                    R.anim.slide_to_right
                )
            }

            override fun onRightMenuClick() {

            }

        })
    }

    private fun showDelBankTips() {
        DialogView.showView(
            "确定要删除银行卡信息？",
            supportFragmentManager,
            "DelBankView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    doDel()
                }

                override fun onCancel() {

                }
            }
        )
    }

    private fun doDel() {
        // The token is sent as "bearer <token>".
        val header = mapOf("Authorization" to "bearer ${bankCardViewModel.token}")
        // The id is turned into a string, so a null id is sent as the text "null".
        val request = mapOf("id" to "${bankCardViewModel.mBankEntity?.id}")
        loadingView.show()
        bankCardViewModel.delCardByid(RequestEntity(header, request))
    }

}
