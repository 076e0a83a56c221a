/*
 * Lets a logged-in driver view, scan and save a bank card for their account. On start it attaches
 * the presenter, requests a Baidu OCR access token and reads the saved token and user info from
 * SPreference. It then asks the presenter for fresh user data, and getUserInfo fills the form from
 * the first card returned. Scanning opens the OCR CameraActivity, whose photo is recognized into
 * the bank name and card number fields. Saving checks the four fields and that the holder name
 * matches the user's name, then sends the card through the presenter; a missing token, missing
 * user info or an expired token shows a dialog that clears the stored login and routes to
 * /app/login.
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
import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class JalnoVanRZBankCardActivity : CBaseActivity(), View.OnClickListener, RZBankCardContract.View {

    /**
     * Payload for saving. setBankInfo replaces it with the server's first card, so a save after
     * loading keeps that card's other fields and overwrites only the four edited ones.
     */
    private var uDriver = CpmttDriverBankCard()

    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    /**
     * The only request code that onActivityResult acts on.
     */
    private val REQUEST_CODE_CAMERA = 102
    private val EDIT_OK = 1001

    /**
     * Read in init. doSave and the user-info request pass it with !!, so both rely on init having
     * found a non-empty token.
     */
    private var token :String? = null
    private var userId : String? = null
    /**
     * Set first from stored user info and then from the server reply. doSave compares the typed
     * holder name against it.
     */
    private var userName : String? = null

    private var mEditAccount: EditText? = null
    private var mEditName: EditText? = null
    private var mEditAddr: EditText? = null
    private var mBtnSave: Button? = null
    private var mTextSB: TextView? = null
    private var mEditUserName: EditText? = null

    private var mCpmttDriverInfo: CpmttDriverInfo? = null

    /**
     * Created lazily, on the attachView call in init.
     */
    private val mPresenter: RZBankCardPresenter by lazy {
        RZBankCardPresenter()
    }

    /**
     * A single dialog instance shared by all the loading and error callbacks below.
     */
    val loadingView = CLoadingDialogFragment.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_rz_bankcard)
        init()
    }

    /**
     * Order matters: attachView comes before any presenter request, and initView comes before
     * initEvent and the user-info parse, because both dereference view fields with !!.
     */
    private fun init(){
        mPresenter.attachView(this)
        initAccessToken()
        initView()
        initEvent()

        // 返回按钮点击事件
        findViewById<ImageView>(R.id.img_back).setOnClickListener{
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }

        token = SPreference.getInstance(this).token
        // With no token the re-login dialog is shown and the user-info request is skipped.
        if(token.isNullOrEmpty()){
            showMsgView("Token为空，请重新登陆！")
            return
        }

        var userinfo = SPreference.getInstance(this).userinfo
        // An empty stored string leads to the re-login dialog; a null value fails the !! here
        // instead.
        if(userinfo!!.length > 0 ){
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val cpmttDriverInfo = gson.fromJson<CpmttDriverInfo>(userinfo, CpmttDriverInfo::class.java)
            if(cpmttDriverInfo!=null){
                userId = cpmttDriverInfo.id
                userName = cpmttDriverInfo.name
                mEditUserName!!.setText(userName)

                // Request body is {"userId": id}. The reply arrives in getUserInfo.
                val params = JSONObject()
                params.put("userId", cpmttDriverInfo.id)
                mPresenter.getUserInfo(params,token!!)
            }else{
                showMsgView("用户信息为空，请重新登陆！")
            }
        }else{
            showMsgView("用户信息为空，请重新登陆！")
        }
    }



    fun initView(){
        mTextSB = findViewById<TextView>(R.id.tv_sb_bank)
        mEditAccount = findViewById<EditText>(R.id.editAccount)
        mEditName = findViewById<EditText>(R.id.editBank)
        mEditAddr = findViewById<EditText>(R.id.editAddress)
        mBtnSave = findViewById<Button>(R.id.btn_ok)
        mEditUserName = findViewById<EditText>(R.id.editName)
    }


    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }



    override fun onClick(v: View) { }

    /***
     * 以licence方式获取access token
     */
    private var hasGotToken = false
    /**
     * On success this only sets hasGotToken. Errors are only logged, so the fields can still be
     * filled by hand.
     */
    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                var token = accessToken.accessToken
                hasGotToken = true
            }
            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("initAccessToken", error.message)
            }
        },applicationContext)
    }

    private fun initEvent(){
        mTextSB!!.setOnClickListener {
            val intent = Intent(this, CameraActivity::class.java)
            // The camera writes to the same FileUtil path that onActivityResult later reads, so
            // both sides agree on where the photo is.
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, FileUtil.getSaveFile(application).absolutePath)
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_BANK_CARD)
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        }

        mBtnSave!!.setOnClickListener {
            doSave()
        }
    }

    private fun doSave(){
        // The trim predicate strips spaces and control characters at both ends, so " 6222\n"
        // becomes "6222".
        val strAccount = mEditAccount!!.text.toString().trim { it <= ' ' }
        val strName = mEditName!!.text.toString().trim { it <= ' ' }
        val strAddr = mEditAddr!!.text.toString().trim { it <= ' ' }
        val strUserName = mEditUserName!!.text.toString().trim { it <= ' ' }
        // Fields are checked in this order, and the first empty one shows its toast and stops the
        // save.
        if(strAccount.isEmpty()){
            var toast = Toast.makeText(this, "银行卡号为空", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        if(strName.isEmpty()){
            var toast = Toast.makeText(this, "银行卡名称为空", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        if(strAddr.isEmpty()){
            var toast = Toast.makeText(this, "开户行地址为空", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        if(strUserName.isEmpty()){
            var toast = Toast.makeText(this, "持卡人姓名为空", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        // Exact match required. If userName is still null, any non-empty name fails this check.
        if(strUserName != userName){
            var toast = Toast.makeText(this, "只允许绑定本人银行卡", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        uDriver.cardNo = strAccount
        uDriver.bankName = strName
        uDriver.bankAddress = strAddr
        uDriver.ownerName = strUserName

        val gson = Gson()
        // uDriver goes through Gson into a JSONObject so it can nest as {"userId": ...,
        // "bankCardInfo": {...}}.
        val bankCard = JSONObject(gson.toJson(uDriver))
        val params = JSONObject()
        params.put("userId", userId)
        params.put("bankCardInfo", bankCard)
        mPresenter.saveDriverBandCardInfo(params, token!!)
    }


    /***
     * 银行卡识别
     *
     * @param filePath
     */
    fun recBankCard(filePath: String) {
        val param = BankCardParams()
        param.imageFile = File(filePath)
        // A null result is ignored. An empty name or number leaves the matching field as the user
        // typed it.
        OCR.getInstance(this).recognizeBankCard(param, object : OnResultListener<BankCardResult> {
            override fun onResult(result: BankCardResult?) {
                if (result != null) {
                    val bankName = result.bankName // 银行名称
                    val bankCardNumber = result.bankCardNumber // 银行卡卡号
                    if (!TextUtils.isEmpty(bankName)) {
                        mEditName!!.setText(bankName)
                    }
                    if (!TextUtils.isEmpty(bankCardNumber)) {
                        mEditAccount!!.setText(bankCardNumber)
                    }
                }
            }

            override fun onError(error: OCRError) {
                Log.e("recBankCard", error.message)
                runOnUiThread {
                    var toast = Toast.makeText(this@JalnoVanRZBankCardActivity, "银行卡识别失败：" + error.message, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("resultCode", "resultCode====" + requestCode)
        // Acts only on a finished camera request. The path is rebuilt from FileUtil rather than
        // read from the intent, and recognition runs only for the bank-card content type.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
                val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
                if (!TextUtils.isEmpty(contentType)) {
                    if (CameraActivity.CONTENT_TYPE_BANK_CARD == contentType) {
                        recBankCard(filePath)
                    }
                }
            }
        }
    }


    /**
     * "Yes" clears the stored token, userId and userinfo, routes to /app/login and finishes this
     * screen. "No" only closes the dialog and leaves the screen open.
     */
    private fun showMsgView(msg:String){
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@JalnoVanRZBankCardActivity).token = null
                SPreference.getInstance(this@JalnoVanRZBankCardActivity).userId = null
                SPreference.getInstance(this@JalnoVanRZBankCardActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()}
            negativeButton(android.R.string.no){}
        }.show()
    }


    /* 获取用户信息
    * */
    override fun getUserInfo(data: String) {
        // Expects {"code", "msg", "data"}, where code 200 means success and any other code toasts
        // msg. A JSONException, such as a missing "msg" key, is printed and swallowed, so nothing
        // is shown.
        try {
            val jsonObject = JSONObject(data)
            val returnCode = jsonObject.getInt("code")
            val returnMsg = jsonObject.getString("msg")
            if (returnCode == 200) {
                val data = jsonObject.getJSONObject("data")
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                val cpmttDriverInfo = gson.fromJson<CpmttDriverInfo>(data.toString(), CpmttDriverInfo::class.java)
                var userinfo = data.toString()
                if(userinfo.length > 0 ){
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                    val cpmttDriverInfo = gson.fromJson<CpmttDriverInfo>(data.toString(), CpmttDriverInfo::class.java)
                    if(cpmttDriverInfo!=null){
                        // The server's name replaces the stored one, so doSave checks against the
                        // latest value.
                        userName = cpmttDriverInfo.name
                        mEditUserName!!.setText(userName)

                        setBankInfo(cpmttDriverInfo)
                    }
                }
            } else {
                var toast =Toast.makeText(this,returnMsg,Toast.LENGTH_SHORT)
                toast.show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only the first card is used. A null or empty list leaves the form and uDriver unchanged. The
     * holder-name field is overwritten with the card's ownerName.
     */
    fun setBankInfo(cpmttDriverInfo:CpmttDriverInfo){
        var bankList = cpmttDriverInfo.cpmttDriverBankCardList
        if(bankList != null){
            if(bankList.size != 0){
                var bank = bankList[0]
                uDriver = bank
                mEditAccount!!.setText(bank.cardNo)
                mEditName!!.setText(bank.bankName)
                mEditAddr!!.setText(bank.bankAddress)
                mEditUserName!!.setText(bank.ownerName)
            }
        }
    }


    /* 修改司机信息
    * */
    @Throws(JSONException::class)
    override fun saveDriverBandCardInfo(data: String) {
        // Unlike getUserInfo, a JSON parse error here is not caught and passes to the caller.
        val jsonObject = JSONObject(data)
        val returnCode = jsonObject.getInt("code")
        val returnMsg = jsonObject.getString("msg")

        if (returnCode == 200) {
            var toast = Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT)
            toast.show()

            // This screen is not finished, so going back returns to it.
            startActivity(Intent(this, JalnoVanRZImgActivity::class.java))
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        } else {
            var toast = Toast.makeText(this,"保存失败",Toast.LENGTH_SHORT)
            toast.show()
        }
    }


    override fun showLoading() {
        loadingView.showF(supportFragmentManager, "loadingView")
    }

    override fun dismissLoading() {
        // dismissAllowingStateLoss does not throw when the activity state has already been saved.
        loadingView.dismissAllowingStateLoss()
    }

    /**
     * Only hides the loading dialog.
     */
    override fun showEmpty() {
        loadingView.dismissAllowingStateLoss()
    }

    override fun showError(errorMsg: String) {
        loadingView.dismissAllowingStateLoss()
        var toast = Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Hides the loading dialog, then reuses the re-login dialog.
     */
    override fun tokenTimeOut() {
        loadingView.dismissAllowingStateLoss()
        showMsgView("Tokeng过期、请重新登陆！")
    }

}
