/*
 * Collects a registration form (name, native place, birth date, join date, party branch and ID
 * number) and sends it through PartyUserRegViewModel. One CustomBottomDateView serves both date
 * fields. showSelectTime sets the view model's selectType before the popup opens, and the date
 * listener uses that value to pick which TextView gets the date. doVerify checks the token and
 * each field, shows the loading popup and calls partyReg. The observer set in initEvent hides the
 * loading popup and then shows a success dialog on code 0 or toasts the error message; the
 * dialog's buttons disable the form.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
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
import kotlinx.android.synthetic.main.activity_party_user_verify.*
import org.jetbrains.anko.startActivity

class PartyUserRegActivity : BaseActivity(), View.OnClickListener {
    private val TAG = PartyUserRegActivity::class.java.simpleName

    private lateinit var datePopupView: CustomBottomDateView
    /**
     * Created on first access. doVerify shows it before each request, and the partyRegLiveData
     * observer dismisses it after every result, success or failure.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(this)
    }

    /**
     * Lazy, so the view model is fetched only once the Activity exists. ViewModelProviders keeps
     * the same instance across configuration changes, so selectType and partyRegLiveData are kept
     * as well.
     */
    private val partyUserVerifyViewModel: PartyUserRegViewModel by lazy {
        ViewModelProviders.of(this).get(PartyUserRegViewModel::class.java)
    }


    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Starts the screen with no extras, then plays a right-to-left slide that onBackClick
            // reverses.
            activity.startActivity<PartyUserRegActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_user_verify)
        init()
    }

    /**
     *     init: 初始化函数（会在super.onCreate后调用）
     */
    override fun init() {
        // initViews must run before initEvent because the click handlers set up there open
        // datePopupView, which is created in initViews.
        initMenu()
        initViews()
        initDatas()
        initEvent()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    private fun initMenu() {
        titleMenu(R.mipmap.icon_menu_white_back, "党员报到", R.mipmap.icon_cloud_party_rule, false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onRightMenuClick() {
                    showTipsView()
                }

                override fun onBackClick() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }
            })
    }

    private fun initViews() {
        datePopupView = CustomBottomDateView(this)
        datePopupView.setOnDateSelectListener(object : OnDateSelectListener {
            override fun onSelect(date: String) {
                // selectType 1 fills the birth date and 2 fills the join date; any other value
                // drops the date. The new text color replaces the placeholder color so the field
                // looks filled.
                when (partyUserVerifyViewModel.selectType) {
                    1 -> {
                        tv_brith.text = date
                        tv_brith.setTextColor(resources.getColor(R.color.login_account_text_clolor))
                    }
                    2 -> {
                        tv_join_time.text = date
                        tv_join_time.setTextColor(resources.getColor(R.color.login_account_text_clolor))
                    }
                }
            }
        })

        // Prefills the name only when the stored username is non-empty and at most 4 characters
        // long. For example, a 3-character name is copied, while a 6-character name leaves the
        // field blank.
        partyUserVerifyViewModel.partyUser?.let {
            if (it.username.isNullOrEmpty().not()) {
                if (it.username!!.length <= 4) editName.setText(it.username)
            }
        }


    }

    private fun initDatas() {

    }

    private fun initEvent() {
        tv_brith.setOnClickListener { showSelectTime(1) }
        tv_join_time.setOnClickListener { showSelectTime(2) }
        tv_verify.setOnClickListener { doVerify() }

        // On success, getOrNull returns the state, and only code 0 opens the success dialog; other
        // codes just close the loading popup. On failure, the exception message is toasted if it
        // exists.
        partyUserVerifyViewModel.partyRegLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val state = it.getOrNull()
            if (state != null) {
                if (state.code == 0) {
                    showSuccess()
                }
            } else {
                val errMsg = it.exceptionOrNull()?.message
                errMsg?.showToast()
            }

            loadingView.dismiss()
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {


        }
    }


    private fun showTipsView() {
        val msgContentTxt = resources.getString(R.string.cloud_party_ybd_text)
        val popup = TextBubbleAttachPopup(this, msgContentTxt)
        // Anchors the bubble to the v_hide view without a dimmed background.
        XPopup.Builder(this).atView(v_hide).hasShadowBg(false).asCustom(popup).show()
    }

    private fun doVerify() {
        val token = partyUserVerifyViewModel.token
        // Checked before any field, so a missing token stops the request before validation.
        if (token.isNullOrEmpty()) {
            "token信息为空，请重新登录".showToast()
            return
        }
        val userName = editName.text.toString()
        val nativePlace = editNativePlace.text.toString()
        val birthDay = tv_brith.text.toString()
        val joinTime = tv_join_time.text.toString()
        val partyOrg = editPartyAddress.text.toString()
        val idcardNum = editIDCard.text.toString()
        // Checks run in order, and only the first empty field is reported. A date TextView still
        // showing its placeholder prompt counts as empty: birthDay equal to the birth-time prompt
        // gives the same toast as an empty string.
        when {
            userName.isEmpty() -> {
                "姓名为空".showToast()
                return
            }
            nativePlace.isEmpty() -> {
                "籍贯为空".showToast()
                return
            }
            birthDay.isEmpty() -> {
                "出生日期为空".showToast()
                return
            }
            birthDay == "请选择出生时间" -> {
                "出生日期为空".showToast()
                return
            }
            joinTime.isEmpty() -> {
                "入党时间为空".showToast()
                return
            }
            joinTime == "请选择入党时间" -> {
                "入党时间为空".showToast()
                return
            }
            partyOrg.isEmpty() -> {
                "所在党支部为空".showToast()
                return
            }
            idcardNum.isEmpty() -> {
                "身份证号为空".showToast()
                return
            }
        }
        // Sends the token in a bearer Authorization header; status is always the fixed string "2".
        var header = mapOf("Authorization" to "bearer $token")
        var param = mapOf(
            "username" to userName,
            "status" to "2",
            "nativePlace" to nativePlace,
            "birthTime" to birthDay,
            "enterPartyTime" to joinTime,
            "partyBranch" to partyOrg,
            "userIdNumber" to idcardNum
        )
        loadingView.show()
        // The result comes back through partyRegLiveData, which is observed in initEvent.
        partyUserVerifyViewModel.partyReg(RequestEntity(header, param))
    }

    private fun showSelectTime(type: Int) {
        // Stored before the popup opens so the shared listener knows which field to fill.
        // isDestroyOnDismiss(false) keeps the single datePopupView usable for both fields.
        partyUserVerifyViewModel.selectType = type
        XPopup.Builder(this)
            .autoOpenSoftInput(false)
            .isViewMode(true)
            .isDestroyOnDismiss(false)
            .asCustom(datePopupView).show()
    }

    /**
     * Locks or unlocks every input and the submit button. The date fields use isClickable because
     * they are TextViews that open the picker. The button background switches between red and the
     * cancel-text color.
     */
    private fun setWeightEnable(enable: Boolean) {
        editName.isEnabled = enable
        editNativePlace.isEnabled = enable
        editIDCard.isEnabled = enable
        tv_brith.isClickable = enable
        tv_join_time.isClickable = enable
        editPartyAddress.isEnabled = enable
        tv_verify.isEnabled = enable
        if (enable) {
            tv_verify.setBackgroundResource(R.color.red_color)
        } else {
            tv_verify.setBackgroundResource(R.color.agre_cancel_text_clolor)
        }
    }

    private fun showSuccess() {
        // Both dialog buttons disable the form, so after a successful registration it cannot be
        // sent again from this screen.
        DialogView.showView("报到成功，请耐心等待审核", supportFragmentManager, "successTips",
            object : OnAcceptAgreListener {
                override fun onCancel() {
                    setWeightEnable(false)
                }

                override fun onSelect() {
                    setWeightEnable(false)
                }
            })

    }


}
