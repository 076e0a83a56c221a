/*
 * Collects a driver's vehicle details on a form and submits them through RZCarPresenter. On create
 * it reads the stored token and user JSON and asks the presenter for the user's profile. The
 * getUserInfo callback then fetches car categories over Retrofit. setCarTypeDatas fills the
 * category spinner, and setDatas prefills the form from the first car in the profile. Spinner
 * listeners and a vehicle-licence photo read by OCR write into the shared uCarEntity and the text
 * fields, and the uploaded licence image's returned path is stored on uCarEntity too. The Next
 * button trims and checks the fields in a fixed order before saving, and a successful save opens
 * the bank-card step.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import java.io.File
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.ui.camera.CameraActivity
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CarTypeEntity
import com.jalnovan.library.entity.CpmttDriverCar
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.mvp.contract.RZCarContract
import com.jalnovan.library.mvp.presenter.RZCarPresenter
import com.jalnovan.library.ui.adapter.SpinnerAdapter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.jalnovan.library.ui.view.CarTypeDialogFragment
import com.quamero.jalnovan.utils.CarInfoUtils
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.jalnovan.library.utils.RecognizeService
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements RZCarContract.View so the presenter can deliver its raw JSON responses back through
 * getUserInfo, upLoadUserImg and saveDriverCarInfo.
 */
class JalnoVanRZCarActivity : CBaseActivity(), View.OnClickListener, RZCarContract.View {

    /**
     * Holds the profile parsed in getUserInfo. initCarInfo dereferences it with !!, which works
     * because getUserInfo assigns it before it calls getCarTypeInfo.
     */
    var cpmttDriverInfo: CpmttDriverInfo? = null
    /**
     * Created on first use in init, attached there and detached in onDestroy.
     */
    private val mPresenter: RZCarPresenter by lazy { RZCarPresenter() }
    private var mEditCph: EditText? = null
    private var mEditNFCid: EditText? = null
    private var mEditZz: EditText? = null
    private var mEditpp: EditText? = null
    private var mEditcllx: EditText? = null
    private var mCDSpinner: Spinner? = null
    private var mCPLXSpinner: Spinner? = null
    private var mCLFLSpinner: Spinner? = null
    private var mTextSB_XSZ: TextView? = null
    private var mBtnNext: Button? = null
    private var editClsbm: EditText? = null//车辆识别码
    private var editFdjh: EditText? = null//车辆发动机号
    private var editSYR: EditText? = null//所有人（车主）

    /**
     * Replaced by setDatas only when the profile has at least one car; otherwise it keeps this
     * empty instance.
     */
    private var mCpmttDriverInfo: CpmttDriverInfo = CpmttDriverInfo()
    private val REQUEST_CODE_CAMERA = 102
    private var userId: String? = null
    private var mImgBack: ImageView? = null
    private val REQUEST_CODE_VEHICLE_LICENSE = 120
    private val REQUEST_CODE_DRIVING_LICENSE = 121
    internal val loadingDialogFragment = CLoadingDialogFragment.getInstance()

    private var type = -1
    /**
     * The layout has to be set before init, because initViews looks up every widget by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_rz_car)
        init()
    }

    /**
     * Set only by the OCR access-token callback. checkTokenStatus gates the licence camera on it,
     * so a tap made before the SDK answers shows a toast and nothing else.
     */
    private var hasGotToken = false

    /**
     * Returns the flag unchanged and, as a side effect, shows a long toast when it is false.
     */
    private fun checkTokenStatus(): Boolean {
        if (!hasGotToken) {
            Toast.makeText(applicationContext, "token还未成功获取", Toast.LENGTH_LONG).show()
        }
        return hasGotToken
    }


    /**
     * Requests the OCR access token asynchronously. Success flips hasGotToken; an error only
     * prints the stack trace, so the licence button stays blocked for the life of this activity
     * instance.
     */
    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                val token = accessToken.accessToken;
                hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace();
            }
        }, applicationContext)
    }


    /**
     * Detaching here keeps late presenter responses from calling back into a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * Session token read from SPreference in init and sent, through !!, with every request this
     * screen makes.
     */
    private var token: String? = null
    /**
     * Attaches the presenter first so its responses can reach this view. An empty token returns
     * right after the relogin dialog is queued, so initViews, initDatas and initEvent never run
     * and no listeners are installed. Empty or unparsable user info also shows the dialog, but
     * setup continues.
     */
    private fun init() {
        mPresenter.attachView(this)
        token = SPreference.getInstance(this).getToken()
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        } else {
            val userinfo = SPreference.getInstance(this).getUserinfo()
            // An empty stored string skips parsing and goes straight to the relogin dialog.
            if (userinfo!!.isNotEmpty()) {
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                val info = gson.fromJson<CpmttDriverInfo>(userinfo, CpmttDriverInfo::class.java)
                if (info != null) {
                    userId = info.id
                    val jsonObject = JSONObject()
                    jsonObject.put("userId", info.id)
                    // The presenter answers through getUserInfo(String), which carries the chain
                    // on to the car categories.
                    mPresenter.getUserInfo(jsonObject, token!!)
                } else {
                    showMsgView("用户信息为空，请重新登陆！")
                }
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        }
        // Back finishes with a left-to-right slide, the reverse of the animation used when moving
        // forward.
        findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
        //初始化控件
        initViews()
        // The order matters. initDatas needs the widgets found by initViews, and initEvent
        // installs listeners only after the spinners already have adapters and a default
        // selection.
        initDatas()
        initAccessToken()
        initEvent()
    }

    fun initViews() {
        mEditNFCid = findViewById<EditText>(R.id.editNFCid)
        mBtnNext = findViewById<Button>(R.id.btn_next)
        mEditCph = findViewById<EditText>(R.id.editCph)
        mEditZz = findViewById<EditText>(R.id.editZz)
        mCDSpinner = findViewById<Spinner>(R.id.ccSpinner)
        mCPLXSpinner = findViewById<Spinner>(R.id.cplxSpinner)
        mCLFLSpinner = findViewById<Spinner>(R.id.clflSpinner)
        editClsbm = findViewById<EditText>(R.id.editClsbm)
        editFdjh = findViewById<EditText>(R.id.editFdjh)
        mTextSB_XSZ = findViewById<TextView>(R.id.tv_xsz_sb)
        editSYR = findViewById<EditText>(R.id.editSYR)
        mEditpp = findViewById<EditText>(R.id.editclpp)
        mEditcllx = findViewById<EditText>(R.id.editcllx)
    }

    /**
     * Resource arrays loaded once in initDatas. Spinner positions index straight into them, so
     * adapter order equals array order.
     */
    private var cdItems: Array<String>? = null
    private var cplxItems: Array<String>? = null

    /**
     * Seeds uCarEntity with values that match the initial spinner selections: the length at index
     * 0 supplies both name and code, and the plate type at index 1 supplies the name plus the code
     * found by CarInfoUtils. For example, with a plate-type array [A, B, C] the name becomes B.
     * The plate-type array therefore needs at least two entries.
     */
    fun initDatas() {
        cdItems = this.resources.getStringArray(R.array.cc)//车长
        uCarEntity.lengthName = cdItems!![0]
        uCarEntity.lengthCode = cdItems!![0]
        //车牌类型
        cplxItems = this.resources.getStringArray(R.array.cplx)
        val cplx_tId = CarInfoUtils.getInstance().getLxIdByValue(cplxItems!![1])
        uCarEntity.plateTypeName = cplxItems!![1]
        uCarEntity.plateTypeCode = cplx_tId
        val cdAdapter = SpinnerAdapter(this, cdItems?.toList())
        cdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.mCDSpinner!!.adapter = cdAdapter
        // Moves the drop-down 36 dp below the spinner's top. At density 3.0 this is 36 * 3.0 + 0.5
        // = 108.5, truncated to 108 px.
        this.mCDSpinner!!.dropDownVerticalOffset = dp2px(this@JalnoVanRZCarActivity, 36f)

        val plateTypeAdapter = SpinnerAdapter(this, cplxItems?.toList())
        plateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.mCPLXSpinner!!.adapter = plateTypeAdapter
        this.mCPLXSpinner!!.dropDownVerticalOffset = dp2px(this@JalnoVanRZCarActivity, 36f)
        // Index 1 matches the plate type already written to uCarEntity above; the true argument
        // animates the change.
        mCPLXSpinner!!.setSelection(1, true)
    }

    /**
     * Posts an empty JSON body with the token to carTypes. ioToMain delivers results on the main
     * thread so the callbacks can show toasts and touch spinners. Both callbacks dismiss this
     * method's own loading dialog. Code 401 opens the relogin dialog, and code 200 with a
     * non-empty data.list goes to setCarTypeDatas. Any other code toasts msg, and a parsing
     * exception toasts its message.
     */
    @SuppressLint("CheckResult")
    fun getCarTypeInfo() {
        val loadingDialog = CLoadingDialogFragment.getInstance()
        loadingDialog.showF(supportFragmentManager, "carTypeView")
        val jsonObject = JSONObject()
        val requestBody =
            RequestBody.create(
                MediaType.parse("application/json"),
                jsonObject.toString()
            )
        val service = RetrofitManager.getService()
        service.carTypes(token!!, requestBody)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(object : Consumer<ResponseBody> {
                override fun accept(t: ResponseBody) {
                    loadingDialog.dismissAllowingStateLoss()
                    try {
                        // An OkHttp ResponseBody can be read only once, so the text is kept here
                        // for logging and parsing.
                        val resultData = t.string()
                        Log.e("carTypes", "carTypes==${resultData}")
                        val resultJson = JSONObject(resultData)
                        val code = resultJson.getInt("code")
                        // This is checked before msg is read, so a 401 reply that lacks msg still
                        // reaches the relogin dialog instead of throwing.
                        if (code == 401) {
                            showMsgView("Token过期，请重新登陆！")
                        } else {
                            val msg = resultJson.getString("msg")
                            if (code == 200) {
                                //请求成功
                                val jsonObject = resultJson.getJSONObject("data")
                                val jsonArray = jsonObject.getJSONArray("list")
                                if (jsonArray.length() > 0) {
                                    // Exceptions raised further down the chain in setCarTypeDatas,
                                    // initCarInfo or setDatas land in the catch below and appear
                                    // as a toast.
                                    this@JalnoVanRZCarActivity.setCarTypeDatas(jsonArray)
                                } else {
                                    Toast.makeText(this@JalnoVanRZCarActivity, "车辆类型数据为空！", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(this@JalnoVanRZCarActivity, "车辆类型查询失败" + msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@JalnoVanRZCarActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    loadingDialog.dismissAllowingStateLoss()
                    Log.e("carTypes", "carTypes==" + t.message)
                    Toast.makeText(this@JalnoVanRZCarActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
                }
            })

    }


    /**
     * The currently selected category. It stays null until the list loads, and while it is null
     * the tips icon does nothing.
     */
    var carTypeEntity: CarTypeEntity? = null
    /**
     * carTypes and tabTitles are parallel: spinner title i is the typeName of carTypes[i].
     * setCarTypeDatas only appends to both lists and never clears them.
     */
    var carTypes = arrayListOf<CarTypeEntity>()
    private var tabTitles = arrayListOf<String>()

    @SuppressLint("RestrictedApi")
    @Throws(JSONException::class)
    fun setCarTypeDatas(array: JSONArray) {
        val gson = Gson()
        for (i in 0 until array.length()) {
            val jsonObject = array.getJSONObject(i)
            val entity = gson.fromJson(jsonObject.toString(), CarTypeEntity::class.java)
            carTypes.add(entity)
            tabTitles.add(entity.typeName!!)
        }
        this.initCarInfo()
    }

    /**
     * Shows the category titles, selects index 0 and copies that entity's id to uCarEntity. It
     * needs a non-empty carTypes list, which the caller's length check guarantees on first load.
     * setDatas may then move the selection to the stored car's category.
     */
    @SuppressLint("RestrictedApi")
    fun initCarInfo() {
        val cll_FLAdapter = SpinnerAdapter(this, tabTitles)
        this.mCLFLSpinner?.adapter = cll_FLAdapter
        this.mCLFLSpinner?.setSelection(0, true)
        carTypeEntity = carTypes[0]
        uCarEntity.carTypeId = carTypeEntity?.id
        this.setDatas(cpmttDriverInfo!!)
    }

    /**
     * Formats a date as year-month-day using SimpleDateFormat with the default locale.
     */
    private fun getTime(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)
    }

    /**
     * Wires the tips icon, the Next button, the three spinners and the licence-recognition text.
     * Each spinner listener writes into whatever object uCarEntity refers to at the moment it
     * fires.
     */
    fun initEvent() {
        findViewById<ImageView>(R.id.img_cartype_tips).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (carTypeEntity == null) {
                    return
                } else {
                    // Shows the details of whichever category is selected at the time of the tap.
                    CarTypeDialogFragment.getInstance(carTypeEntity!!).showF(supportFragmentManager, "carTipsView")
                }
            }
        })
        mBtnNext!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setIntentDatas()
            }
        })
        mCDSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The length array has no separate code, so the displayed string serves as both
                // code and name.
                uCarEntity!!.lengthCode = cdItems!![position]
                uCarEntity!!.lengthName = cdItems!![position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        mCPLXSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The plate-type code is looked up from the displayed name through CarInfoUtils,
                // and the name itself stays as the displayed string.
                val cplx_tId = CarInfoUtils.getInstance().getLxIdByValue(cplxItems!![position])
                uCarEntity!!.plateTypeCode = cplx_tId
                uCarEntity!!.plateTypeName = cplxItems!![position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        mCLFLSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The position indexes carTypes directly, which relies on the parallel order of
                // carTypes and tabTitles.
                carTypeEntity = carTypes[position]
                uCarEntity!!.carTypeId = carTypeEntity?.id
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        // Needs the OCR token. It launches CameraActivity with FileUtil's save file as the output
        // path, and the photo comes back in onActivityResult under REQUEST_CODE_VEHICLE_LICENSE.
        mTextSB_XSZ!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!checkTokenStatus()) {
                    return
                }
                //行驶证
                val intent = Intent(this@JalnoVanRZCarActivity, CameraActivity::class.java)
                intent.putExtra("outputFilePath",
                    FileUtil.getSaveFile(application).absolutePath)
                intent.putExtra("contentType", "general")
                startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
            }
        })
    }

    /**
     * The car record being edited, written by initDatas, the spinner listeners, upLoadUserImg and
     * setIntentDatas. setDatas swaps in the profile's first car, so values written on the earlier
     * object do not carry over to the new one.
     */
    private var uCarEntity = CpmttDriverCar()

    //设置界面数据
    @SuppressLint("RestrictedApi")
    private fun setDatas(cpmttDriverInfo: CpmttDriverInfo) {
        //设置车辆信息
        val cpmttDriverCarList = cpmttDriverInfo.cpmttDriverCarList
        // Fields are prefilled only when the stored value is non-empty, so blank stored values
        // leave the existing text alone. Without any stored car the form keeps its initDatas
        // defaults.
        if (cpmttDriverCarList!=null){
            if (!cpmttDriverCarList.isNullOrEmpty()) {
                //只去第一个
                uCarEntity = cpmttDriverCarList[0]
                val owner = uCarEntity.owner
                if (!TextUtils.isEmpty(owner)) {
                    editSYR!!.setText(owner)
                }
                val plateNo = uCarEntity.plateNo
                if (!TextUtils.isEmpty(plateNo)) {
                    mEditCph!!.setText(plateNo)
                }

                val vinNo = uCarEntity.VINNo
                if (!TextUtils.isEmpty(vinNo)) {
                    editClsbm!!.setText(vinNo)
                }

                val carEngineNo = uCarEntity.carEngineNo //发动机号
                if (!TextUtils.isEmpty(carEngineNo)) {
                    editFdjh!!.setText(carEngineNo)
                }

                val carLoad = uCarEntity.carLoad
                if (!TextUtils.isEmpty(carLoad)) {
                    mEditZz!!.setText(carLoad)
                }
                //车型
                val vehicleType = uCarEntity.type
                if (!TextUtils.isEmpty(vehicleType)) {
                    mEditcllx!!.setText(vehicleType)
                }

                val lengthName = uCarEntity.lengthName
                //车长
                if (!TextUtils.isEmpty(lengthName)) {
                    // An unknown stored length name maps to position 0, so the first length item
                    // is shown.
                    val position = getlicenseCDPos(lengthName!!)
                    mCDSpinner!!.setSelection(position)
                } else {
                    // Only the name falls back to the first item; lengthCode keeps its stored
                    // value.
                    uCarEntity.lengthName = cdItems!![0] //车长
                }
                val plateTypeName = uCarEntity.plateTypeName
                //车牌类型
                if (!TextUtils.isEmpty(plateTypeName)) {
                    val position = getlicenseCPLXPos(plateTypeName!!)
                    mCPLXSpinner!!.setSelection(position)
                }
                //车辆类型
                var i = 0
                // Linear search by id. A carTypeId equal to carTypes[2].id selects position 2, and
                // no match leaves i at 0.
                val carTypeId = uCarEntity.carTypeId
                if (!TextUtils.isEmpty(carTypeId)) {
                    var index = 0
                    while (index < carTypes.size) {
                        if (carTypes[index].id == carTypeId) {
                            i = index
                            break
                        }
                        ++index
                    }
                    mCLFLSpinner!!.setSelection(i, true)
                }
                //车辆品牌
                val vehicleBrand = uCarEntity.vehicleBrand
                if (!TextUtils.isEmpty(vehicleBrand)) {
                    mEditpp!!.setText(vehicleBrand)
                }
                // Set only once a stored car has been applied to the form.
                mCpmttDriverInfo = cpmttDriverInfo
            }
        }
    }

    // 未找到时返回 0
    private fun getlicenseCPLXPos(name: String): Int {
        // A match at index 0 and no match return the same value; with duplicate names the earliest
        // one wins.
        var position = 0
        var i = 0
        while (i < cplxItems!!.size) {
            if (cplxItems!![i] == name) {
                position = i
                break
            }
            ++i
        }
        return position
    }

    // 未找到时返回 0
    private fun getlicenseCDPos(name: String): Int {
        // Same first-match search as getlicenseCPLXPos, run over the length array instead.
        var position = 0
        var i = 0
        while (i < cdItems!!.size) {
            if (cdItems!![i] == name) {
                position = i
                break
            }
            ++i
        }
        return position
    }

    /**
     * Only a RESULT_OK result for REQUEST_CODE_VEHICLE_LICENSE starts recognition and upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (data != null) {
                val contentType = data.getStringExtra("contentType")
                val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront" == contentType) {//身份证正面
                    } else if ("IDCardBack" == contentType) {//身份证反面

                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == RESULT_OK) {
            // Recognition and upload both read the same save file the camera activity wrote to.
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            RecognizeService.recVehicleLicense(this,
                FileUtil.getSaveFile(applicationContext).absolutePath,
                object : RecognizeService.ServiceListener {
                    override fun onResult(result: String) {
                        Log.e("recVehicleLicense", "===$result")
                        // The upload starts as soon as the result is non-empty and before parsing,
                        // so a photo whose result fails to parse is still uploaded.
                        if (!TextUtils.isEmpty(result)) {
                            upLoadImg(filePath)
                            try {
                                // Expects words_result to map each field name to an object with a
                                // words value, for example {"words_result":{"所有人":{"words":"X"}}}.
                                // Absent keys are skipped and empty words leave the field
                                // untouched. A JSONException stops the remaining fields, while
                                // fields already filled stay filled.
                                val json = JSONObject(result)
                                val words_result = json.getString("words_result")
                                val infoJson = JSONObject(words_result)
                                //号牌号码
                                if (infoJson.has("号牌号码")) {
                                    val s = infoJson.getString("号牌号码")
                                    val json1 = JSONObject(s)
                                    val words = json1.getString("words")
                                    if (!TextUtils.isEmpty(words)) {
                                        mEditCph!!.setText(words)
                                    }
                                }
                                //品牌型号
                                if (infoJson.has("品牌型号")) {
                                    val s = infoJson.getString("品牌型号")
                                    val json1 = JSONObject(s)
                                    val words = json1.getString("words")
                                    if (!TextUtils.isEmpty(words)) {
                                        mEditpp!!.setText(words)
                                    }
                                }
                                //车辆类型
                                if (infoJson.has("车辆类型")) {
                                    val s = infoJson.getString("车辆类型")
                                    val json1 = JSONObject(s)
                                    val words = json1.getString("words")
                                    if (!TextUtils.isEmpty(words)) {
                                        mEditcllx!!.setText(words)
                                    }
                                }
                                //车辆识别号(识别标识代号 识别代码  )
                                if (infoJson.has("车辆识别代号")) {
                                    val s = infoJson.getString("车辆识别代号")
                                    val json1 = JSONObject(s)
                                    val words = json1.getString("words")
                                    if (!TextUtils.isEmpty(words)) {
                                        editClsbm!!.setText(words)
                                    }
                                }
                                //发动机号码
                                if (infoJson.has("发动机号码")) {
                                    // The VIN is taken again from the raw result rather than from
                                    // editClsbm, and it is empty when that key is absent.
                                    val vehicleIdentindentifierNo = if (infoJson.has("车辆识别代号")) JSONObject(infoJson.getString("车辆识别代号")).getString("words") else ""

                                    val engineNo = infoJson.getString("发动机号码")
                                    val engineJson = JSONObject(engineNo)
                                    val engineNoStr = engineJson.getString("words")
                                    if (!TextUtils.isEmpty(engineNoStr)){
                                        // A 17-character engine number paired with a non-empty VIN
                                        // of any other length is taken to mean the two were read
                                        // the wrong way round, so they are written crosswise.
                                        // Otherwise only the engine field is filled and the VIN
                                        // set above stays. Nothing changes here when the engine
                                        // number is empty.
                                        if (!TextUtils.isEmpty(vehicleIdentindentifierNo)&&engineNoStr.length==17&&vehicleIdentindentifierNo.length!=17){//说明有问题需要交换
                                            // For example, a 17-character engine text with an
                                            // 8-character VIN puts the 17-character text in the
                                            // VIN field and the 8-character text in the engine
                                            // field.
                                            editClsbm!!.setText(engineNoStr)
                                            editFdjh!!.setText(vehicleIdentindentifierNo)
                                        }else{
                                            editFdjh!!.setText(engineNoStr)
                                        }
                                    }
                                }
                                //所有人
                                if (infoJson.has("所有人")) {
                                    val s = infoJson.getString("所有人")
                                    val json1 = JSONObject(s)
                                    val words = json1.getString("words")
                                    if (!TextUtils.isEmpty(words)) {
                                        editSYR!!.setText(words)
                                    }
                                }

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
        } else if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == RESULT_OK) {

        }
    }

    /**
     * An empty path returns silently. The file is read as Base64 through PhotoUtils and sent under
     * a per-user path, and the response comes back in upLoadUserImg.
     */
    fun upLoadImg(path: String) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        var base64: String = PhotoUtils.getBase64(File(path))
        // Only '+' is replaced; '/' and '=' pass through unchanged. The emptiness check after the
        // replacement sees the same emptiness as before it.
        base64 = base64.replace("+", "-")
        if (TextUtils.isEmpty(base64)) {
            Toast.makeText(this, "照片为空，请重新选择！", Toast.LENGTH_SHORT).show()
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("path", "app/driver/$userId")
        jsonObject.put("base64", base64)
        mPresenter.upLoadUserImg(jsonObject, token!!)
    }


    /**
     * Required by RZCarContract.View; this screen takes no action on it.
     */
    override fun saveDriverInfo(data: String) {
    }

    /**
     * On code 200 it toasts success and opens the bank-card screen without finishing this one, so
     * Back returns here. A missing code or msg throws JSONException to the caller.
     */
    @Throws(JSONException::class)
    override fun saveDriverCarInfo(data: String) {
        val json = JSONObject(data)
        val code = json.getInt("code")
        val msg = json.getString("msg")
        if (code == 200) {
            //请求成功
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
            // The slide animation matches the forward transition used elsewhere on this screen.
            val intent = Intent(this, JalnoVanRZBankCardActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        } else {
            //请求失败
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Required by the implemented listener interface; clicks are handled by the anonymous
     * listeners set in initEvent.
     */
    override fun onClick(v: View?) {
    }


    fun checkPlateNumberFormat(content: String): Boolean {
        // 匹配车牌
        val carnumRegex = "([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]{1}(([A-HJ-Z]{1}[A-HJ-NP-Z0-9]{5})|([A-HJ-Z]{1}(([DF]{1}[A-HJ-NP-Z0-9]{1}[0-9]{4})|([0-9]{5}[DF]{1})))|([A-HJ-Z]{1}[A-D0-9]{1}[0-9]{3}警)))|([0-9]{6}使)|((([沪粤川云桂鄂陕蒙藏黑辽渝]{1}A)|鲁B|闽D|蒙E|蒙H)[0-9]{4}领)|(WJ[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼·•]{1}[0-9]{4}[TDSHBXJ0-9]{1})|([VKHBSLJNGCE]{1}[A-DJ-PR-TVY]{1}[0-9]{5})"

        return Pattern.matches(carnumRegex, content)
    }

    /**
     * Code 200 parses data into cpmttDriverInfo and requests the categories; any other code toasts
     * msg. A JSONException is only printed, which leaves the form unfilled.
     */
    override fun getUserInfo(data: String) {
        try {
            val json = JSONObject(data)
            val code = json.getInt("code")
            val msg = json.getString("msg")
            if (code == 200) {
                val jsonObject = json.getJSONObject("data")
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                val str = jsonObject.toString()
                // A JSONObject always serializes to at least {}, so even an empty data object
                // passes this check.
                if (str.isNotEmpty()) {
                    cpmttDriverInfo = gson.fromJson<CpmttDriverInfo>(jsonObject.toString(), CpmttDriverInfo::class.java)
                    getCarTypeInfo()
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads data.requestPath only on code 200. Any other code, or an empty path, leaves
     * linceseMainImg as it was.
     */
    @Throws(JSONException::class)
    override fun upLoadUserImg(url: String) {
        var imgUrl: String? = null
        val json = JSONObject(url)
        val code = json.getInt("code")
        if (code == 200) {
            imgUrl = json.getJSONObject("data").getString("requestPath")
        }

        if (imgUrl.isNullOrEmpty()) {
            return
        }
        uCarEntity.linceseMainImg = imgUrl
    }

    /**
     * One shared dialog for presenter-driven loading. showEmpty, showError and tokenTimeOut all
     * dismiss it, and dismissAllowingStateLoss avoids an exception when the activity state has
     * already been saved.
     */
    val loadingView = CLoadingDialogFragment.getInstance()
    override fun showLoading() {
        loadingView.showF(supportFragmentManager, "loadingView")
    }

    override fun dismissLoading() {
        loadingView.dismissAllowingStateLoss()
    }

    override fun showEmpty() {
        loadingView.dismissAllowingStateLoss()
    }

    override fun showError(errorMsg: String) {
        loadingView.dismissAllowingStateLoss()
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Closes the loader first so the relogin dialog is not hidden behind it.
     */
    override fun tokenTimeOut() {
        loadingView.dismissAllowingStateLoss()
        showMsgView("token过期，请重新登陆")
    }

    /**
     * 提示信息
     */
    private fun showMsgView(msg: String) {
        // Confirming clears the stored token, user id and user info, routes to /app/login and
        // finishes this screen. Cancelling only closes the dialog.
        this.alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@JalnoVanRZCarActivity).setToken(null)
                SPreference.getInstance(this@JalnoVanRZCarActivity).setUserId(null)
                SPreference.getInstance(this@JalnoVanRZCarActivity).setUserinfo(null)
                //进入登陆界面
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {

            }
        }.show()
    }


    /**
     * Each loop below trims characters at or below space from both ends, as String.trim does. The
     * reused start, end, check and mend variables are reset before each field.
     */
    fun setIntentDatas() {
        var unitName = mEditCph!!.text.toString()
        var start = 0
        var end = unitName.length - 1
        var check = false
        var mend = end
        // Trace for "  ab ": start moves to 2 on the first 'a', end moves from 4 to 3 and stops at
        // 'b', giving subSequence(2, 4) = "ab". For an all-blank "   ", start reaches 3 and the
        // result is "". For an empty string the loop never runs and the result is also "".
        while (start <= mend) {
            var c = if (check) {
                unitName[end]
            } else {
                unitName[start]
            }
            val match = c <= ' '
            if (!check) {
                if (!match) {
                    check = true
                } else {
                    start++
                }
            } else {
                if (!match) {
                    break
                }
                end--
            }
        }
        //车牌号
        val mCph = unitName.subSequence(start, end + 1).toString()


        unitName = mEditZz!!.text.toString()
        start = 0
        end = unitName.length - 1
        check = false
        mend = end
        while (start <= mend) {
            var c = if (check) {
                unitName[end]
            } else {
                unitName[start]
            }
            val match = c <= ' '
            if (!check) {
                if (!match) {
                    check = true
                } else {
                    start++
                }
            } else {
                if (!match) {
                    break
                }
                end--
            }
        }
        //核定载重
        val mZz = unitName.subSequence(start, end + 1).toString()
        //车辆识别码
        unitName = editClsbm!!.text.toString()
        start = 0
        end = unitName.length - 1
        check = false
        mend = end
        while (start <= mend) {
            var c = if (check) {
                unitName[end]
            } else {
                unitName[start]
            }
            val match = c <= ' '
            if (!check) {
                if (!match) {
                    check = true
                } else {
                    start++
                }
            } else {
                if (!match) {
                    break
                }
                end--
            }
        }
        val mClsbm = unitName.subSequence(start, end + 1).toString()

        unitName = editFdjh!!.text.toString()
        start = 0
        end = unitName.length - 1
        check = false
        mend = end
        while (start <= mend) {
            var c = if (check) {
                unitName[end]
            } else {
                unitName[start]
            }
            val match = c <= ' '
            if (!check) {
                if (!match) {
                    check = true
                } else {
                    start++
                }
            } else {
                if (!match) {
                    break
                }
                end--
            }
        }
        val mFdjh = unitName.subSequence(start, end + 1).toString()
        unitName = editSYR!!.text.toString()
        start = 0
        end = unitName.length - 1
        check = false
        mend = end
        while (start <= mend) {
            var c = if (check) {
                unitName[end]
            } else {
                unitName[start]
            }
            val match = c <= ' '
            if (!check) {
                if (!match) {
                    check = true
                } else {
                    start++
                }
            } else {
                if (!match) {
                    break
                }
                end--
            }
        }
        //所有人
        val mSYR = unitName.subSequence(start, end + 1).toString()
        unitName = mEditNFCid!!.text.toString()
        start = 0
        end = unitName.length - 1
        check = false
        mend = end
        while (start <= mend) {
            var c = if (check) {
                unitName[end]
            } else {
                unitName[start]
            }
            val match = c <= ' '
            if (!check) {
                if (!match) {
                    check = true
                } else {
                    start++
                }
            } else {
                if (!match) {
                    break
                }
                end--
            }
        }
        val mNFCid = unitName.subSequence(start, end + 1).toString()
        //品牌
        unitName = mEditpp!!.text.toString()
        start = 0
        end = unitName.length - 1
        check = false
        mend = end
        while (start <= mend) {
            var c = if (check) {
                unitName[end]
            } else {
                unitName[start]
            }
            val match = c <= ' '
            if (!check) {
                if (!match) {
                    check = true
                } else {
                    start++
                }
            } else {
                if (!match) {
                    break
                }
                end--
            }
        }
        val vehicleBrand = unitName.subSequence(start, end + 1).toString()
        //车型
        val vehicleType = mEditcllx!!.text.toString()


        // Checks run in a fixed order: plate, load, owner, VIN, engine number, brand, type,
        // length, plate type, category. The first failure toasts and stops. Values that passed
        // earlier are already written to uCarEntity, so a failed attempt leaves them there. The
        // vehicle type is taken untrimmed.
        if (TextUtils.isEmpty(mCph)) {
            Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show()
        } else if (!checkPlateNumberFormat(mCph)) {
            Toast.makeText(this, "请输入正确车牌号", Toast.LENGTH_SHORT).show()
        } else {
            uCarEntity.plateNo = mCph
            if (TextUtils.isEmpty(mZz)) {
                Toast.makeText(this, "车辆载重不能为空！", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    // The load must parse as an integer of at least 500: "499" is rejected, "500"
                    // passes, and "1.5" or "abc" throw NumberFormatException, which is caught
                    // below and shown as a toast.
                    if (mZz.toInt() < 500) {
                        Toast.makeText(this, "请输入正确的车辆载重（kg）", Toast.LENGTH_SHORT).show()

                    } else {
                        uCarEntity.carLoad = mZz

                        if (TextUtils.isEmpty(mSYR)) {
                            Toast.makeText(this, "所有人不能为空！", Toast.LENGTH_SHORT).show()
                        } else {
                            uCarEntity.owner = mSYR

                            if (TextUtils.isEmpty(mClsbm)) {
                                Toast.makeText(this, "车辆识别码不能为空！", Toast.LENGTH_SHORT).show()
                            } else {
                                // Only the length is checked: the VIN must be exactly 17
                                // characters, with no check on which characters it contains.
                                if (mClsbm.length!=17){
                                    Toast.makeText(this, "请输入正确的17位车辆识别码！", Toast.LENGTH_SHORT).show()

                                }else{
                                    uCarEntity.VINNo = mClsbm
                                    if (TextUtils.isEmpty(mFdjh)) {
                                        Toast.makeText(this@JalnoVanRZCarActivity, "请输入发动机号！", Toast.LENGTH_SHORT).show()
                                    } else {
                                        //车辆发动机号
                                        uCarEntity.carEngineNo = mFdjh

                                        if (TextUtils.isEmpty(vehicleBrand)) {
                                            Toast.makeText(this@JalnoVanRZCarActivity, "车辆品牌不能为空！", Toast.LENGTH_SHORT).show()
                                        } else {
                                            uCarEntity.vehicleBrand = vehicleBrand
                                            if (TextUtils.isEmpty(vehicleType)) {
                                                Toast.makeText(this@JalnoVanRZCarActivity, "车型不能为空！", Toast.LENGTH_SHORT).show()
                                            } else {
                                                uCarEntity.type = vehicleType
                                                if (TextUtils.isEmpty(uCarEntity.lengthName)) {
                                                    Toast.makeText(this@JalnoVanRZCarActivity, "车长不能为空！", Toast.LENGTH_SHORT).show()
                                                } else {
                                                    if (TextUtils.isEmpty(uCarEntity.plateTypeName)) {
                                                        Toast.makeText(this@JalnoVanRZCarActivity, "车牌类型不能为空！", Toast.LENGTH_SHORT).show()
                                                    } else {
                                                        // The 车辆分类 spinner sets carTypeId.
                                                        if (TextUtils.isEmpty(uCarEntity.carTypeId)) {
                                                            Toast.makeText(this@JalnoVanRZCarActivity, "车辆分类不能为空！", Toast.LENGTH_SHORT).show()
                                                        } else {
                                                            // Gson serializes uCarEntity with the shared date
                                                            // pattern, and JSONObject parses that text again so
                                                            // carInfo nests as an object instead of a string.
                                                            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                                            val jsonObject = JSONObject(gson.toJson(uCarEntity))
                                                            val intentData = JSONObject()
                                                            intentData.put("userId", userId)
                                                            intentData.put("carInfo", jsonObject)
                                                            Log.e("carInfo", "carInfo==${jsonObject}")
                                                            // The save response arrives in saveDriverCarInfo,
                                                            // which moves on to the bank-card step on success.
                                                            mPresenter.saveDriverCarInfo(intentData, token!!)
                                                        }
                                                    }

                                                }
                                            }
                                        }

                                    }
                                }
                            }

                        }


                    }
                } catch (e: NumberFormatException) {
                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                }

            }
        }

    }

    /**
     * Adding 0.5 before truncation rounds positive results to the nearest pixel: 36 dp at density
     * 1.5 is 54.5, which becomes 54.
     */
    private fun dp2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }


}
