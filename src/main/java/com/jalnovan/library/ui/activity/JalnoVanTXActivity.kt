/*
 * Runs a driver's withdrawal screen. On creation it reads the stored token and user JSON, then
 * loads the driver's bank cards and the first page of withdrawable items, preselecting the first
 * of each. Confirming asks for the wallet password and then checks the waybill's signed agreement.
 * A matching or absent agreement goes straight to the apply request; a mismatched bank account
 * leads through a confirmation dialog, a waybill fetch and a re-signing request before applying.
 * cardEntity, wtxEntity, pwd, token and driverId are filled by earlier steps and read with !! by
 * later ones, and any 401 reply routes through showMsgView, which clears the stored session.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.BestSignAgreementEntity
import com.jalnovan.library.entity.CpmttDriverBankCard
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.CspsWaybillDestination
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.entity.WTXEntity
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.jalnovan.library.ui.view.InputCodeDialog
import com.jalnovan.library.ui.view.InputPsdDialog
import com.jalnovan.library.ui.view.SelectCardDialog
import com.jalnovan.library.utils.CRxBus
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

/**
 * 司机提现页面
 */
class JalnoVanTXActivity : CBaseActivity(){
    /**
     * Parsed from the stored user JSON in init; complateParms later reads phone, name and
     * identityNo from it for the signing parameters.
     */
    var mCpmttDriverInfo: CpmttDriverInfo? =null

    /**
     * Position of the card last picked in SelectCardDialog; the start value 0 lines up with
     * setCardDatas preselecting the first card.
     */
    private var selectIndex = 0
    /**
     * Request code for the money list screen; onActivityResult acts only on results carrying this
     * code.
     */
    private val SELECT_MONEY_ITEM_KEY = 1001
    /**
     * The withdrawable item being cashed out. It starts as the first item of the server list and
     * is replaced by any pick from the money list; its money fills the amount field and its
     * waybillId keys the agreement, waybill and apply requests.
     */
    private var wtxEntity: WTXEntity? = null

    /**
     * Cleared and refilled on each successful card fetch; while it is empty the card picker
     * refuses to open.
     */
    private val mCardList = ArrayList<CpmttDriverBankCard>()
    /**
     * Card used for the withdrawal, set by setCardDatas or the picker through complateUI; doSave
     * refuses to continue while it is null.
     */
    private var cardEntity: CpmttDriverBankCard? =null
    /**
     * Read from SPreference in init; every request passes it with !!, so requests are only started
     * after init has seen a non-empty token.
     */
    private var token:String? = null
    /**
     * Taken from the stored user info's id and sent as userId in the list, card and apply
     * requests.
     */
    private var driverId:String? = null
    private var userName:String? = null
    /**
     * Set only from the password dialog in doSave; doUploadData refuses to submit while it is null
     * or empty.
     */
    var pwd:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be in place before init, because initEvent looks up views with
        // findViewById right away.
        setContentView(R.layout.activity_tx_main)
        init()
    }

    /**
     * Listeners are wired before the token check so back and history still work when the session
     * is missing. An empty token returns before initDatas, so no request is built with a missing
     * token. A missing or unparsable user record only shows the relogin prompt, and initDatas
     * still runs with driverId unset.
     */
    fun init(){
        initEvent()
        token = SPreference.getInstance(this).token
        if(token.isNullOrEmpty()){
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val userinfo = SPreference.getInstance(this).userinfo
        if (userinfo!!.isNotEmpty()){
            // Same date pattern as the parser in setCardDatas, so date fields in the stored user
            // JSON read the same way.
            val gson =GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val userInfo = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if(userInfo!=null){
                driverId = userInfo.id
                mCpmttDriverInfo = userInfo
                val jsonObject =JSONObject()
                jsonObject.put("userId", userInfo.id)
            }else{
                showMsgView("用户信息为空，请重新登陆！")
            }
        }else{
            showMsgView("用户信息为空，请重新登陆！")
        }
        initDatas()
    }

    fun initEvent(){
        val editMoney:EditText =findViewById(R.id.editMoney)
        // The amount cannot be typed; it is only filled by complateMoneyUi from a list item, so
        // the shown amount always matches wtxEntity.
        editMoney.isFocusable = false
        editMoney.isFocusableInTouchMode = false

        val imgBack: ImageView =findViewById<ImageView>(R.id.img_back)
        imgBack.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }

        val tvHistory: TextView =findViewById(R.id.tv_history)
        tvHistory.setOnClickListener {
            val intent =Intent(this, TXRecordActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
        val  layoutType: RelativeLayout = findViewById(R.id.layout_type)
        layoutType.setOnClickListener{
            // The list is filled asynchronously by getCardList, so a tap before that reply
            // arrives, or after an empty reply, only shows this toast.
            if(mCardList.size == 0){
                Toast.makeText(this, "银行卡信息为空，请添加银行卡", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showCardViews()
        }
        val relateJe = findViewById<RelativeLayout>(R.id.rlaccount)
        // The amount row and its arrow icon below both open the same list for a result, handled in
        // onActivityResult.
        relateJe.setOnClickListener{
            val intent = Intent(this, TXMoneyListActivity::class.java)
            startActivityForResult(intent, SELECT_MONEY_ITEM_KEY)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }

        val tvJE  = findViewById<ImageView>(R.id.tv_je_right)
        tvJE.setOnClickListener {
            val intent = Intent(this, TXMoneyListActivity::class.java)
            startActivityForResult(intent, SELECT_MONEY_ITEM_KEY)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }

        val btnOk = findViewById<Button>(R.id.btn_ok)
        btnOk.setOnClickListener {
            doSave()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; any returned intent that has an "entity" extra replaces the
        // current amount.
        if(requestCode == SELECT_MONEY_ITEM_KEY && data!=null&& data.hasExtra("entity")){
            val entity = data.getSerializableExtra("entity") as WTXEntity
            wtxEntity = entity
            complateMoneyUi(wtxEntity!!)
        }
    }

    fun initDatas(){
        // The two requests are independent and run side by side; ioToMain delivers each reply on
        // the main thread, so the handlers can touch views directly.
        getCardList()
        getTXInfoList()
    }

    fun showCardViews(){
        // The listener is attached after show. A pick stores the position and card and redraws the
        // card row through complateUI.
        val dialog = SelectCardDialog.getInstance(mCardList)
        dialog.show(supportFragmentManager,"txDialog")
        dialog.setOnSelectListener(object : SelectCardDialog.OnSelectListener {
            override fun onSelect(pos: Int, uCardEntity: CpmttDriverBankCard) {
                selectIndex = pos
                cardEntity = uCardEntity
                complateUI(cardEntity!!)
            }
        })
    }

    /**
     * 获取可提现列表数据
     */
    fun getTXInfoList(){
        val params = JSONObject()
        params.put("userId", driverId)
        // Only the first page of 15 items is requested, and setDriverMoney keeps only the first
        // item as the default.
        params.put("pageNum", 1)
        params.put("pageSize", 15)

        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        RetrofitManager.getService()
            .getUnApplicationList(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({ response ->
                try {
                    val json = response.string()
                    val result = JSONObject(json)
                    val code = result.getInt("code")
                    // A 401 prompts a relogin; every other code goes to setDriverMoney, which
                    // checks for 200 itself.
                    if (code == 401) {
                        showMsgView("token过期，请重新登陆")
                    } else {
                        setDriverMoney(json)
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                }

            }) { throwable -> Toast.makeText(this, throwable.message.toString(), Toast.LENGTH_SHORT).show() }
    }

    /**
     * Parses every item of data.list but only index 0 becomes the default selection. An empty list
     * leaves wtxEntity as it was (null on first load), so doSave then asks the user to pick an
     * amount. A non-200 code shows the server's msg.
     */
    fun setDriverMoney(data:String){
        val jsonObject:JSONObject = JSONObject(data)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("msg")
        if(code == 200){
            val jsonArray = jsonObject.getJSONObject("data").getJSONArray("list")
            if(jsonArray.length() > 0 ){
                val list = ArrayList<WTXEntity>()
                val gson = Gson()
                for(index in 0 until jsonArray.length()){
                    val entity:WTXEntity = gson.fromJson(jsonArray.getJSONObject(index).toString(), WTXEntity::class.java)
                    list.add(entity)
                }
                wtxEntity = list[0]
                complateMoneyUi(wtxEntity!!)
            }
        }else{
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun complateMoneyUi(entity:WTXEntity){
        wtxEntity = entity
        val editJe:EditText = findViewById(R.id.editMoney)
        // Writing the field and the text together keeps the read-only amount field in step with
        // what doSave and the later requests use.
        editJe.setText(wtxEntity!!.money)
        Log.e("WTXEntity","WTXEntity==="+ entity.toString())
    }

    /**
     * 获取银行卡信息
     */
    fun getCardList(){
        val params = JSONObject()
        params.put("userId", driverId)
        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        // The cards come from the driver-info endpoint: the reply's data is a driver record, and
        // setCardDatas takes its cpmttDriverBankCardList.
        RetrofitManager.getService()
            .getDriverInfoById(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({ response ->
                try {
                    val json = response.string()
                    val result = JSONObject(json)
                    val code = result.getInt("code")
                    if (code == 401) {
                        showMsgView("token过期，请重新登陆")
                    } else {
                        setCardDatas(json)
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                }

            }) { throwable -> Toast.makeText(this, throwable.message.toString(), Toast.LENGTH_SHORT).show() }
    }

    /**
     * JSON errors are only printed, and the card row then stays as it was. A non-empty card list
     * replaces mCardList and preselects the first card; an empty or missing list leaves earlier
     * cards in place and shows a toast.
     */
    private fun setCardDatas(data:String){
        try {
            val jObject = JSONObject(data)
            val code =jObject.getInt("code")
            val msg = jObject.getString("msg")
            if(code == 200){
                val dataObj:JSONObject = jObject.getJSONObject("data")
                val json = dataObj.toString()
                if(json.isNotEmpty()){
                    val gson =GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                    val infoBean = gson.fromJson(dataObj.toString(), CpmttDriverInfo::class.java)
                    if(infoBean!=null){
                        val list = infoBean.cpmttDriverBankCardList
                        if(list!=null && list.size>0){
                            mCardList.clear()
                            mCardList.addAll(list)
                            cardEntity = mCardList[0]
                            complateUI(cardEntity!!)
                        }else{
                            Toast.makeText(this, "银行卡信息为空！", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }else{
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }catch (e:JSONException){
            e.printStackTrace()
        }
    }

    /**
     * Shows the card number and bank name; the icon is the same resource whichever bank the card
     * belongs to.
     */
    private fun complateUI(entity: CpmttDriverBankCard){
        cardEntity = entity
        val tvZh:TextView = findViewById(R.id.tv_zh)
        tvZh.text = cardEntity!!.cardNo
        val tvType:TextView = findViewById(R.id.tv_type)
        tvType.text = cardEntity!!.bankName
        val imgType:ImageView = findViewById(R.id.img_type)
        imgType.setImageResource(R.mipmap.icon_yhk)
    }

    /**
     * Both a card and an amount must be chosen first. The password entered is stored in pwd before
     * the agreement check, because doUploadData reads it at the end of every path.
     */
    fun doSave(){
        if(cardEntity == null){
            Toast.makeText(this, "账户为空", Toast.LENGTH_SHORT).show()
            return
        }
        if(wtxEntity == null){
            Toast.makeText(this, "请选择金额", Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = InputPsdDialog.getInstance()
        dialog.show(supportFragmentManager, "inputPsdDialog")
        dialog.setOnOrderListener(object :InputPsdDialog.OnOrderListener{
            override fun onOrder(psd: String) {
                dialog.dismiss()
                pwd = psd
                selectArgeInfoByRowid()
            }
        })
    }

    /**
     * 判断合同信息是否为空
     */
    fun selectArgeInfoByRowid(){
        // One shared loading dialog is shown before each request and dismissed with
        // dismissAllowingStateLoss in both the success and error handlers.
        // dismissAllowingStateLoss does not throw if the reply arrives after the activity state is
        // saved.
        loadingView.showF(supportFragmentManager, "loadingView")
        val params = JSONObject()
        // The agreement lookup uses the selected item's waybillId as its rowid.
        params.put("rowid", wtxEntity!!.waybillId)
        Log.e("selectAgreInfoByRowid", "selectAgreInfoByRowid params==$params")
        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        RetrofitManager.getService()
            .selectAgreInfoByRowid(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({ response ->
                loadingView.dismissAllowingStateLoss()
                try {
                    val json = response.string()
                    Log.e("selectAgreInfoByRowid", "selectAgreInfoByRowid==$json")
                    val result = JSONObject(json)
                    // This endpoint is judged by its success flag, not by code. On success the msg
                    // field holds the agreement JSON, which checkUserIsSelf parses. A failure
                    // whose msg is exactly the empty-contract message goes straight to applying;
                    // any other failure only shows the message.
                    if (result.getBoolean("success")) {
                        checkUserIsSelf(result.getString("msg"))
                    }else{
                        val msg = result.getString("msg")
                        if("合同信息为空！" == msg){
                            doUploadData()
                        }else{
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                }

            }) { throwable ->
                loadingView.dismissAllowingStateLoss()
                Toast.makeText(this, throwable.message.toString(), Toast.LENGTH_SHORT).show()
                Log.e("selectAgreInfoByRowid", "selectAgreInfoByRowid==" + throwable.message)
            }
    }
    /**
     * 若用户与所提供的指派合同账户信息不一致
     */
    fun checkUserIsSelf(bestSigninfo:String){
        // The withdrawal is applied directly when the agreement has no bank account or name, or
        // when both equal the chosen card. For example, with a card number A and owner B, an
        // agreement holding A and B applies at once. An agreement holding A and some other name C
        // opens the code dialog instead.
        val entity = Gson().fromJson(bestSigninfo, BestSignAgreementEntity::class.java)
        val bankAccount = entity.bank_user_account
        val name = entity.bank_user_name

        if(!TextUtils.isEmpty(bankAccount) && !TextUtils.isEmpty(name)){
            val cardNo = cardEntity!!.cardNo
            val ownerName = cardEntity!!.ownerName
            if(bankAccount == cardNo && name == ownerName){
                doUploadData()
            }else{
                showCodeView()
            }
        }else{
            doUploadData()
        }
    }

    fun showCodeView(){
        // The dialog is built with the withdrawal amount. Cancel only closes it, so nothing is
        // submitted; OK leads on to the re-signing prompt.
        val dialog = InputCodeDialog.newInstance(wtxEntity!!.money)
        dialog.showF(supportFragmentManager,"InputCodeView")
        dialog.setOnDialogClickListener(object : InputCodeDialog.OnDialogClickListener {
            override fun onClickCancel() {
                dialog.dismissAllowingStateLoss()
            }

            override fun onClickOk() {
                dialog.dismissAllowingStateLoss()
                showSignAgreAgain("选择提现的账户与接单时签署的银行卡账户不一致\n需要进行重新签约！")
            }
        })
    }

    /**
     * 显示二次签约提示框
     */
    fun showSignAgreAgain(tips:String){
        // Only the positive button continues, to the waybill fetch; the negative button just
        // closes the alert.
        alert(tips, "提示") {
            positiveButton(android.R.string.yes) {
                selectUWaybillById()
            }
            negativeButton(android.R.string.no) {

            }
        }.show()
    }

    /**
     * Fetches the full waybill so complateParms has cargo, route and vehicle data for re-signing.
     * Codes other than 401 and 200 end here without any message.
     */
    fun selectUWaybillById(){
        loadingView.showF(supportFragmentManager, "loadingView")
        val params = JSONObject()
        params.put("id", wtxEntity!!.waybillId)
        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        RetrofitManager.getService()
            .getWaybillInfoById(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({ response ->
                loadingView.dismissAllowingStateLoss()
                try {
                    val json = response.string()
                    val result = JSONObject(json)
                    val code  = result.getInt("code")
                    if(code == 401){
                        showMsgView("token过期，请重新登陆")
                    }else if(code == 200){
                        val data = result.getJSONObject("data")
                        val waybillEntity:CspsWaybill = Gson().fromJson(data.toString(), CspsWaybill::class.java)
                        // complateParms reads chooseCarInfo with !!, so a waybill without car info
                        // is stopped here with a toast.
                        if(waybillEntity.chooseCarInfo ==null){
                            Toast.makeText(this, "车辆信息为空！", Toast.LENGTH_SHORT).show()
                            return@subscribe
                        }
                       // Before submitting, the waybill is marked with userType 3, the chosen
                       // card's owner and number, and isSelf 1. complateParms then copies these
                       // into the rowid, isSelf, userType, agreType and bank fields.
                       waybillEntity.userType = 3
                       waybillEntity.bank_user_name = cardEntity!!.ownerName
                       waybillEntity.bank_user_account = cardEntity!!.cardNo
                       waybillEntity.isSelf = 1
                       submitBestSignInfo(waybillEntity)
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                }

            }) { throwable ->
                loadingView.dismissAllowingStateLoss()
                Toast.makeText(this, throwable.message.toString(), Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * 重新签约
     */
    fun submitBestSignInfo(uWaybill: CspsWaybill){
        // A null result means complateParms has already shown why (missing name or identity
        // number), so nothing is sent and no loading dialog appears.
        val params = complateParms(uWaybill)
        if(params!=null){
            loadingView.showF(supportFragmentManager, "loadingView")
            val jsonObject = JSONObject(params)
            val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
            RetrofitManager.getService()
                .autoSignAgre(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({ response ->
                    loadingView.dismissAllowingStateLoss()
                    try {
                        val json = response.string()
                        Log.e("autoSignAgre", "autoSignAgre==$json")
                        val result = JSONObject(json)
                        val code  = result.getInt("code")
                        val msg = result.getString("msg")
                        if(code == 401){
                            showMsgView("token过期，请重新登陆")
                        }else if(code ==200){
                            // A successful re-signing continues straight into the withdrawal
                            // request, with the password captured earlier.
                            doUploadData()
                        }else{
                          Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }

                }) { throwable ->
                    loadingView.dismissAllowingStateLoss()
                    Log.e("autoSignAgre", "autoSignAgre==" + throwable.message)
                    Toast.makeText(this, throwable.message.toString(), Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * Chooses the destination first. With more than one destination, the last entry whose isLast
     * is "Y" wins, and the first entry is used if none is marked. For example, three destinations
     * with only the second marked give the second. With zero or one destination, index 0 is read
     * directly.
     */
    private fun complateParms(uWaybill:CspsWaybill):Map<String, String>?{
        var dest:CspsWaybillDestination? = null
        val chooseBean = uWaybill.chooseCarInfo!!
        val destList = uWaybill.cspsWaybillDestinationList
        if(destList!=null && destList.size > 1){
            for(entity in destList){
                if(entity.isLast == "Y"){
                    dest =entity
                }
            }
            if(dest == null){
                dest = destList[0]
            }
        }else{
            dest = destList!![0]
        }

        // Name and identity number are required; each missing one shows its own toast and returns
        // null, so the caller sends nothing.
        val phone = mCpmttDriverInfo?.phone
        var name: String? = null
        var identity: String? = null
        try{
            name = mCpmttDriverInfo?.name
            if(TextUtils.isEmpty(name)){
                Toast.makeText(this, "姓名为空，请重新登录！", Toast.LENGTH_SHORT).show()
                return null
            }
            identity = mCpmttDriverInfo?.identityNo
            if(TextUtils.isEmpty(identity)){
                Toast.makeText(this, "身份证号为空，请重新登录！", Toast.LENGTH_SHORT).show()
                return null
            }
        }catch (e:JSONException){
            e.printStackTrace()
        }

        val calendar =Calendar.getInstance()
        val map =HashMap<String, String>()
        map["rowid"] = uWaybill.id!!
        map["isSelf"] = uWaybill.isSelf.toString()
        map["account"] = phone!!
        map["name"] = name!!
        map["userType"] = uWaybill.userType.toString()
        map["agreType"] = uWaybill.userType.toString()
        // Blank bank fields are sent as empty strings rather than left out, so both keys are
        // always present in the map.
        var bankUserName = uWaybill.bank_user_name
        if(TextUtils.isEmpty(bankUserName)){
            bankUserName = ""
        }
        var bankUserAccount  = uWaybill.bank_user_account
        if(TextUtils.isEmpty(bankUserAccount)){
            bankUserAccount = ""
        }
        map["bank_user_name"] = bankUserName!!
        map["bank_user_account"] = bankUserAccount!!
        map["identity"] = identity!!
        map["sjcyr"] = name
        map["hwmc"] = uWaybill.goodsName!!
        map["fhr"] = uWaybill.consignorName!!
        map["fhrdh"] = uWaybill.consignorPhone!!
        map["qyd"] = uWaybill.fromProvince.toString() +""+ uWaybill.fromCity
        map["shr"] = dest!!.consigneeName!!
        map["shrdh"] = dest.consigneePhone!!
        map["mdd"] = dest.toCity.toString() + ""+ dest.toArea
        map["jsy"] = name
        map["jsydh"] = phone
        // dw joins the goods count and unit with a slash: a count "20" and unit "t" give "20/t",
        // and a blank unit gives "20/". The unit alone is also sent as bzfs.
        var dw = uWaybill.goodsMeterageType
        if(TextUtils.isEmpty(dw)){
            dw = ""
        }
        map["dw"] = uWaybill.goodsCount.toString()+"/"+dw
        map["bzfs"] = dw!!
        map["cph"] = chooseBean.plateNo!!
        map["zhsj"] = "2小时内"
        map["ydsj"] = "2天内"
        map["hz"] = uWaybill.goodsPrice.toString()
        map["yunfei"] = uWaybill.driverIncomeTotal.toString()
        map["jf"] = "示例货运集团"
        map["yf"] = name
        map["n"] = "" + calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so 1 is added: a date in March reads 2 and is sent as "3".
        // Year, month and day all come from the device clock at signing time.
        map["y"] = "" + (calendar.get(Calendar.MONTH) + 1)
        map["r"] = "" + calendar.get(Calendar.DAY_OF_MONTH)
        map["hth"] = uWaybill.id!!
        map["qdd"] = uWaybill.fromProvince.toString() + ""+ uWaybill.fromCity
        Log.e("autoSignParms",map.toString())
        return map
    }

    /**
     * The last step on every path: it posts the user, waybill, chosen card id and wallet password
     * to the apply endpoint. It stops with a toast when no password was captured.
     */
    private fun doUploadData(){
        if(pwd.isNullOrEmpty()){
            Toast.makeText(this, "钱包密码为空！", Toast.LENGTH_SHORT).show()
            return
        }
        loadingView.showF(supportFragmentManager,"loadingView")
        val params =JSONObject()
        params.put("userId", driverId)
        params.put("waybillId", wtxEntity!!.waybillId)
        params.put("bankCardId", cardEntity!!.id)
        params.put("walletPassword", pwd)
        // the wallet password is left out of the log
        Log.e("doUploadData","doUploadData==" + JSONObject(params.toString()).apply { remove("walletPassword") }.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        RetrofitManager.getService()
            .apply(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({ response ->
                loadingView.dismissAllowingStateLoss()
                try {
                    val json = response.string()
                    Log.e("apply", "apply==$json")
                    val result = JSONObject(json)
                    val code  = result.getInt("code")
                    val msg = result.getString("msg")
                    if(code == 401){
                        showMsgView("token过期，请重新登陆")
                    }else if(code == 200){
                        // On success it broadcasts a WAYBILL_USER_PRICE event on CRxBus for other
                        // subscribers, then closes the screen with the back animation.
                        val msgEvent = RxBusEvent()
                        msgEvent.type = RxBusEvent.Event.WAYBILL_USER_PRICE
                        CRxBus.getInstance().send(msgEvent)
                        Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show()
                        finish()
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                    }else{
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                }

            }) { throwable ->
                loadingView.dismissAllowingStateLoss()
                Toast.makeText(this, throwable.message.toString(), Toast.LENGTH_SHORT).show()
                Log.e("apply", "apply==" + throwable.message)
            }
    }

    /**
     * Confirming clears the stored token, user id and user info, routes to "/app/login" and
     * finishes this screen. Declining only closes the alert, and the screen stays open with
     * whatever data loaded.
     */
    private fun showMsgView(msg:String){
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@JalnoVanTXActivity).token = null
                SPreference.getInstance(this@JalnoVanTXActivity).userId = null
                SPreference.getInstance(this@JalnoVanTXActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {

            }
        }.show()
    }
    /**
     * 加载动画框
     */
    val loadingView: CLoadingDialogFragment = CLoadingDialogFragment.getInstance()
}
