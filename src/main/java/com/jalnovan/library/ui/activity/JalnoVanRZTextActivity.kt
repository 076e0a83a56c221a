/*
 * Collects a driver's identity-card and driving-licence details, filling the form from a stored
 * profile or from camera OCR, and submits them through RZTextPresenter. onCreate starts an
 * asynchronous OCR access-token request. init then attaches the presenter, wires the date pickers,
 * the OCR buttons and the licence-type spinner, and initData requests the saved profile. Camera
 * results arrive in onActivityResult, are recognised and copied into the form, and the photo is
 * uploaded as Base64; upLoadUserImg stores the returned image path in mCpmttDriverInfo. doSave
 * validates the form, copies it into that same object and sends it with the user id. A missing or
 * expired token, or missing user info when saving or uploading, goes through showMsgView.
 */
package com.jalnovan.library.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.mvp.contract.RZTextContract
import com.jalnovan.library.mvp.presenter.RZTextPresenter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.jalnovan.library.utils.RecognizeService
import com.jalnovan.library.utils.SPreference
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.android.synthetic.main.layout_jalnovan_rz_text.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class JalnoVanRZTextActivity : CBaseActivity(), View.OnClickListener, RZTextContract.View {

    /**
     * Session token read from SPreference in initData. doSave and upLoadImg dereference it with
     * !!, so they rely on initData having found a non-empty value.
     */
    private var token: String? = null

    /**
     * Licence-type labels from R.array.jszlx. They are loaded in initData, which must run before
     * the spinner listener or getlicenseTypePos index into them.
     */
    private var jszlxItems: Array<String>? = null

    /**
     * A single object built up over the screen's lifetime. Upload callbacks fill its image paths,
     * the spinner fills licenseType, and doSave fills the text fields before serialising the whole
     * object with Gson.
     */
    private var mCpmttDriverInfo = CpmttDriverInfo()

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 3.0, 36dp gives 36 *
     * 3 + 0.5 = 108.5, which truncates to 108.
     */
    private fun dp2px(context: Context, dipValue: Float): Int {
        val scale = context.getResources().getDisplayMetrics().density
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * Reformats an OCR date from compact yyyyMMdd to yyyy-MM-dd, so "20210315" becomes
     * "2021-03-15". Text that cannot be parsed is logged and yields an empty string, which callers
     * still write into the field.
     */
    private fun formatTime(time: String): String {
        var sbf = SimpleDateFormat("yyyyMMdd")
        var formater = SimpleDateFormat("yyyy-MM-dd")
        var prefereddata: String
        try {
            prefereddata = formater.format(sbf.parse(time));
        } catch (e: ParseException) {
            e.printStackTrace();
            prefereddata = "";
        }
        return prefereddata;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_rz_text)
        //必须先获取到token，才能进行接下来的识别动作
        initAccessToken()
        // init runs straight away without waiting for the token. Only the OCR actions depend on
        // the token, and they check hasGotToken before opening the camera.
        init()
    }

    private fun init() {
        // The view is attached before initData sends its getUserInfo request through the
        // presenter.
        mPresenter.attachView(this)
        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                // Reverse slide animation, mirroring the forward transition used when
                // saveDriverInfo opens the next screen.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
        initEvent()
        initData()
    }

    private var idCardStartPicker: TimePickerView? = null
    private var idCardEndPicker: TimePickerView? = null
    private var jszStartPicker: TimePickerView? = null
    private var jszEndPicker: TimePickerView? = null
    private var jszTimePicker: TimePickerView? = null

    /**
     * Builds one TimePickerView per date field. Each picker writes the chosen date into its own
     * TextView as yyyy-MM-dd via getTime and turns the text black. doSave later compares that same
     * text against the "请选择" placeholder.
     */
    fun initEvent() {
        idCardStartPicker = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                num_start_name.setText(getTime(date))
                num_start_name.setTextColor(resources.getColor(R.color.text_color_black))
            }
        }).build()
        idCardEndPicker = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                num_start_end.setText(getTime(date))
                num_start_end.setTextColor(resources.getColor(R.color.text_color_black))
            }
        }).build()
        jszStartPicker = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                jsz_start_name.setText(getTime(date))
                jsz_start_name.setTextColor(resources.getColor(R.color.text_color_black))
            }
        }).build()
        jszEndPicker = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                jsz_start_end.setText(getTime(date))
                jsz_start_end.setTextColor(resources.getColor(R.color.text_color_black))
            }
        }).build()
        jszTimePicker = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                tv_jsz_time.setText(getTime(date))
                tv_jsz_time.setTextColor(resources.getColor(R.color.text_color_black))
            }
        }).build()
        // The pickers are built earlier in this same method, so the !! dereferences hold once
        // initEvent has run.
        layout_idCard_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                idCardStartPicker!!.show()
            }
        })
        layout_idCard_end.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                idCardEndPicker!!.show()
            }
        })
        layout_jsz_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jszStartPicker!!.show()
            }
        })
        layout_jsz_end.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jszEndPicker!!.show()
            }
        })
        layout_jsz_time.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jszTimePicker!!.show()
            }
        })
        // The three OCR buttons and the save button share the activity's onClick, which dispatches
        // by view id.
        tv_sfz_sb.setOnClickListener(this)
        tv_sfz_f_sb.setOnClickListener(this)
        tv_jsz_sb.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        // Keeps licenseType in step with the spinner. The selected position indexes jszlxItems, so
        // the array must be loaded before any selection event arrives.
        jszlxSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                mCpmttDriverInfo.licenseType = jszlxItems!![pos]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    private fun initData() {
        jszlxItems = resources.getStringArray(R.array.jszlx)
        // The default licence type is entry 4 of the array, matching the spinner's setSelection(4)
        // below, so the model and the spinner agree before the user touches anything. The array
        // needs at least five entries for this index.
        mCpmttDriverInfo.licenseType = jszlxItems!![4]

        val adapter: ArrayAdapter<String> =
                ArrayAdapter(this, android.R.layout.simple_spinner_item, jszlxItems)
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        jszlxSpinner.adapter = adapter
        jszlxSpinner.setSelection(4, true)
        // Offsets the dropdown by 36dp, converted to pixels for this screen's density.
        jszlxSpinner.dropDownVerticalOffset = dp2px(this, 36f)
        token = SPreference.getInstance(this).token
        // Without a token nothing can be loaded or saved. The user is sent through showMsgView,
        // and the profile request is skipped.
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        // userinfo is the stored user JSON. The !! makes a null value throw here, while an empty
        // string just skips loading the profile.
        val userinfo = SPreference.getInstance(this).userinfo!!
        if (userinfo.length > 0) {
            val gson = GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create()
            // Only the stored user's id is used, as the userId of the request that fetches the
            // full profile. The answer arrives in getUserInfo.
            val mUserInfo = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if (mUserInfo != null) {
                var params = JSONObject()
                params.put("userId", mUserInfo.id)
                mPresenter.getUserInfo(params, token!!)

            }

        }
    }

    /**
     * Image-type codes carried through setImg, upLoadImg and the presenter, and back into
     * upLoadUserImg. There they select which image field of mCpmttDriverInfo receives the uploaded
     * path.
     */
    val SFZ_Z: Int = 1
    val SFZ_F: Int = 2
    val JSZ: Int = 3

    /**
     * Dispatches by id for the four views registered with this listener in initEvent; any other id
     * is ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_sfz_sb -> doOCRCardZ()
            R.id.tv_sfz_f_sb -> doOCRCardF()
            R.id.tv_jsz_sb -> doOCRJSZ()
            R.id.btn_next -> doSave()
            else -> {
            }
        }
    }

    /**
     * Validates in form order and stops at the first missing value with a toast. Each value is
     * written into mCpmttDriverInfo as soon as it passes, so fields before a failing check stay
     * updated on the shared object. Date fields are checked against the "请选择" placeholder text
     * rather than for emptiness.
     */
    fun doSave() {
        // These locals shadow the synthetic view properties of the same names. From here on the
        // names refer to trimmed strings, not to the views.
        var editnum = editnum.text.toString().trim()
        var editname = editname.text.toString().trim()
        var num_start_name = num_start_name.text.toString().trim()
        var num_start_end = num_start_end.text.toString().trim()
        //驾驶证信息
        var editJSZ = editJSZ.text.toString().trim()
        var jsz_start_name = jsz_start_name.text.toString().trim()
        var jsz_start_end = jsz_start_end.text.toString().trim()
        var tv_jsz_time = tv_jsz_time.text.toString().trim()

        if (editnum.isEmpty()) {
            Toast.makeText(this, "身份证号码为空", Toast.LENGTH_SHORT).show()
            return
        }
        mCpmttDriverInfo.identityNo = editnum
        if (editname.isEmpty()) {
            Toast.makeText(this, "姓名为空", Toast.LENGTH_SHORT).show()
            return
        }
        mCpmttDriverInfo.name = editname
        if (num_start_name == "请选择") {
            Toast.makeText(this, "请选择身份证有效期开始时间", Toast.LENGTH_SHORT).show()
            return
        }
        mCpmttDriverInfo.identityEffectiveStart = num_start_name
        if (num_start_end == "请选择") {
            Toast.makeText(this, "请选择身份证有效期结束时间", Toast.LENGTH_SHORT).show()
            return
        }
        mCpmttDriverInfo.identityEffectiveEnd = num_start_end
        if (editJSZ.isEmpty()) {
            Toast.makeText(this, "请输入驾驶证号", Toast.LENGTH_SHORT).show()
            return
        }
        mCpmttDriverInfo.licenseNo = editJSZ
        if (jsz_start_name == "请选择") {
            Toast.makeText(this, "请选择驾驶证有效期开始时间", Toast.LENGTH_SHORT).show()
            return
        }
        mCpmttDriverInfo.linceseEffectiveStart = jsz_start_name
        if (jsz_start_end == "请选择") {
            Toast.makeText(this, "请选择驾驶证有效期结束时间", Toast.LENGTH_SHORT).show()
            return
        }
        mCpmttDriverInfo.linceseEffectiveEnd = jsz_start_end
        if (tv_jsz_time == "请选择") {
            Toast.makeText(this, "请选择驾驶证首次获取时间", Toast.LENGTH_SHORT).show()
            return
        }
        mCpmttDriverInfo.linceseFirstTime = tv_jsz_time

        // licenseType comes from the spinner and the initData default rather than from a text
        // field.
        if (mCpmttDriverInfo.licenseType.isNullOrEmpty()) {
            Toast.makeText(this, "请选择驾照类型", Toast.LENGTH_SHORT).show()
            return
        }

        // The image paths are not checked here. They hold whatever upLoadUserImg has stored so
        // far, or the object's initial values if no upload has finished.
        val userinfo = SPreference.getInstance(this).userinfo!!
        if (userinfo.length > 0) {
            val gson = Gson()
            val mUserInfo = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if (mUserInfo != null) {
                // The model is serialised with Gson and re-parsed into a JSONObject, so it nests
                // under driverInfo as an object rather than as a string.
                var driverInfo = JSONObject(gson.toJson(mCpmttDriverInfo))
                Log.e("driverInfo", "driverInfo==" + gson.toJson(mCpmttDriverInfo))
                var params = JSONObject()
                params.put("userId", mUserInfo.id)
                params.put("driverInfo", driverInfo)
                // The outcome of the save arrives in saveDriverInfo.
                mPresenter.saveDriverInfo(params, token!!)
            } else {
                showMsgView("用户信息为空，请重新登陆")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆")
        }
    }

    /**
     * Opens the SDK camera for the front of the card, writing the photo to FileUtil.getSaveFile.
     * The content type is read back in onActivityResult to choose front-side recognition.
     */
    private fun doOCRCardZ() {
        if (!checkTokenStatus()) {
            return
        }
        val intent = Intent(this@JalnoVanRZTextActivity, CameraActivity::class.java)
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(application).absolutePath)
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_ID_CARD_FRONT)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    /**
     * Uses the same request code as the front side, so onActivityResult tells the two apart only
     * by the returned content type.
     */
    private fun doOCRCardF() {
        if (!checkTokenStatus()) {
            return
        }
        val intent = Intent(this@JalnoVanRZTextActivity, CameraActivity::class.java)
        val file = FileUtil.getSaveFile(application)
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                file.absolutePath)
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_ID_CARD_BACK)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    /**
     * The licence uses the general content type and its own request code, so onActivityResult
     * sends it to RecognizeService instead of ID-card recognition.
     */
    private fun doOCRJSZ() {
        if (!checkTokenStatus()) {
            return
        }
        val intent = Intent(this@JalnoVanRZTextActivity, CameraActivity::class.java)
        val file = FileUtil.getSaveFile(application)
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                file.absolutePath)
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_GENERAL)
        startActivityForResult(intent, REQUEST_CODE_DRIVING_LICENSE)
    }

    /**
     * One dialog instance shared by the OCR flows and by the presenter's showLoading,
     * dismissLoading and error callbacks.
     */
    internal val loadingDialogFragment = CLoadingDialogFragment.getInstance()

    /**
     * 身份证正面识别
     */
    private fun recIDCard(idCardSide: String, filePath: String) {
        if (loadingDialogFragment != null) {
            loadingDialogFragment.show(
                    supportFragmentManager, "rzLoadingDialog"
            )
        }
        // The SDK is asked to detect orientation and to compress with quality 20 before sending;
        // the back side uses 50.
        val param = IDCardParams()
        param.imageFile = File(filePath)
        // 设置身份证正反面
        param.idCardSide = idCardSide
        // 设置方向检测
        param.isDetectDirection = true
        // 设置图像压缩质量
        param.imageQuality = 20
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult?) {
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss()
                }
                // A null result only dismisses the dialog and leaves the form unchanged. On
                // success the name and number are written, and the same photo file is uploaded as
                // the front image.
                if (result != null) {
                    Log.e("recognizeIDCard", "===" + result)
                    editname.setText(result!!.name.toString())
                    editnum.setText(result!!.idNumber.toString())
                    //上传身份证正面
                    setImg(SFZ_Z, filePath)
                }
            }

            // Only the numeric error code is shown. The form and uploads are left untouched.
            override fun onError(error: OCRError) {
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss()
                }
                Toast.makeText(this@JalnoVanRZTextActivity, error.errorCode.toString(), Toast.LENGTH_SHORT)
                        .show()
            }
        })
    }

    /**
     * 身份证背面识别
     */
    private fun recIDCardBack(idCardSide: String, filePath: String) {
        if (loadingDialogFragment != null) {
            loadingDialogFragment.show(
                    supportFragmentManager, "rzLoadingDialog"
            )
        }
        val param = IDCardParams()
        param.imageFile = File(filePath)
        // 设置身份证正反面
        param.idCardSide = idCardSide
        // 设置方向检测
        param.isDetectDirection = true
        // 设置图像压缩质量
        param.imageQuality = 50
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult?) {
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss()
                }
                if (result != null) {
                    Log.e("recognizeIDCardBack", "===" + result)
                    // signDate and expiryDate are reformatted by formatTime from yyyyMMdd. A value
                    // it cannot parse is written to the field as an empty string.
                    val startTime = result.signDate.toString()
                    if (!TextUtils.isEmpty(startTime)) {
                        val str = formatTime(startTime)
                        num_start_name.setText(str)
                        num_start_name.setTextColor(resources.getColor(R.color.text_color_black))
                    }
                    val endTime = result.expiryDate.toString()
                    if (!TextUtils.isEmpty(endTime)) {
                        val str = formatTime(endTime)
                        num_start_end.setText(str)
                        num_start_end.setTextColor(resources.getColor(R.color.text_color_black))
                    }
                    //上传身份证背面
                    setImg(SFZ_F, filePath)
                }
            }

            override fun onError(error: OCRError) {
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss()
                }
                Toast.makeText(this@JalnoVanRZTextActivity, error.errorCode.toString(), Toast.LENGTH_SHORT)
                        .show()
            }
        })
    }

    /**
     * The photo path is not taken from the returned Intent. Each branch reopens
     * FileUtil.getSaveFile, so it must resolve to the same file the camera wrote. Results that are
     * not RESULT_OK, such as a cancelled camera, cause no action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // 获取类型
            if (data != null) {
                // The camera hands back the content type it was started with, and that is the only
                // thing that tells front from back here. A missing type or any other value does
                // nothing.
                val contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
                val file = FileUtil.getSaveFile(applicationContext)
                val filePath = file.absolutePath
                if (!TextUtils.isEmpty(contentType)) {
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT == contentType) {
                        recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath)
                    } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK == contentType) {
                        recIDCardBack(IDCardParams.ID_CARD_SIDE_BACK, filePath)
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            if (loadingDialogFragment != null) {
                loadingDialogFragment.show(
                        supportFragmentManager, "rzLoadingDialog"
                )
            }
            RecognizeService.recVehicleLicense(this, FileUtil.getSaveFile(
                    applicationContext).absolutePath, object : RecognizeService.ServiceListener {
                override fun onResult(result: String) {
                    if (loadingDialogFragment != null) {
                        loadingDialogFragment.dismiss()
                    }
                    Log.e("recVehicleLicense", "===" + result)
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            val obj = JSONObject(result)
                            val wordsResult = JSONObject(obj.getString("words_result"))
                            if (wordsResult.has("号牌号码") && !TextUtils.isEmpty(
                                            JSONObject(
                                                    wordsResult.getString("号牌号码")
                                            ).getString("words"))) {

                            }
                            if (wordsResult.has("车辆识别代号") && !TextUtils.isEmpty(
                                            JSONObject(
                                                    wordsResult.getString("车辆识别代号")
                                            ).getString("words"))) {

                            }
                            if (wordsResult.has("发动机号码") && !TextUtils.isEmpty(
                                            JSONObject(
                                                    wordsResult.getString("车辆识别代号")
                                            ).getString("words")) && !TextUtils.isEmpty(
                                            JSONObject(
                                                    wordsResult.getString("发动机号码")
                                            ).getString("words"))) {

                            }
                            if (wordsResult.has("所有人") && !TextUtils.isEmpty(
                                            JSONObject(
                                                    wordsResult.getString("所有人")
                                            ).getString("words"))) {

                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            })
        } else if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == Activity.RESULT_OK) {
            if (loadingDialogFragment != null) {
                loadingDialogFragment.showF(
                        supportFragmentManager, "rzLoadingDialog"
                )
            }
            val filePath = FileUtil.getSaveFile(
                    applicationContext).absolutePath
            // RecognizeService calls back with raw JSON text. Each entry in words_result is itself
            // a JSON object, and its words value holds the text that was read.
            RecognizeService.recDrivingLicense(this, FileUtil.getSaveFile(
                    applicationContext).absolutePath, object : RecognizeService.ServiceListener {
                override fun onResult(result: String) {
                    if (loadingDialogFragment != null) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            val obj = JSONObject(result)
                            val wordsResult = JSONObject(obj.getString("words_result"))
                            // Each field is optional: a missing key or empty words leaves the
                            // current form value as it is.
                            if (wordsResult.has("证号")) {
                                val licence = JSONObject(
                                        wordsResult.getString("证号")
                                ).getString("words")
                                if (!TextUtils.isEmpty(licence)) {
                                    editJSZ.setText(licence)
                                }
                            }
                            if (wordsResult.has("初次领证日期")) {
                                val drivingDate = JSONObject(
                                        wordsResult.getString("初次领证日期")
                                ).getString("words")
                                if (!TextUtils.isEmpty(drivingDate)) {
                                    val str = formatTime(drivingDate)
                                    tv_jsz_time.setText(str)
                                    tv_jsz_time.setTextColor(
                                            resources.getColor(R.color.text_color_black)
                                    )
                                }
                            }
                            // 有效期限 supplies the validity start date and 至 the end date. Both go
                            // through formatTime, like the first-issue date above.
                            if (wordsResult.has("有效期限")) {
                                val startDate = JSONObject(
                                        wordsResult.getString("有效期限")
                                ).getString("words")
                                if (!TextUtils.isEmpty(startDate)) {
                                    val str = formatTime(startDate)
                                    jsz_start_name.setText(str)
                                    jsz_start_name.setTextColor(
                                            resources.getColor(R.color.text_color_black)
                                    )
                                }
                            }
                            if (wordsResult.has("至")) {
                                val endDate = JSONObject(
                                        wordsResult.getString("至")
                                ).getString("words")
                                if (!TextUtils.isEmpty(endDate)) {
                                    val str = formatTime(endDate)
                                    jsz_start_end.setText(str)
                                    jsz_start_end.setTextColor(
                                            resources.getColor(R.color.text_color_black)
                                    )
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        //上传驾驶证
                        setImg(JSZ,filePath)
                    }
                    Log.e("recDrivingLicense", "===" + result)
                }
            })
        }
    }

    /**
     * Request codes for startActivityForResult. They only need to differ from each other so
     * onActivityResult can route each result.
     */
    private val REQUEST_CODE_CAMERA = 102
    private val REQUEST_CODE_VEHICLE_LICENSE = 120
    private val REQUEST_CODE_DRIVING_LICENSE = 121
    /**
     * Set only by the token callback and never reset. Until then checkTokenStatus blocks every OCR
     * action.
     */
    private var hasGotToken = false

    /**
     * 获取权限许可状态，保证token是成功获取的
     */
    private fun checkTokenStatus(): Boolean {
        // Shows a long toast when the token is missing, so callers only need to return on false.
        if (!hasGotToken) {
            Toast.makeText(applicationContext, "token还未成功获取", Toast.LENGTH_LONG).show()
        }
        return hasGotToken
    }

    /**
     * 以license文件方式初始化
     */
    private fun initAccessToken() {
        // Runs with the application context. On failure the error is only logged, so hasGotToken
        // stays false and the OCR buttons keep refusing.
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                accessToken.accessToken
                hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("initAccessToken", error.message)
            }
        }, applicationContext)
    }

    /**
     * Formats a picked date or the current date as yyyy-MM-dd, the same format formatTime
     * produces, so typed, picked and recognised dates share one shape.
     */
    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)

    }

    /**
     * Handles the profile response to the request sent in initData. Code 200 with a data object
     * fills the form through setUserInfo, and any other code shows msg. Malformed JSON, including
     * a missing data object, is logged and leaves the form as it was.
     */
    override fun getUserInfo(data: String) {
        var jsonObject: JSONObject
        try {
            jsonObject = JSONObject(data)
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code == 200) {
                var data = jsonObject.getJSONObject("data")
                val gson = GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create()
                var mUserInfo = gson.fromJson(data.toString(), CpmttDriverInfo::class.java)
                var datas = data.toString()!!
                if (datas.length > 0) {
                    val gson = GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create()
                    val mUserInfo = gson.fromJson(data.toString(), CpmttDriverInfo::class.java)
                    if (mUserInfo != null) {
                        setUserInfo(mUserInfo)
                    }
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Encodes the photo as Base64, replaces every '+' with '-', and uploads it. An empty encoding
     * stops with a toast, and any type other than the three image codes is dropped without
     * uploading.
     */
    private fun setImg(type: Int, path: String) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        var fileName: String = getTime(Date()) + ".jpg"
        var base64: String = PhotoUtils.getBase64(File(path))
        base64 = base64.replace("+", "-")
        if (TextUtils.isEmpty(base64)) {
            Toast.makeText(this, "照片为空，请重新选择！", Toast.LENGTH_SHORT).show()
            return
        }
        if (type == SFZ_Z) {
            upLoadImg(fileName, type, base64)
        } else if (type == SFZ_F) {
            upLoadImg(fileName, type, base64)
        } else if (type == JSZ) {
            upLoadImg(fileName, type, base64)
        }
    }

    /**
     * Uploads under the path app/driver/<user id>. imgType is passed to the presenter so that the
     * upLoadUserImg callback, which also receives an image type, can place the returned path.
     */
    private fun upLoadImg(fileName: String, imgType: Int, uploadBuffer: String) {
        val userinfo = SPreference.getInstance(this).userinfo!!
        if (userinfo.length > 0) {
            val gson = GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create()
            val mUserInfo = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if (mUserInfo != null) {
                var params = JSONObject()
                params.put("path", "app/driver/" + mUserInfo.id)
                params.put("base64", uploadBuffer)
                mPresenter.upLoadUserImg(params, token!!, imgType)
            } else {
                showMsgView("用户信息为空，请重新登陆")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆")
        }
    }

    /**
     * Copies the server profile into the form. The date fields use !!, so a profile with any of
     * them null throws here, while the number, name and licence number are passed as they are.
     */
    private fun setUserInfo(userInfo: CpmttDriverInfo) {
        editnum.setText(userInfo.identityNo)
        editname.setText(userInfo.name)
        num_start_name.setText(userInfo.identityEffectiveStart!!)
        num_start_end.setText(userInfo.identityEffectiveEnd!!)
        //驾驶证信息
        editJSZ.setText(userInfo.licenseNo)
        jsz_start_name.setText(userInfo.linceseEffectiveStart!!)
        jsz_start_end.setText(userInfo.linceseEffectiveEnd!!)
        tv_jsz_time.setText(userInfo.linceseFirstTime!!)

        // The spinner and mCpmttDriverInfo.licenseType are updated together so doSave sends the
        // type that is shown. An empty type keeps the initData default.
        var licenseType: String? = userInfo.licenseType
        if (!TextUtils.isEmpty(licenseType)) {
            val pos = getlicenseTypePos(licenseType!!)
            jszlxSpinner.setSelection(pos)
            mCpmttDriverInfo.licenseType = licenseType
        }
    }

    /**
     * Searches the spinner labels in order for an exact match and returns its index. When nothing
     * matches it returns index 1.
     */
    private fun getlicenseTypePos(name: String): Int {
        val size = jszlxItems!!.size
        for (i in 0 until size) {
            if (jszlxItems!![i] == name) {
                return i
            }
        }
        return 1
    }

    /**
     * Created on first use, which is the attachView call in init.
     */
    private val mPresenter: RZTextPresenter by lazy {
        RZTextPresenter()
    }

    /**
     * These presenter callbacks reuse the shared loading dialog; showEmpty and showError only
     * close it, and showError also toasts the message.
     */
    override fun showLoading() {
        loadingDialogFragment.show(supportFragmentManager, "rzLoadingDialog")
    }

    override fun dismissLoading() {
        loadingDialogFragment.dismiss()
    }

    override fun showEmpty() {
        loadingDialogFragment.dismiss()
    }

    override fun showError(errorMsg: String) {
        loadingDialogFragment.dismiss()
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * An expired token is handled like a missing login: showMsgView offers to clear the session
     * and go to login.
     */
    override fun tokenTimeOut() {
        loadingDialogFragment.dismiss()
        showMsgView("token过期，请重新登陆")
    }

    /**
     * Stores the uploaded image's requestPath into the field chosen by imgType. A non-200 code or
     * an empty path leaves the model unchanged, and malformed JSON is thrown to the caller.
     */
    @Throws(JSONException::class)
    override fun upLoadUserImg(url: String, imgType: Int) {
        Log.e("url", "url==" + url)
        var requestPath: String? = null
        var jsonObject: JSONObject
        jsonObject = JSONObject(url)
        val code = jsonObject.getInt("code")
        if (code == 200) {
            requestPath = jsonObject.getJSONObject("data").getString("requestPath")
        }
        if(requestPath.isNullOrEmpty()){
            return
        }
        if (imgType == SFZ_Z) {
            mCpmttDriverInfo.identityUpImg = requestPath
        } else if (imgType == SFZ_F) {
            mCpmttDriverInfo.identityDownImg = requestPath
        } else if (imgType == JSZ) {
            mCpmttDriverInfo.linceseImg = requestPath
        }
    }

    /**
     * On code 200 opens JalnoVanRZCarActivity without finishing this screen, so this activity
     * stays on the back stack. Any other code shows the server's msg.
     */
    @Throws(JSONException::class)
    override fun saveDriverInfo(data: String) {
        var jsonObject: JSONObject
        jsonObject = JSONObject(data)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("msg")
        if (code == 200) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, JalnoVanRZCarActivity::class.java))
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Pairs with attachView in init.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * Confirming clears the stored token, user id and user info, opens the /app/login route and
     * closes this screen. The other button only dismisses the dialog and leaves the session as it
     * was.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            yesButton {
                SPreference.getInstance(this@JalnoVanRZTextActivity).token = null
                SPreference.getInstance(this@JalnoVanRZTextActivity).userId = null
                SPreference.getInstance(this@JalnoVanRZTextActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation();
                finish()
            }
            noButton {}
        }.show()
    }

}
