/*
 * Drives a withdrawal screen. On start it loads the user's cards and unwithdrawn amounts through
 * WithdrawnViewModel, then prefills the first card and the first amount. The user can pick another
 * card in a dialog, or pick amounts and waybills in WithdrawnListActivity, whose result overwrites
 * the pay fields in the view model. Submitting runs local checks, may ask the user to accept a
 * re-signed contract, then asks for the wallet password and calls withdrawValid, whose boolean
 * decides between submitting at once and first collecting an SMS code. The view model's fields
 * carry the state between these steps, and three LiveData observers hide the loading view and
 * start each next step.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.entity.NotWithdrawnEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnCodeInputFinishListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.interface_.OnWalletPwdListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.withdrawn.WithdrawnViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.InputCodeView
import com.quamero.jalnovan.view.InputWalletPwdDialog
import com.quamero.jalnovan.view.SelectCardDialog
import com.quamero.jalnovan.view.SignAgreView
import com.quamero.jalnovan.view.TitleMenuLayout
import kotlinx.android.synthetic.main.activity_withdrawn.*
import org.jetbrains.anko.internals.AnkoInternals
import java.io.Serializable

class WithdrawnActivity : BaseActivity(), View.OnClickListener {
  private val TAG = WithdrawnActivity::class.java.simpleName
  /**
   * Created on first use. Every request path calls show before its request, and each observer
   * calls dismiss after handling success or failure.
   */
  private val loadingView by lazy { LoadingViewUtil.init(this) }
  private val withdrawnViewModel by lazy { ViewModelProviders.of(this).get(WithdrawnViewModel::class.java) }

  /**
   * Passed to startActivityForResult in startSelectMoney and matched in onActivityResult, so only
   * results from WithdrawnListActivity update the selection.
   */
  private val SELECT_MONEY_REQUEST_CODE = 100

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_withdrawn)
    // Runs after setContentView because init reaches the layout's views through synthetic
    // properties, which need the inflated layout.
    init()
  }


  override fun getTitleMenu(): TitleMenuLayout? {
    return findViewById(R.id.titleLayout)
  }

  override fun init() {
    initMenu()
    initView()
    initData()
  }


  private fun initMenu() {
    titleMenu(R.mipmap.icon_menu_white_back, "提现", R.mipmap.icon_record_new, false, object : TitleMenuLayout.OnMenuClickListener {
      override fun onBackClick() {
        finish()
        // Slides opposite to startAction's entry animation, so going back looks like the reverse
        // of opening.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
      }

      override fun onRightMenuClick() {
        WithdrawnRecordActivity.startAction(this@WithdrawnActivity)
      }
    })
  }

  private fun initView() {
    layout_select_card.setOnClickListener(this)
    rlaccount.setOnClickListener(this)
    editMoney.setOnClickListener(this)
    tv_je_right.setOnClickListener(this)
    button_submit.setOnClickListener(this)
    tv_toselect.setOnClickListener(this)

    // Handles the main info load. The cards and the unwithdrawn list are checked separately, so
    // one can be empty while the other still fills the screen. On failure only the exception
    // message is shown. The loading view is dismissed in every branch.
    withdrawnViewModel.withdrawnMainInfoLiveData.observe(this, Observer {
      LogUtil.d(TAG, "$it")
      val result = it.getOrNull()
      if (result != null) {
        if (result?.banks.isNullOrEmpty()) {
          showToast("未找查询到银行卡信息")
        } else {
          result?.banks?.let { data ->
            setCardDatas(data)
          }
        }

        if (result?.notWithdrawns.isNullOrEmpty()) {
          showToast("没有可提现金额")
        } else {
          result?.notWithdrawns?.let { data ->
            setWithdrawnInfo(data)
          }
        }
      } else {
        it.exceptionOrNull()?.message?.let { msg ->
          showToast(msg)
        }
      }
      loadingView?.dismiss()
    })
    // When data is true, the withdrawal is submitted at once with an empty code. When it is false,
    // the code dialog opens with the amount, password and mobile that checkInputCode stored. A
    // response with a nonzero code only dismisses the loading view.
    withdrawnViewModel.withdrawValidLiveData.observe(this, Observer {
      LogUtil.d(TAG, "$it")
      val result = it.getOrNull()
      if (result != null) {
        if (result?.code == 0) {
          val code = result.data
          if (code) {
            complateParams(withdrawnViewModel.strMoney, withdrawnViewModel.pwd, "")
          } else {
            // 显示输入验证码界面
            showInputCodeView(withdrawnViewModel.strMoney, withdrawnViewModel.pwd, withdrawnViewModel.mobile)
            showToast("验证码已发送！")
          }
        }
      } else {
        it.exceptionOrNull()?.message?.let { msg ->
          showToast(msg)
        }
      }
      loadingView?.dismiss()
    })

    // After a successful submit, sends EventEntity(4) over RxBus for other listeners, clears the
    // form and the temporary selection, and reloads the main info so the list reflects the
    // withdrawal.
    withdrawnViewModel.submitWithdrawLiveData.observe(this, Observer {
      LogUtil.d(TAG, "$it")
      val result = it.getOrNull()
      if (result != null) {
        if (result?.code == 0) {
          showToast("提交成功！")
          val event = EventEntity(4)
          RxBus.getInstance().send(event)
          resetDefaultPrice()
          initData()
        }
      } else {
        it.exceptionOrNull()?.message?.let { msg ->
          showToast(msg)
        }
      }
      loadingView?.dismiss()
    })

  }


  private fun initData() {
    val token = withdrawnViewModel.token
    // Returns before loadingView.show, so a missing token never leaves the spinner visible.
    if (token.isNullOrEmpty()) {
      showToast("用户信息为空，请重新登陆！")
      return
    }

    val headers = mapOf(Pair("Authorization", "bearer ${withdrawnViewModel.token}"))
    val datas = mutableMapOf<String, String>()
    // Paging values come from the view model, so a reload requests the same page and size.
    datas["current"] = withdrawnViewModel.pageCurrent.toString()
    datas["size"] = withdrawnViewModel.pageSize.toString()
    loadingView?.show()
    withdrawnViewModel.getWithdrawnMainInfo(RequestEntity(headers, map = datas))
  }

  private fun setCardDatas(datas: List<BankCardEntity>) {
    // Replaces the list rather than appending, so reloading after a submit does not duplicate
    // cards. The first card then becomes the selection.
    withdrawnViewModel.mList.clear()
    withdrawnViewModel.mList.addAll(datas)
    if (withdrawnViewModel.mList.size >= 0) {
      setInitCardInfo(withdrawnViewModel.mList[0])
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only an OK result from the amount screen changes anything. A cancelled or unrelated result
    // keeps the current card and amount.
    if (requestCode == SELECT_MONEY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        val count = data.getIntExtra("count", 0)
        val price = data.getDoubleExtra("price", 0.0)
        val datas = data.getStringExtra("waybills") ?: ""
        withdrawnViewModel.payBank = data.getStringExtra("payBank") ?: ""
        withdrawnViewModel.payAccount = data.getStringExtra("payAccount") ?: ""
        withdrawnViewModel.payName = data.getStringExtra("payName") ?: ""
        withdrawnViewModel.payType = data.getIntExtra("payType", 0)
        // Replaces the default single entry with the user's selection. doSave's pay-type and
        // signed-account checks iterate over this list.
        withdrawnViewModel.withdrawnList = (data.getSerializableExtra("withdrawnList") as ArrayList<NotWithdrawnEntity>)
        LogUtil.e(TAG, "withdrawnList size==${withdrawnViewModel.withdrawnList.size}")
        tv_bank.text = "${withdrawnViewModel.payName} - ${withdrawnViewModel.payBank}"
        tv_account.text = withdrawnViewModel.payAccount

        // A payType of 1 shows the zfb logo. Any other value shows the bank icon, the same rule
        // setInitCardInfo applies.
        if (withdrawnViewModel.payType != 1) {
          img_type.setImageResource(R.mipmap.icon_yellow_bank)
        } else {
          img_type.setImageResource(R.mipmap.img_zfb_logo)
        }

        editMoney.setText(price.toString())
        val tvCount = findViewById<TextView>(R.id.tv_waybill_count)
        tvCount.text = "${count}单"
        withdrawnViewModel.mWaybills = datas
      }
    }
  }


  /**
   * Only the first unwithdrawn entry becomes the default selection. The user chooses any others
   * through startSelectMoney.
   */
  private fun setWithdrawnInfo(datas: List<NotWithdrawnEntity>) {
    if (datas.isEmpty()) {
      return
    }
    // 默认设置一个
    setDefaultPrice(datas[0])
  }

  // 设置默认可提现金额
  private fun setDefaultPrice(data: NotWithdrawnEntity) {
    // Earlier entries are cleared, so withdrawnList holds only the default entry, matching the
    // single waybill set below.
    withdrawnViewModel.withdrawnList.clear()
    withdrawnViewModel.withdrawnList.add(data)
    tv_waybill_count.text = "1单"
    editMoney.setText(data.surplusprice.toString())
    withdrawnViewModel.mWaybills = data.waybillid ?: ""
  }

  private fun resetDefaultPrice() {
    editMoney.setText("")
    val tvCount = findViewById<TextView>(R.id.tv_waybill_count)
    tvCount.text = "0单"
    // Clears only the displayed amount and count here. The view model's own selection state is
    // reset through clearTempData.
    withdrawnViewModel.clearTempData()

  }


  /**
   * Bank and name are updated only when bank is non-empty, and account only when account is
   * non-empty. Otherwise the earlier values stay, while payType and the icon are always taken from
   * the new card.
   */
  private fun setInitCardInfo(bankCardEntity: BankCardEntity?) {
    bankCardEntity?.let {
      if (!it.bank.isNullOrEmpty()) {
        tv_bank.text = "${it.name} - ${it.bank}"
        withdrawnViewModel.payBank = it.bank.toString()
        withdrawnViewModel.payName = it.name.toString()
      }
      if (!it.account.isNullOrEmpty()) {
        tv_account.text = it.account
        withdrawnViewModel.payAccount = it.account.toString()
      }
      withdrawnViewModel.payType = it.cardtype
      if (withdrawnViewModel.payType != 1) {
        img_type.setImageResource(R.mipmap.icon_yellow_bank)
      } else {
        img_type.setImageResource(R.mipmap.img_zfb_logo)
      }
    }
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.button_submit -> doSave()
      R.id.layout_select_card -> showSelectCardView()
      // 选择提现金额
      R.id.rlaccount, R.id.editMoney, R.id.tv_je_right, R.id.tv_toselect -> startSelectMoney()
    }
  }

  /**
   * The checks run in order and stop at the first failure with a toast: mobile, card, amount
   * present, amount numeric and positive, then waybills selected.
   */
  private fun doSave() {
    val mobile = withdrawnViewModel.user.mobile
    if (mobile.isNullOrEmpty()) {
      showToast("手机号信息为空，请重新登录！")
      return
    }

    if (withdrawnViewModel.payAccount.isNullOrEmpty() || withdrawnViewModel.payBank.isNullOrEmpty()) {
      showToast("请选择提现银行卡！")
      return
    }
    val payType = withdrawnViewModel.payType
    val strMoney = editMoney.text.toString().trim()
    if (strMoney.isEmpty()) {
      showToast("请选择提现金额！")
      return
    }
    try {
      if (strMoney.toDouble() <= 0) {
        showToast("选择的金额必须大于0！")
        return
      }
    } catch (ex: NumberFormatException) {
      showToast("请选择正确的金额!")
      return
    }

    // 判断是否选择运单
    if (withdrawnViewModel.mWaybills.isNullOrEmpty()) {
      showToast("请选择提现金额!")
      return
    }

    // 请选择提现账户已选择的账户类型要与提现账户一致
    var oc = ""
    // An entry with businesstype 5 requires payType 1, and any other entry requires payType 3. For
    // example, payType 3 with one businesstype 5 entry appends one message. Messages for all
    // mismatching entries are joined and shown together.
    val waybillids = StringBuffer()
    withdrawnViewModel.withdrawnList.forEach {
      if (it.businesstype == 5) {
        if (payType != 1) {
          oc = it.waybillid.toString()
          waybillids.append("运单号：${oc}提现必须为支付账号！")
        }
      } else {
        if (payType != 3) {
          oc = it.waybillid.toString()
          waybillids.append("运单号：${oc}提现必须为银行卡！")
        }
      }
    }

    if (waybillids.isNotEmpty()) {
      val msg = waybillids.toString()
      showToast(msg)
      return
    }

    // Collects, as a comma-terminated list such as "A1,B2,", the waybills whose signed account
    // differs from the chosen payAccount. Entries missing either signaccount or signname are
    // skipped.
    val stipsWaybills = StringBuffer()
    withdrawnViewModel.withdrawnList.forEach {
      if (!it.signaccount.isNullOrEmpty() && !it.signname.isNullOrEmpty()) {
        if (withdrawnViewModel.payAccount != it.signaccount) {
          stipsWaybills.append("${it.waybillid},")
        }
      }
    }

    // With no mismatch the flow goes straight to the password. Otherwise the user must first
    // accept the re-signing prompt, and cancelling it stops the withdrawal.
    if (stipsWaybills.isEmpty()) {
      showInputWalletPwdView(strMoney, mobile)
    } else {
      val singtips = "运单号:" + stipsWaybills + " 选择提现的账户[" + withdrawnViewModel.payAccount + "]与接单时签署的银行卡账户不一致,需要重新签署合同，是否授权？"
      signAgreTips(singtips, strMoney, mobile)
    }
  }

  // 显示银行卡列表
  private fun showSelectCardView() {
    // The dialog needs cards from the main info load. An empty list means that load returned none
    // or has not finished.
    if (withdrawnViewModel.mList.size == 0) {
      showToast("银行卡信息为空！")
      return
    }
    val datas = withdrawnViewModel.mList
    SelectCardDialog.showView(datas, supportFragmentManager, "BankCardView", object : OnItemClickListener {
      @Suppress("UNCHECKED_CAST")
      override fun <T> onItemClick(idx: Int, obj: T) {
        // The listener is generic, so the object is type-checked before it replaces the current
        // card.
        if (obj != null && obj is BankCardEntity) {
          setInitCardInfo(obj)
        }
      }
    })
  }


  /**
   * On completion the withdrawal is submitted with the entered code. Closing the dialog does
   * nothing, so no submit request is sent.
   */
  private fun showInputCodeView(strMoney: String, pwd: String, mobile: String) {
    // 显示输入验证码界面
    InputCodeView.showView(supportFragmentManager, "CodeView", mobile, object : OnCodeInputFinishListener {
      override fun onInputFinish(code: String, length: Int) {
        complateParams(strMoney, pwd, code)
      }

      override fun onClose() {
      }
    })
  }

  /**
   * The entered password is passed on to checkInputCode, which asks the server whether an SMS code
   * is also needed.
   */
  private fun showInputWalletPwdView(strMoney: String, mobile: String) {
    // 显示输入钱包支付密码界面
    InputWalletPwdDialog.showView(supportFragmentManager, "WalletPwdView", object : OnWalletPwdListener {
      override fun onSelect(num: String) {
        // 检查是够需要输入验证码
        checkInputCode(strMoney, num, mobile)
      }
    })
  }


  private fun signAgreTips(singtips: String, strMoney: String, mobile: String) {
    SignAgreView.showView(singtips, 1, supportFragmentManager, "signAgreTips", object : OnAcceptAgreListener {
      override fun onSelect() {
        showInputWalletPwdView(strMoney, mobile)
      }

      override fun onCancel() {
      }
    })
  }

  /**
   * The values are stored in the view model because the withdrawValid observer reads them back,
   * either to submit directly or to open the code dialog.
   */
  private fun checkInputCode(strMoney: String, pwd: String, mobile: String) {
    withdrawnViewModel.strMoney = strMoney
    withdrawnViewModel.pwd = pwd
    withdrawnViewModel.mobile = mobile
    var headers = mapOf(Pair("Authorization", "bearer ${withdrawnViewModel.token}"))
    var paramView = mapOf(
      Pair("resend", "0"),
      Pair("waybillid", withdrawnViewModel.mWaybills),
      Pair("account", withdrawnViewModel.payAccount)
    )
    loadingView?.show()
    withdrawnViewModel.withdrawValid(RequestEntity(headers, map = paramView))
  }


  /**
   * Builds the final request from the amount, waybills, card, password and code. It is called from
   * the withdrawValid observer with an empty code, or from the code dialog with the entered code.
   */
  private fun complateParams(strMoney: String, pwd: String, code: String) {
    var headers = mapOf(Pair("Authorization", "bearer ${withdrawnViewModel.token}"))
    var paramView = mapOf(
      Pair("fee", strMoney),
      Pair("waybillid", withdrawnViewModel.mWaybills),
      Pair("account", withdrawnViewModel.payAccount),
      Pair("bank", withdrawnViewModel.payBank),
      Pair("payPassword", pwd),
      Pair("code", code)
    )

    // 日志中不输出支付密码和验证码
    LogUtil.d(TAG, "withdraw=" + paramView.minus(listOf("payPassword", "code")))
    loadingView?.show()
    withdrawnViewModel.submitWithdraw(RequestEntity(headers, map = paramView))
  }

  /**
   * Requires a card first because WithdrawnListActivity receives the current pay fields and
   * returns them in its result.
   */
  private fun startSelectMoney() {
    if (withdrawnViewModel.payBank.isNullOrEmpty() || withdrawnViewModel.payAccount.isNullOrEmpty()) {
      showToast("请先选择银行卡。")
      return
    }
    val intent = Intent(this, WithdrawnListActivity::class.java)
    intent.putExtra("payBank", withdrawnViewModel.payBank)
    intent.putExtra("payAccount", withdrawnViewModel.payAccount)
    intent.putExtra("payName", withdrawnViewModel.payName)
    intent.putExtra("payType", withdrawnViewModel.payType)
    startActivityForResult(intent, SELECT_MONEY_REQUEST_CODE)
  }

  companion object {
    @JvmStatic
    fun startAction(activity: Activity) {
      // Starts the screen with no extras, since it loads everything itself through initData.
      AnkoInternals.internalStartActivity(activity, WithdrawnActivity::class.java, arrayOf())
      activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }
  }

}
