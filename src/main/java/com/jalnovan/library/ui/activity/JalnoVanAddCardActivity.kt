/*
 * A screen where the signed-in driver enters and saves their own bank card, with an optional
 * camera capture whose image is read by OCR to fill in the bank name and card number. On creation
 * it attaches the presenter, requests an OCR access token, binds the views and listeners, and then
 * reads the stored token and user JSON; if either is missing, a dialog offers to clear the stored
 * login and go to the login route. Tapping the scan label opens the camera activity, and
 * onActivityResult passes the saved image to recognition, which fills in the fields. Saving checks
 * the fields and sends the userId plus the card JSON through the presenter, whose callbacks close
 * the screen or show loading, error and token-expiry states.
 */
package com.jalnovan.library.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.BankCardParams
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverBankCard
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.mvp.contract.RZBankCardContract
import com.jalnovan.library.mvp.presenter.RZBankCardPresenter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.quamero.jalnovan.utils.FileUtil
import com.jalnovan.library.utils.SPreference
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File

import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton
import org.json.JSONObject

/**
 * 添加银行卡信息
 */
class JalnoVanAddCardActivity : CBaseActivity(), View.OnClickListener, RZBankCardContract.View {

    private var mTextSB:TextView? = null
    private var mEditName:EditText? = null
    private var mEditAddr:EditText? = null
    private var mEditAccount:EditText? = null
    private var mEditUserName:EditText? = null
    private var mBtnSave:Button? = null
    private var hasGotToken = false
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    /**
     * Created on first use in init, attached there before any presenter call, and detached in
     * onDestroy.
     */
    private val mPresenter: RZBankCardPresenter by lazy { RZBankCardPresenter() }
    private val REQUEST_CODE_CAMERA = 102
    /**
     * One card entity for the whole screen; doSave overwrites all four of its fields on every
     * attempt before it is serialized.
     */
    private var uDriver:CpmttDriverBankCard = CpmttDriverBankCard()
    private val EDIT_OK = 1001
    val loadingView :CLoadingDialogFragment = CLoadingDialogFragment.getInstance()

    /**
     * userName is compared with the card holder in doSave, and userId and token go into the save
     * request; all three are set only by init.
     */
    private var userName:String? = null
    private var userId:String? = null
    private var token:String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_rz_bankcard)
        init()
    }

    /**
     * Order matters: initView must run before initEvent and before the holder-name prefill below,
     * because both use the views with !!.
     */
    private fun init(){
        mPresenter.attachView(this)
        initAccessToken()
        initView()
        initEvent()
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
        }
        token = SPreference.getInstance(this).token
        // On an empty token the method returns here, so userId and userName stay null and the user
        // info request is never sent.
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        var usrinfo = SPreference.getInstance(this).userinfo!!
        if (usrinfo.length > 0){
            // The date format lets Date fields written as yyyy-MM-dd HH:mm:ss in the stored JSON
            // parse into CpmttDriverInfo.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val infoBean = gson.fromJson(usrinfo,CpmttDriverInfo::class.java)
            if (infoBean != null){
                userId = infoBean.id
                userName = infoBean.name
                // The holder field is prefilled with the stored name, so the own-card check in
                // doSave passes unless the user edits it.
                mEditUserName!!.setText(userName)
                val params = JSONObject()
                params.put("userId",infoBean.id)
                mPresenter.getUserInfo(params,token!!)
            }else{
                showMsgView("用户信息为空，请重新登陆！")
            }

        }else{
            showMsgView("用户信息为空，请重新登陆！")
        }

    }


    override fun onClick(v: View?) {

    }

    fun initView(){
        mTextSB = findViewById(R.id.tv_sb_bank)
        mEditAccount = findViewById(R.id.editAccount)
        mEditName = findViewById(R.id.editBank)
        mEditAddr = findViewById(R.id.editAddress)
        mBtnSave = findViewById(R.id.btn_ok)
        mEditUserName=findViewById(R.id.editName)

    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun getUserInfo(data: String) {

    }

    /**
     * The OCR SDK token is requested asynchronously with the application context; success sets
     * hasGotToken, and failure is only logged.
     */
    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                var token = accessToken.accessToken
                hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("initAccessToken",error.message)
            }
        }, applicationContext)
    }

    private fun initEvent(){
       // The camera activity writes to FileUtil.getSaveFile, and onActivityResult reads the image
       // back from that same call, so both must resolve to the same file.
       mTextSB!!.setOnClickListener {
           val intent = Intent(this, CameraActivity::class.java)
           intent.putExtra("outputFilePath",
                   FileUtil.getSaveFile(application).absolutePath)
           intent.putExtra("contentType",
                   "bankCard")
           startActivityForResult(intent, REQUEST_CODE_CAMERA)
       }

       mBtnSave!!.setOnClickListener {
           doSave()
       }

    }

    /**
     * The fields are checked in order: card number, bank name, address, holder. The first empty
     * one shows its toast and stops the save, so only one message appears per tap.
     */
    private fun doSave(){
        var cardNo = mEditAccount!!.text.toString().trim()
        var bankName = mEditName!!.text.toString().trim()
        var bankAddress = mEditAddr!!.text.toString().trim()
        var ownerName = mEditUserName!!.text.toString().trim()
        if (cardNo.isEmpty()) {
            Toast.makeText(this, "银行卡号为空", Toast.LENGTH_SHORT).show()
            return
        }

        if (bankName.isEmpty()) {
            Toast.makeText(this, "银行卡名称为空", Toast.LENGTH_SHORT).show()
            return
        }

        if (bankAddress.isEmpty()) {
            Toast.makeText(this, "开户行地址为空", Toast.LENGTH_SHORT).show()
            return
        }

        if (ownerName.isEmpty()) {
            Toast.makeText(this, "持卡人姓名为空", Toast.LENGTH_SHORT).show()
            return
        }
        // This is an exact, case-sensitive match after trimming; for example, a typed " Li "
        // becomes "Li" and matches a stored "Li". If userName is null, every non-empty holder name
        // is rejected.
        if(ownerName != userName){
            Toast.makeText(this,"只允许绑定本人银行卡",Toast.LENGTH_SHORT).show()
            return
        }
        uDriver.cardNo = cardNo
        uDriver.bankName = bankName
        uDriver.bankAddress = bankAddress
        uDriver.ownerName = ownerName
        val gs = Gson()
        val json = gs.toJson(uDriver)
        // The Gson output is parsed again into a JSONObject so that bankCardInfo nests as an
        // object and not as a quoted string, giving {"userId":…,"bankCardInfo":{…}}.
        val jsonTemp = JSONObject(json)
        val bandCardInfo = JSONObject()
        bandCardInfo.put("userId",userId)
        bandCardInfo.put("bankCardInfo",jsonTemp)
        // doSave reads the token with !!, so it relies on init having stored a non-empty token.
        mPresenter.saveDriverBandCardInfo(bandCardInfo,token!!)
    }

    fun recBankCard(filePath: String) {
        val param = BankCardParams()
        param.imageFile = File(filePath)
        // Only non-empty OCR values are written, trimmed, so a field the OCR missed keeps whatever
        // the user typed.
        OCR.getInstance(this).recognizeBankCard(param, object : OnResultListener<BankCardResult?> {
            override fun onResult(result: BankCardResult?) {
                if (result != null) {
                    val bankName = result.bankName
                    var bankCardNumber = result.bankCardNumber

                    if (!TextUtils.isEmpty(bankName)) {
                        mEditName!!.setText(bankName.trim())
                    }

                    if (!TextUtils.isEmpty(bankCardNumber)) {
                        mEditAccount!!.setText(bankCardNumber.trim())
                    }
                }

            }

            override fun onError(error: OCRError) {
                Log.e("recBankCard", error.message)
                // The error toast is posted to the UI thread with runOnUiThread.
                runOnUiThread {
                    var toast = Toast.makeText(this@JalnoVanAddCardActivity, "银行卡识别失败：" + error.message, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 识别成功回调，银行卡识别
        Log.e("resultCode","resultCode====" + requestCode)
        // Only the camera request code with RESULT_OK and a non-null intent is handled, and
        // recognition also needs contentType to be "bankCard".
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            val contentType = data.getStringExtra("contentType")
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            if (!TextUtils.isEmpty(contentType) && "bankCard" == contentType) {
                recBankCard(filePath)
            }
        }
    }



    /**
     * Confirming clears the stored token, userId and userinfo, routes to /app/login and finishes
     * this screen. Cancelling only closes the dialog and leaves the screen open.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            yesButton {
                SPreference.getInstance(this@JalnoVanAddCardActivity)
                        .token = null
                SPreference.getInstance(this@JalnoVanAddCardActivity)
                        .userId = null
                SPreference.getInstance(this@JalnoVanAddCardActivity)
                        .userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            noButton {

            }
        }.show()
    }

    /**
     * The response must hold an int "code" and a string "msg", or getInt/getString throw
     * JSONException. Code 200 returns result 1002 and closes the screen with the same slide as
     * back. Any other code shows a generic toast and does not show msg.
     */
    override fun saveDriverBandCardInfo(data: String) {
        val obj = JSONObject(data)
        val code = obj.getInt("code")
        val msg = obj.getString("msg")
        if (code == 200){
            val intent = Intent()
            setResult(1002,intent)
            finish()
            overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
        }else{
            Toast.makeText(this,"保存失败",Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoading() {
        // The one dialog instance is shown under the tag "loading"; dismissLoading, showEmpty and
        // showError all dismiss it allowing state loss, so dismissal does not fail after the state
        // has been saved.
        loadingView.showF(supportFragmentManager,"loading")
    }

    override fun dismissLoading() {
        loadingView.dismissAllowingStateLoss()
    }

    /**
     * Empty results just hide the loading dialog and show no message. Error results also show the
     * error message.
     */
    override fun showEmpty() {
        loadingView.dismissAllowingStateLoss()
    }

    override fun showError(errorMsg: String) {
        loadingView.dismissAllowingStateLoss()
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    override fun tokenTimeOut() {
        // Token expiry reuses the re-login dialog, so confirming clears the stored login just as a
        // missing token does.
        showMsgView("Token过期，请重新登陆！")

    }
}
