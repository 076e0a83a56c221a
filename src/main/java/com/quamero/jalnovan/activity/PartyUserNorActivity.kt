/*
 * Shows a sign-up form for name, native place and birth date, checks it, and sends it through
 * PartyUserRegViewModel. onCreate calls init, which sets up the title bar, then the views, then
 * the listeners. Tapping the verify button runs doVerify, which shows the loading popup and calls
 * partyReg. The result comes back on partyRegLiveData, where the observer hides the popup and
 * either shows the success dialog or a toast. The date popup is only built when a token exists, so
 * anything that opens it must check that it was set.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnDateSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyUserRegViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.CustomBottomDateView
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TextBubbleAttachPopup
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import org.jetbrains.anko.startActivity

class PartyUserNorActivity : BaseActivity(), View.OnClickListener {
    private val TAG = PartyUserNorActivity::class.java.simpleName

    /**
     * Created on first use. doVerify shows it before the request, and the LiveData observer hides
     * it on every result.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(this)
    }

    /**
     * Built lazily from the activity's provider, so it is created on first access and scoped to
     * this activity.
     */
    private val partyUserVerifyViewModel: PartyUserRegViewModel by lazy {
        ViewModelProviders.of(this).get(PartyUserRegViewModel::class.java)
    }

    /**
     * Only assigned in initViews after the token check passes. It stays unset when the token is
     * missing, which is why showSelectBirth checks isInitialized.
     */
    private lateinit var datePopupView: CustomBottomDateView

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<PartyUserNorActivity>()
            // Slides in from the right. The back handler in initMenu plays the reverse slide when
            // the screen closes.
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_nor_verify)
        init()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
        initViews()
        initEvent()
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    private fun initMenu() {
        titleMenu(
            R.mipmap.icon_menu_white_back,
            "群众报到",
            R.mipmap.icon_cloud_party_rule,
            false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(
                        R.anim.slide_from_left,
                        R.anim.slide_to_right
                    )
                }

                override fun onRightMenuClick() {
                    showTipsView()
                }
            })
    }

    private fun initViews() {
        // 获取 token
        val token = partyUserVerifyViewModel.getToken()
        // Returns before the date popup is created or the name is filled in, so the form shows
        // without these.
        if (token == null || token.isEmpty()) {
            showToast("token信息为空")
            return
        }

        // 日期选择
        datePopupView =
            CustomBottomDateView(this)
        datePopupView.setOnDateSelectListener(object :
            OnDateSelectListener {
            // Shows the picked date in the birth field and switches it to the normal text color.
            // doVerify then reads this text as the birth date.
            override fun onSelect(date: String) {
                findViewById<TextView>(R.id.tv_brith).text = date
                findViewById<TextView>(R.id.tv_brith).setTextColor(
                    resources.getColor(
                        R.color.login_account_text_clolor
                    )
                )
            }
        })

        val partyUser = partyUserVerifyViewModel.getPartyUser()
        partyUser?.let {
            // 姓名
            partyUser.username?.let {
                // Fills in the stored name only if it has 1 to 4 characters. A 5-character
                // username leaves the field empty.
                if (it.isNotEmpty() && it.length <= 4)
                    findViewById<EditText>(R.id.editName).setText(it)
            }
        }
    }

    private fun initEvent() {
        // 日期选择
        findViewById<TextView>(R.id.tv_brith).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                showSelectBirth()
            }
        })

        findViewById<TextView>(R.id.tv_verify).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                doVerify()
            }
        })

        partyUserVerifyViewModel.partyRegLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val entity = result.getOrNull()
            // Success means a non-null entity with code 0, which opens the dialog and gives no
            // message. A failed result gives its exception message. A successful result with a
            // nonzero code gives null, so no toast appears.
            val msg = if (entity != null && entity.code == 0) {
                showSuccess()
                null
            } else {
                result.exceptionOrNull()?.message
            }
            if (msg != null) {
                showToast(msg)
            }
            // Runs for every result, whether it succeeded or failed, so the popup shown in
            // doVerify is always hidden.
            loadingView.dismiss()
        })
    }

    // 事件处理
    private fun showTipsView() {
        val tip = resources.getString(R.string.cloud_party_ybd_text)
        val textBubbleAttachPopup = TextBubbleAttachPopup(this, tip)
        XPopup.Builder(this)
            .atView(findViewById(R.id.v_hide))
            .hasShadowBg(false)
            .asCustom(textBubbleAttachPopup)
            .show()
    }

    private fun showSelectBirth() {
        // Guards against reading the lateinit field when initViews returned early because there
        // was no token.
        if (!::datePopupView.isInitialized) return
        // With isDestroyOnDismiss(false), the same popup and its listener are reused each time it
        // opens.
        XPopup.Builder(this)
            .autoOpenSoftInput(false)
            .isViewMode(true)
            .isDestroyOnDismiss(false)
            .asCustom(datePopupView)
            .show()
    }

    private fun showSuccess() {
        val tip = "注册成功，请耐心等待审核"
        // Both dialog buttons lock the form, so after a successful submit it cannot be sent again
        // from this screen.
        DialogView.showView(
            tip, supportFragmentManager, "successTips",
            object : OnAcceptAgreListener {
                override fun onCancel() {
                    setWeightEnable(false)
                }

                override fun onSelect() {
                    setWeightEnable(false)
                }

            })
    }

    /**
     * Toggles input on the two text fields, the birth-date tap, and the verify button. The
     * button's background color marks its state.
     */
    private fun setWeightEnable(enable: Boolean) {
        findViewById<EditText>(R.id.editName).isEnabled = enable
        findViewById<EditText>(R.id.editNativePlace).isEnabled = enable
        findViewById<TextView>(R.id.tv_brith).isClickable = enable
        findViewById<TextView>(R.id.tv_verify).isEnabled = enable

        if (enable) {
            findViewById<TextView>(R.id.tv_verify).setBackgroundResource(R.color.red_color)
        } else {
            findViewById<TextView>(R.id.tv_verify).setBackgroundResource(R.color.agre_cancel_text_clolor)
        }
    }

    // 提交报到信息
    private fun doVerify() {
        // Checks the token again at submit time because the observer path does not depend on
        // initViews having succeeded.
        val token = partyUserVerifyViewModel.getToken()
        if (token == null || token.isEmpty()) {
            showToast("token信息为空，请重新登录")
            return
        }

        val name = findViewById<EditText>(R.id.editName).text.toString()
        val nativePlace = findViewById<EditText>(R.id.editNativePlace).text.toString()
        val birthTime = findViewById<TextView>(R.id.tv_brith).text.toString()
        if (name.isEmpty()) {
            showToast("姓名为空")
            return
        }
        if (nativePlace.isEmpty()) {
            showToast("籍贯为空")
            return
        }
        if (birthTime.isEmpty()) {
            showToast("出生日期为空")
            return
        }
        // The birth field starts with a placeholder prompt rather than empty text. Matching it
        // means no date has been picked yet.
        if (birthTime == "请选择出生时间") {
            showToast("出生日期为空")
            return
        }
        // The token is sent as a bearer Authorization header. The body carries the three form
        // values plus a fixed status value.
        val header = mapOf("Authorization" to "bearer $token")
        val map = mapOf(
            "username" to name,
            "status" to "5",
            "nativePlace" to nativePlace,
            "birthTime" to birthTime
        )
        loadingView.show()
        partyUserVerifyViewModel.partyReg(RequestEntity(header, map))

    }
}
