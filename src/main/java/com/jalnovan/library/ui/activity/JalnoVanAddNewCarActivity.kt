/*
 * Collects a driver's new vehicle details, checks them and saves them to the server against the
 * logged-in user. onCreate calls init, which reads the login token and stored user JSON from
 * SPreference. If the token is empty it shows the re-login dialog and stops there. Otherwise it
 * wires the views, fills the length and plate-type spinners from resources, starts the OCR token
 * request and fetches vehicle categories over Retrofit. Scanning a vehicle licence fills the form
 * from OCR results and uploads the photo. The next button validates the form into uCarEntity and
 * sends it through RZCarPresenter, whose callbacks arrive as the RZCarContract.View overrides
 * below.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import java.io.File
import android.app.Activity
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
import android.widget.LinearLayout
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
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.mvp.contract.RZCarContract
import com.jalnovan.library.mvp.presenter.RZCarPresenter
import com.jalnovan.library.ui.adapter.SpinnerAdapter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.jalnovan.library.ui.view.CarTypeDialogFragment
import com.jalnovan.library.utils.CRxBus
import com.quamero.jalnovan.utils.CarInfoUtils
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.jalnovan.library.utils.RecognizeService
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the presenter's view, so every server reply for user info, image upload and car save
 * comes back through the override methods at the end of the class.
 */
class JalnoVanAddNewCarActivity : CBaseActivity(), View.OnClickListener, RZCarContract.View {
    /**
     * Created lazily on first use; attached in init before any request is made, and detached in
     * onDestroy.
     */
    private val mPresenter: RZCarPresenter by lazy { RZCarPresenter() }
    /**
     * The selected vehicle category; null until the category list arrives, and while null the tips
     * icon does nothing.
     */
    var carTypeEntity: CarTypeEntity? = null
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 36dp at density 2.0 gives
     * 72.5, which becomes 72.
     */
    private fun dp2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_rz_car)
        init()
    }

    /**
     * Becomes true only in the OCR token success callback; on error it stays false, so the licence
     * scan button keeps refusing.
     */
    private var hasGotToken: Boolean = false
    /**
     * Login token from preferences, sent with every request; later calls use token!! and rely on
     * init having returned early when it is null or empty.
     */
    private var token: String? = null
    /**
     * Taken from the stored user JSON and sent as userId in the save request and in the upload
     * path.
     */
    private var userId: String? = null
    /**
     * Guards the OCR camera: it shows a toast and returns false until the OCR SDK has issued its
     * access token.
     */
    private fun checkTokenStatus(): Boolean {
        if (!hasGotToken) {
            Toast.makeText(applicationContext, "token还未成功获取", Toast.LENGTH_LONG).show()
        }
        return hasGotToken;
    }

    private fun initAccessToken() {
        // Runs asynchronously; the camera button can be tapped before this completes, which
        // checkTokenStatus catches.
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken) {
                val token = result.accessToken
                hasGotToken = true
            }

            override fun onError(e: OCRError) {
                e.printStackTrace()
            }
        }, applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * Replaced by setDatas when the user-info request returns code 200.
     */
    private var mCpmttDriverInfo: CpmttDriverInfo = CpmttDriverInfo()

    private fun init() {
        // Must run before any presenter request so replies have a view to call back into.
        mPresenter.attachView(this)
        token = SPreference.getInstance(this@JalnoVanAddNewCarActivity).token
        // Returning here skips all view wiring below, so only the message dialog is usable.
        if (token == null || token?.isEmpty() == true) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val userinfo = SPreference.getInstance(this@JalnoVanAddNewCarActivity).userinfo
        // The stored user info must be non-null, since !! throws otherwise; an empty string takes
        // the re-login branch.
        if (userinfo!!.isNotEmpty()) {
            // Uses the same date pattern as getUserInfo so both parse CpmttDriverInfo the same
            // way.
            val info = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(userinfo, CpmttDriverInfo::class.java)
            if (info != null) {
                userId = info.id
                val json = JSONObject()
                json.put("userId", info.id)
                mPresenter.getUserInfo(json, token!!)
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }
        // Closes the screen with a slide-out animation that matches the login-flow transitions.
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        // Order matters: initViews must find the widgets before initDatas and initEvent use them
        // with !!, and carTypes is filled later by the async call in getCarTypeInfo.
        initViews()
        initDatas()
        initAccessToken()
        initEvent()
        getCarTypeInfo()
    }

    /**
     * Posts an empty JSON object with the token, shows a loading dialog, and handles the reply on
     * the main thread through SchedulerUtils.ioToMain.
     */
    fun getCarTypeInfo() {
        val loadingDialog = CLoadingDialogFragment.getInstance()
        loadingDialog.showF(supportFragmentManager, "carTypeView")
        val json = JSONObject()
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService().carTypes(token!!, body).compose(SchedulerUtils.ioToMain()).subscribe({
            // The dialog is dismissed first in both the success and the error callback, so it
            // never stays up.
            loadingDialog.dismissAllowingStateLoss()
            try {
                val s = it.string()
                Log.e("carTypes", "carTypes==${s}")
                val code = JSONObject(s).getInt("code")
                // A 401 code means the token has expired and takes the user back to login; other
                // codes are checked again below.
                if (code == 401) {
                    showMsgView("Token过期，请重新登陆！")
                } else {
                    val json = JSONObject(s)
                    val code = json.getInt("code")
                    val msg = json.getString("msg")
                    if (code == 200) {
                        // Missing data or list keys throw JSONException, which the catch below
                        // turns into a toast.
                        val array = json.getJSONObject("data").getJSONArray("list")
                        // Only a non-empty list reaches setCarTypeDatas, which initCarInfo needs
                        // because it reads carTypes[0].
                        if (array.length() > 0) {
                            setCarTypeDatas(array)
                        } else {
                            val toast = Toast.makeText(this@JalnoVanAddNewCarActivity, "车辆类型数据为空！", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    } else {
                        val toast = Toast.makeText(this@JalnoVanAddNewCarActivity, "车辆类型查询失败$msg", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            } catch (e: Exception) {
                // Also catches a NullPointerException from a category without typeName in
                // setCarTypeDatas.
                val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            }
        }, {
            loadingDialog.dismissAllowingStateLoss()
            Log.e("carTypes", "carTypes==${it.message}")
            val toast = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
            toast.show()
        })
    }

    /**
     * Parallel to tabTitles: index i in one is the same category as index i in the other, which
     * lets the spinner position index carTypes.
     */
    var carTypes = arrayListOf<CarTypeEntity>()
    /**
     * Appends to both lists in server order and never clears them, then builds the category
     * spinner.
     */
    fun setCarTypeDatas(array: JSONArray) {
        val gson = Gson()
        for (i in 0..(array.length() - 1)) {
            val s = array.getJSONObject(i).toString()
            val entity = gson.fromJson(s, CarTypeEntity::class.java)
            carTypes.add(entity)
            // A null typeName throws here; the exception propagates to the catch in
            // getCarTypeInfo.
            tabTitles.add(entity.typeName!!)
        }
        initCarInfo()
    }

    fun initCarInfo() {
        val adapter = SpinnerAdapter(this, tabTitles)
        mCLFLSpinner?.adapter = adapter
        mCLFLSpinner?.setSelection(0, true)
        // Sets the default category directly, so a valid carTypeId exists even if the selection
        // listener does not fire.
        carTypeEntity = carTypes[0]
        uCarEntity.carTypeId = carTypeEntity?.id
    }

    /**
     * Spinner labels for the category spinner, filled in step with carTypes.
     */
    private var tabTitles = arrayListOf<String>()
    private var mBtnNext: Button? = null
    private var mEditCph: EditText? = null
    private var mEditZz: EditText? = null
    private var mCDSpinner: Spinner? = null
    private var mCPLXSpinner: Spinner? = null
    private var mCLFLSpinner: Spinner? = null
    private var editClsbm: EditText? = null
    private var editFdjh: EditText? = null
    private var mTextSB_XSZ: TextView? = null
    private var editSYR: EditText? = null
    private var mEditNFCid: EditText? = null
    private var mLayoutTop: LinearLayout? = null
    private var mImgBack: ImageView? = null
    private var mEditpp: EditText? = null
    private var mEditcllx: EditText? = null
    fun initViews() {
        mEditNFCid = findViewById<EditText>(R.id.editNFCid)
        mLayoutTop = findViewById<LinearLayout>(R.id.layout_top)
        // The top layout is hidden on this screen.
        mLayoutTop!!.visibility = View.GONE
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
     * Loaded from resources in initDatas; the spinner listeners look up their values by position
     * in these arrays.
     */
    private var cdItems: Array<String>? = null
    private var cplxItems: Array<String>? = null
    fun initDatas() {
        cdItems = resources.getStringArray(R.array.cc)
        // Defaults to the first length entry, matching the spinner's initial position 0, so a save
        // with no spinner change still has a length.
        uCarEntity.lengthName = cdItems!![0]
        uCarEntity.lengthCode = cdItems!![0]
        cplxItems = resources.getStringArray(com.jalnovan.library.R.array.cplx)
        val id = CarInfoUtils.getInstance().getLxIdByValue(cplxItems!![1])
        uCarEntity.plateTypeCode = id
        uCarEntity.plateTypeName = cplxItems!![1]

        val adapter = SpinnerAdapter(this, cdItems?.toList())
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mCDSpinner!!.adapter = adapter
        // Pushes the dropdown 36dp below the spinner, converted to pixels.
        mCDSpinner!!.setDropDownVerticalOffset(dp2px(this, 36f));

        val adapter1 = SpinnerAdapter(this, cplxItems?.toList())
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mCPLXSpinner!!.adapter = adapter1
        mCPLXSpinner!!.setDropDownVerticalOffset(dp2px(this, 36f));
        mCPLXSpinner!!.setSelection(1, true)

        // Opens the category tips dialog for the currently selected category; while no category
        // has loaded, the apply block is skipped.
        findViewById<ImageView>(R.id.img_cartype_tips).setOnClickListener {
            carTypeEntity?.apply {
                CarTypeDialogFragment.getInstance(this).showF(supportFragmentManager, "carTipsReView")
            }
        }
    }

    /**
     * This activity starts the camera only with REQUEST_CODE_VEHICLE_LICENSE, which is the branch
     * in onActivityResult that runs OCR.
     */
    private val REQUEST_CODE_CAMERA = 102
    private val REQUEST_CODE_VEHICLE_LICENSE = 120
    private val REQUEST_CODE_DRIVING_LICENSE = 121
    /**
     * Formats as year-month-day with the default locale and time zone.
     */
    private fun getTime(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd").format(date)
    }
    fun initEvent() {
        mBtnNext!!.setOnClickListener {
            setIntentDatas()
        }
        mCDSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // Positions map one to one onto cdItems because the adapter was built from that array;
            // the same string is stored as both code and name.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                uCarEntity.lengthCode = cdItems!![position]
                uCarEntity.lengthName = cdItems!![position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        })
        mCPLXSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Converts the displayed plate-type name to its id through CarInfoUtils and stores
                // both.
                val code = CarInfoUtils.getInstance().getLxIdByValue(cplxItems!![position])
                uCarEntity.plateTypeCode = code
                uCarEntity.plateTypeName = cplxItems!![position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        })
        mCLFLSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Valid because the category adapter was built from tabTitles, which lines up with
                // carTypes.
                carTypeEntity = carTypes[position]
                uCarEntity.carTypeId = carTypeEntity?.id
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        })
        mTextSB_XSZ!!.setOnClickListener {
            if (!checkTokenStatus()) {
                return@setOnClickListener
            }
            // The camera writes its photo to the file from FileUtil.getSaveFile, and
            // onActivityResult reads that same path back for recognition.
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra("outputFilePath", FileUtil.getSaveFile(application).absolutePath)
            intent.putExtra("contentType", "general")
            startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
        }
    }

    /**
     * Checks the fields one by one and stops at the first failure with a toast; fields that passed
     * are already written into uCarEntity, so it keeps partial values until the next attempt.
     */
    fun setIntentDatas() {
        //车辆信息
        val cph = mEditCph!!.text.toString().trim { it <= ' ' }
        val zz = mEditZz!!.text.toString().trim { it <= ' ' }
        val clsbm = editClsbm!!.text.toString().trim { it <= ' ' }
        val fdjh = editFdjh!!.text.toString().trim { it <= ' ' }
        val syrName = editSYR!!.text.toString().trim { it <= ' ' }
        val nfcId = mEditNFCid!!.text.toString().trim { it <= ' ' }
        val carBrand = mEditpp!!.text.toString().trim { it <= ' ' }
        // The vehicle type text is not trimmed, unlike the other fields.
        val carType = mEditcllx!!.text.toString()
        // 车牌号
        if (TextUtils.isEmpty(cph)) {
            Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        if (!checkPlateNumberFormat(cph)) {
            Toast.makeText(this, "请输入正确车牌号", Toast.LENGTH_SHORT).show()
            return
        }
        uCarEntity.plateNo = cph
        // 车辆载重
        if (TextUtils.isEmpty(zz)) {
            Toast.makeText(this, "车辆载重不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // The load is in kilograms and must be a whole number of at least 500: "450" is
            // rejected, "1500" passes, and "1.5" or "abc" throws NumberFormatException, whose
            // message is shown.
            if (Integer.parseInt(zz) < 500) {
                val toast = Toast.makeText(this, "请输入正确的车辆载重（kg）", Toast.LENGTH_SHORT)
                toast.show()
                return
            }
        } catch (e: NumberFormatException) {
            val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        uCarEntity.carLoad = zz
        // 所有人
        if (TextUtils.isEmpty(syrName)) {
            Toast.makeText(this, "所有人不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        uCarEntity.owner = syrName

        // 车辆识别码
        if (TextUtils.isEmpty(clsbm)) {
            Toast.makeText(this, "车辆识别码不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        // The identification code must be exactly 17 characters; its content is not checked
        // further.
        if (clsbm.length != 17) {
            Toast.makeText(this, "请输入正确的17位车辆识别码！", Toast.LENGTH_SHORT).show()
            return
        }
        uCarEntity.VINNo = clsbm
        // 发动机号
        if (TextUtils.isEmpty(fdjh)) {
            Toast.makeText(this, "请输入发动机号！", Toast.LENGTH_SHORT).show()
            return
        }
        uCarEntity.carEngineNo = fdjh
        // 车辆品牌
        if (TextUtils.isEmpty(carBrand)) {
            Toast.makeText(this, "车辆品牌不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        uCarEntity.vehicleBrand = carBrand
        // 车型
        if (TextUtils.isEmpty(carType)) {
            Toast.makeText(this, "车型不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        uCarEntity.type = carType
        // The length, plate type and category come from the spinners rather than text fields, so
        // these checks only fail if the defaults were never set.
        if (TextUtils.isEmpty(uCarEntity.lengthName)) {
            Toast.makeText(this, "车长不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(uCarEntity.plateTypeName)) {
            Toast.makeText(this, "车牌类型不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        // Empty until the category list loads, so a save before then stops here.
        if (TextUtils.isEmpty(uCarEntity.carTypeId)) {
            Toast.makeText(this, "车辆分类不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        // Gson serialises the whole entity, including any licence image path stored earlier by
        // upLoadUserImg, and by default leaves out null fields; the body is {userId, carInfo}.
        var carJson = JSONObject(Gson().toJson(uCarEntity))
        val json = JSONObject()
        json.put("userId", userId)
        json.put("carInfo", carJson)
        Log.e("saveDriverCarInfo", "saveDriverCarInfo===${json}")
        // The reply arrives in saveDriverCarInfo.
        mPresenter.saveDriverCarInfo(json, token!!)
    }

    internal val loadingDialogFragment: CLoadingDialogFragment = CLoadingDialogFragment.getInstance()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                val contentType = data.getStringExtra("contentType")
                val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront" == contentType) {
                    } else if ("IDCardBack" == contentType) {
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            // Recognition reads the photo the camera saved at the shared file path; the listener
            // handles only results, and failures are not handled here.
            RecognizeService.recVehicleLicense(this, FileUtil.getSaveFile(applicationContext).absolutePath,
                    object : RecognizeService.ServiceListener {
                        override fun onResult(result: String) {
                            Log.e("recVehicleLicense", "===${result}")
                            // The photo is uploaded whenever the result text is non-empty, even if
                            // parsing it below fails.
                            if (!TextUtils.isEmpty(result)) {
                                //上传车辆证件照
                                upLoadImg(filePath);
                                try {
                                    val jsonObject = JSONObject(result)
                                    // words_result is read as a string and parsed again; if it is
                                    // missing, JSONException is thrown and the fields filled so
                                    // far stay as set.
                                    val `object` = JSONObject(jsonObject.getString("words_result"))
                                    var carno: String?
                                    var code: String?
                                    var fdjh: String?
                                    if (`object`.has("号牌号码")) {
                                        // Each recognised entry is an object whose words value is
                                        // copied into the matching field only when non-empty.
                                        carno = JSONObject(`object`.getString("号牌号码")).getString("words")
                                        if (!TextUtils.isEmpty(carno)) {
                                            mEditCph!!.setText(carno)
                                        }
                                    }
                                    if (`object`.has("品牌型号")) {
                                        carno = JSONObject(`object`.getString("品牌型号")).getString("words")
                                        if (!TextUtils.isEmpty(carno)) {
                                            mEditpp!!.setText(carno)
                                        }
                                    }
                                    if (`object`.has("车辆类型")) {
                                        carno = JSONObject(`object`.getString("车辆类型")).getString("words")
                                        if (!TextUtils.isEmpty(carno)) {
                                            mEditcllx!!.setText(carno)
                                        }
                                    }
                                    if (`object`.has("车辆识别代号")) {
                                        code = JSONObject(`object`.getString("车辆识别代号")).getString("words")
                                        if (!TextUtils.isEmpty(code)) {
                                            editClsbm!!.setText(code)
                                        }
                                    }
                                    if (`object`.has("发动机号码")) {
                                        // Reads the identification code again so it can be
                                        // compared with the engine number.
                                        code = if (`object`.has("车辆识别代号")) JSONObject(`object`.getString("车辆识别代号")).getString("words") else ""
                                        fdjh = JSONObject(`object`.getString("发动机号码")).getString("words")
                                        if (!TextUtils.isEmpty(fdjh)) {
                                            if (!code.isNullOrEmpty() && fdjh.length == 17 && code.length != 17) {
                                                editClsbm!!.setText(fdjh)
                                                editFdjh!!.setText(code)
                                            } else {
                                                editFdjh!!.setText(fdjh)
                                            }
                                        }
                                    }
                                    if (`object`.has("所有人")) {
                                        val name = JSONObject(`object`.getString("所有人")).getString("words")
                                        if (!TextUtils.isEmpty(name)) {
                                            editSYR!!.setText(name)
                                        }
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    })
        } else if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == Activity.RESULT_OK) {
        }
    }

    /**
     * Not read anywhere in this class.
     */
    private var type = -1
    /**
     * Built when the activity is constructed, so it exists before init runs; the spinners, the
     * form and the upload reply all write into it, and setIntentDatas serialises it.
     */
    private var uCarEntity: CpmttDriverCar = CpmttDriverCar()
    /**
     * Encodes the photo as Base64, replaces every '+' with '-', and sends it with a folder path
     * built from userId; an empty path returns silently.
     */
    fun upLoadImg(path: String) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        val base64Img = PhotoUtils.getBase64(File(path))
        val img = base64Img.replace("+", "-")
        // Catches a photo that could not be read, which would give an empty encoding.
        if (TextUtils.isEmpty(img)) {
            Toast.makeText(this, "照片为空，请重新选择！", Toast.LENGTH_SHORT).show()
            return
        }
        val json = JSONObject()
        json.put("path", "app/driver/" + userId)
        json.put("base64", img)
        // The reply arrives in upLoadUserImg, which stores the saved path on uCarEntity.
        mPresenter.upLoadUserImg(json, token!!)
    }

    /**
     * 校验车牌号格式
     */
    fun checkPlateNumberFormat(content: String): Boolean {
        val pattern = "([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]{1}(([A-HJ-Z]{1}[A-HJ-NP-Z0-9]{5})|([A-HJ-Z]{1}(([DF]{1}[A-HJ-NP-Z0-9]{1}[0-9]{4})|([0-9]{5}[DF]{1})))|([A-HJ-Z]{1}[A-D0-9]{1}[0-9]{3}警)))|([0-9]{6}使)|((([沪粤川云桂鄂陕蒙藏黑辽渝]{1}A)|鲁B|闽D|蒙E|蒙H)[0-9]{4}领)|(WJ[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼·•]{1}[0-9]{4}[TDSHBXJ0-9]{1})|([VKHBSLJNGCE]{1}[A-DJ-PR-TVY]{1}[0-9]{5})"
        return Pattern.matches(pattern, content)
    }

    /**
     * Yes clears the token, user id and stored user info, routes to the login screen and closes
     * this activity; No only dismisses the dialog.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@JalnoVanAddNewCarActivity).token = null
                SPreference.getInstance(this@JalnoVanAddNewCarActivity).userId = null
                SPreference.getInstance(this@JalnoVanAddNewCarActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {

            }
        }.show()
    }

    override fun onClick(v: View?) {
    }

    /**
     * On code 200 the data object is parsed into CpmttDriverInfo and kept; any other code shows
     * the server message; a missing key or malformed JSON is only logged.
     */
    override fun getUserInfo(data: String) {
        try {
            val obj = JSONObject(data)
            val code = obj.getInt("code")
            val msg = obj.getString("msg")
            if (code == 200) {
                val json = obj.getJSONObject("data")
                val info = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json.toString(), CpmttDriverInfo::class.java)
                if (json.toString().isNotEmpty()) {
                    val info = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json.toString(), CpmttDriverInfo::class.java)
                    if (info != null) {
                        setDatas(info)
                    }
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun setDatas(cpmttDriverInfo: CpmttDriverInfo) {
        mCpmttDriverInfo = cpmttDriverInfo
    }

    /**
     * Linear search for the first exact match; a name not found returns 0, which cannot be told
     * apart from a match on the first item.
     */
    private fun getlicenseCPLXPos(name: String): Int {
        var pos = 0
        for (i in 0 until cplxItems!!.size) {
            if (cplxItems!![i] == name) {
                pos = i
                break
            }
        }
        return pos
    }

    /**
     * Same search over the length items, with the same fallback to position 0.
     */
    private fun getlicenseCDPos(name: String): Int {
        var pos = 0
        for (i in 0 until cdItems!!.size) {
            if (cdItems!![i] == name) {
                pos = i
                break
            }
        }
        return pos
    }

    /**
     * Stores the server's requestPath only on code 200 with a non-empty path; this runs
     * asynchronously, so a save sent before it arrives leaves the image path unset. Malformed JSON
     * throws, since nothing here catches it.
     */
    override fun upLoadUserImg(url: String) {
        val json = JSONObject(url)
        val code = json.getInt("code")
        var data: String? = null
        if (code == 200) {
            val dat = json.getJSONObject("data")
            data = dat.getString("requestPath")
        }
        if (data.isNullOrEmpty()){
            return
        }
        uCarEntity.linceseUpImg = data

    }

    override fun saveDriverInfo(data: String) {

    }

    /**
     * On code 200 it sends a WAYBILL_USER_CAR event on CRxBus so subscribers can react to the new
     * car, then closes; otherwise it shows a failure toast and keeps the form open for another
     * attempt.
     */
    override fun saveDriverCarInfo(data: String) {
        val jsonObject = JSONObject(data)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("msg")
        if (code == 200) {
            val rxBusEvent = RxBusEvent()
            rxBusEvent.type = RxBusEvent.Event.WAYBILL_USER_CAR
            CRxBus.getInstance().send(rxBusEvent)
            val toast = Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT)
            toast.show()
            finish()
        } else {
            val toast = Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Uses loadingView, which is not the same reference as the local dialog in getCarTypeInfo, so
     * the presenter's loading state and the category load are shown separately.
     */
    override fun showLoading() {
        loadingView.showF(supportFragmentManager, "loadingView")
    }


    override fun dismissLoading() {
        loadingView.dismissAllowingStateLoss()
    }

    /**
     * An empty reply only hides the loading dialog, with no message.
     */
    override fun showEmpty() {
        loadingView.dismissAllowingStateLoss()
    }

    override fun showError(errorMsg: String) {
        loadingView.dismissAllowingStateLoss()
        val toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Hides the loading dialog, then offers the same re-login dialog used when the token is
     * missing.
     */
    override fun tokenTimeOut() {
        loadingView.dismissAllowingStateLoss()
        showMsgView("token过期，请重新登陆")
    }

    val loadingView = CLoadingDialogFragment.getInstance()
}
