/*
 * Edits or deletes one saved vehicle of the logged-in driver, received as a CpmttDriverCar under
 * the "entity" extra. On create it reads the stored token and user info, wires the views, fills
 * the length and plate-type spinners from string arrays, starts OCR token setup and fetches the
 * vehicle-type list; when that list arrives it fills the type spinner and copies the car's stored
 * values into the form. Spinner choices write straight into uCarEntity, and a vehicle-license
 * photo read by the Baidu OCR SDK fills the text fields and is uploaded. Save, delete and photo
 * upload go through UpdateCarPresenter, attached in init and detached in onDestroy, and their JSON
 * replies are handled by the UpdateCarContract.View overrides at the end.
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
import com.jalnovan.library.mvp.contract.UpdateCarContract
import com.jalnovan.library.mvp.presenter.UpdateCarPresenter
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

import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JalnoVanUpdateCarActivity : CBaseActivity(), View.OnClickListener, UpdateCarContract.View {
    /**
     * Vehicle type currently chosen in the type spinner; null until the type list loads, which is
     * why the tips icon ignores clicks before then.
     */
    var carTypeEntity: CarTypeEntity? = null
    /**
     * Length choices from R.array.cc; length spinner position i maps to cdItems[i].
     */
    private var cdItems: Array<String>? = null
    /**
     * Plate-type choices from R.array.cplx, indexed the same way as the plate-type spinner.
     */
    private var cplxItems: Array<String>? = null
    private var editClsbm: EditText? = null
    private var editFdjh: EditText? = null
    private var editSYR: EditText? = null
    /**
     * Set true only by the OCR token callback; checkTokenStatus reads it before the license camera
     * is launched.
     */
    private var hasGotToken = false
    /**
     * Driver id parsed from stored user info; sent as userId on delete and save and used in the
     * photo upload path.
     */
    private var id: String? = null
    private var mBtnNext: Button? = null
    private var mCDSpinner: Spinner? = null
    private var mCLFLSpinner: Spinner? = null
    private var mCPLXSpinner: Spinner? = null
    private var mEditCph: EditText? = null
    private var mEditNFCid: EditText? = null
    private var mEditZz: EditText? = null
    private var mEditcllx: EditText? = null
    private var mEditpp: EditText? = null
    private var mImgBack: ImageView? = null
    private var mTextSB_XSZ: TextView? = null
    /**
     * Login token from SPreference; init returns early when it is empty, so the later !! uses rely
     * on init having got past that check.
     */
    private var token: String? = null
    private val mPresenter: UpdateCarPresenter by lazy { UpdateCarPresenter() }
    private var mCpmttDriverInfo = CpmttDriverInfo()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_update_car)
        init()
    }

    /**
     * Returns the OCR-ready flag and shows a long toast when it is still false, so callers only
     * need to return on false.
     */
    private fun checkTokenStatus(): Boolean {
        if (!hasGotToken) {
            Toast.makeText(applicationContext, "token还未成功获取", Toast.LENGTH_LONG).show()
        }
        return hasGotToken
    }

    /**
     * Scales dp by display density and adds 0.5 before truncation, which rounds to the nearest
     * pixel for positive input: 36dp at density 2.0 is 72.5, giving 72, and at 1.5 it is 54.5,
     * giving 54.
     */
    private fun dp2px(context: Context, dipValue: Float): Int {
        val r = context.resources
        return (dipValue * r.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Request codes matched in onActivityResult; the license-recognition button starts the camera
     * with REQUEST_CODE_VEHICLE_LICENSE.
     */
    private val REQUEST_CODE_CAMERA = 102
    private val REQUEST_CODE_VEHICLE_LICENSE = 120
    private val REQUEST_CODE_DRIVING_LICENSE = 121

    /**
     * 以license文件方式初始化
     */
    private fun initAccessToken() {
        // The token is requested asynchronously. Until onResult runs, hasGotToken stays false;
        // after an error it stays false for the activity's life, so license recognition keeps
        // showing the toast.
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                val token = accessToken.accessToken
                hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()

            }
        }, applicationContext)
    }

    internal val loadingDialogFragment: CLoadingDialogFragment = CLoadingDialogFragment.getInstance()

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView at the start of init.
        mPresenter.detachView()
    }

    private fun init() {
        // Attached before anything else in init; detached in onDestroy.
        mPresenter.attachView(this)
        // Requires the launching intent to carry a CpmttDriverCar under "entity", because casting
        // a missing extra to the non-null type throws. uCarEntity is a property initialized at
        // construction, so it exists here even though it is declared further down.
        uCarEntity = intent.getSerializableExtra("entity") as CpmttDriverCar
        token = SPreference.getInstance(this).token
        // With no token the re-login dialog is offered and init stops here, so views, spinners,
        // listeners and the type request are never set up.
        if (TextUtils.isEmpty(token)) {
            showMsgView( "Token为空，请重新登陆！")
            return
        }
        val userinfo = SPreference.getInstance(this).userinfo
        // userinfo!! throws when no user info was stored. An empty string or a JSON null leaves id
        // unset and shows the re-login dialog, but setup continues.
        if (userinfo!!.isNotEmpty()) {
            // Dates in the stored JSON are parsed with this pattern, the same one getUserInfo
            // uses.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val cpmttDriverInfo = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if (cpmttDriverInfo != null) {
                id = cpmttDriverInfo.id
                val jsonObject = JSONObject()
                jsonObject.put("userId", cpmttDriverInfo.id)
            } else {
                showMsgView( "用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView( "用户信息为空，请重新登陆！")
        }
        findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // The transition override follows finish so closing uses the slide-back animation;
                // delCarInfoById uses the same pair.
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)

            }
        })
        // Order matters: initViews must run before initDatas and initEvent dereference the views,
        // and initDatas fills cdItems and cplxItems, which setDatas reads later when the type list
        // arrives.
        initViews()
        initDatas()
        initAccessToken()
        initEvent()
        getCarTypeInfo()
    }

    /**
     * Type names shown in the type spinner, kept index-aligned with carTypes.
     */
    private var tabTitles = ArrayList<String>()
    /**
     * Loading dialog driven by the View callbacks showLoading, dismissLoading, showEmpty,
     * showError and tokenTimeOut.
     */
    val loadingView: CLoadingDialogFragment = CLoadingDialogFragment.getInstance()

    /**
     * Posts an empty JSON object with the token and, on code 200, fills the type spinner from
     * data.list. A 401 opens the re-login dialog, and an empty list or any other code shows a
     * toast. Any exception while handling the body is caught and its message toasted. The dialog
     * is dismissed first in both the success and the error consumer.
     */
    fun getCarTypeInfo() {
        var loadingView = CLoadingDialogFragment.getInstance()
        loadingView.showF(supportFragmentManager, "carTypeView")
        var json = JSONObject()
        var body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val service = RetrofitManager.getService()
        service.carTypes(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(io.reactivex.functions.Consumer { resout ->
                    loadingView.dismissAllowingStateLoss()
                    try {
                        var str = resout.string()
                        Log.e("carTypes", "carTypes==" + str)
                        val jsonObject_zc = JSONObject(str)
                        var code = jsonObject_zc.getInt("code")
                        if (code == 401) {
                            showMsgView("Token过期，请重新登陆！")
                            return@Consumer
                        }
                        val jsonObject_zcg = JSONObject(str)
                        var codez = jsonObject_zcg.getInt("code")
                        var msg = jsonObject_zcg.getString("msg")
                        if (codez == 200) {
                            val jsonObjectdata = jsonObject_zcg.getJSONObject("data")
                            var jsonArray = jsonObjectdata.getJSONArray("list")
                            if (jsonArray.length() > 0) {
                                setCarTypeDatas(jsonArray);
                            } else {
                                Toast.makeText(this@JalnoVanUpdateCarActivity, "车辆类型数据为空！", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(this@JalnoVanUpdateCarActivity, "车辆类型查询失败" + msg, Toast.LENGTH_SHORT).show()

                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@JalnoVanUpdateCarActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }

                }, io.reactivex.functions.Consumer { e ->
                    loadingView.dismissAllowingStateLoss()
                    Log.e("carTypes", "carTypes==" + e.message)
                    Toast.makeText(this@JalnoVanUpdateCarActivity, e.message.toString(), Toast.LENGTH_SHORT).show()

                })
    }
    /**
     * Vehicle types in server order; position i here is position i in the type spinner and in
     * tabTitles.
     */
    var carTypes = ArrayList<CarTypeEntity>()

    /**
     * Converts each list element to CarTypeEntity with Gson and appends it and its typeName to the
     * two parallel lists, then builds the spinner. Entries are appended and never cleared, so each
     * call adds to what is there; a null typeName throws at the !!.
     */
    fun setCarTypeDatas(array:JSONArray){
        var gson = Gson()
        for (index in 0..array.length() - 1) {
            val json = array.getJSONObject(index)
            val s = json.toString()
            val entity = gson.fromJson<CarTypeEntity>(s, CarTypeEntity::class.java)
            //加入列表中
            carTypes.add(entity)
            var  name = entity.typeName

            tabTitles.add(name!!)
        }
        initCarInfo()
    }

    /**
     * Reached only from setCarTypeDatas after a non-empty list was added, so carTypes has an
     * element at 0. It selects the first type, writes its id into uCarEntity.carTypeId, and then
     * setDatas copies the car's values into the form.
     */
    fun initCarInfo() {
        //车辆分类
        var avt = SpinnerAdapter(this, tabTitles)
        mCLFLSpinner?.setAdapter(avt)
        mCLFLSpinner?.setSelection(0, true)
        carTypeEntity = carTypes!!.get(0);
        uCarEntity.carTypeId = carTypeEntity?.id
        setDatas()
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
        // The header action is relabelled for deleting; its click handler is set in initEvent.
        findViewById<TextView>(R.id.tv_add).setText("删除")
    }

    /**
     * Sets defaults on uCarEntity before the form is filled. Length takes the first cc entry as
     * both code and name, and plate type takes the second cplx entry, with its code from
     * CarInfoUtils. The plate-type spinner is then selected at index 1 to match.
     */
    fun initDatas() {
        //车长信息初始化
        cdItems = resources.getStringArray(R.array.cc)
        uCarEntity.lengthName = cdItems!![0]
        uCarEntity.lengthCode = cdItems!![0]
        cplxItems = resources.getStringArray(R.array.cplx)
        var code = CarInfoUtils.getInstance().getLxIdByValue(cplxItems!![1])
        uCarEntity.plateTypeCode = code
        uCarEntity.plateTypeName = cplxItems!![1]
        //车长
        var mdap = SpinnerAdapter(this, cdItems?.toList())
        mdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCDSpinner!!.setAdapter(mdap)
        mCDSpinner!!.setDropDownVerticalOffset(dp2px(this, 36f)) // 纵向偏移

        //车牌类型
        var mcpadap = SpinnerAdapter(this, cplxItems?.toList())
        mcpadap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCPLXSpinner!!.setAdapter(mcpadap)
        mCPLXSpinner!!.setDropDownVerticalOffset(dp2px(this, 36f)) // 纵向偏移
        mCPLXSpinner!!.setSelection(1, true)

        //查看车辆类型提示信息
        findViewById<ImageView>(R.id.img_cartype_tips).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Nothing to show until a vehicle type has been loaded or chosen.
                if (carTypeEntity == null) {
                    return
                }
                CarTypeDialogFragment.getInstance(carTypeEntity!!).showF(supportFragmentManager, "carTipsReView")
            }
        })
    }

    /**
     * Formats only the calendar date, with a new SimpleDateFormat on each call using the default
     * locale and time zone.
     */
    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Car being edited; the spinners write into it directly, and setIntentDatas serializes it as
     * the save payload.
     */
    private var uCarEntity = CpmttDriverCar()
    private var type = -1
    fun initEvent() {
        findViewById<TextView>(R.id.tv_add).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
               // Delete asks for confirmation first. Only the positive button sends userId and the
               // car's id, and the reply is handled in delCarInfoById.
               var builder = alert("确定删除该车辆信息？", "提示") {
                    positiveButton(android.R.string.yes) {
                        var json = JSONObject()
                        json.put("userId", id)
                        json.put("carId", uCarEntity.id)
                        mPresenter.delCarInfoById(json, token!!)
                    }
                    negativeButton(android.R.string.no) {
                    }
                }
                builder.show()
            }
        })

        mBtnNext!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                setIntentDatas()
            }
        })

        mCDSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, l: Long) {
                // Positions index cdItems because the length adapter was built from the same
                // array; one string serves as both code and name.
                uCarEntity.lengthCode = cdItems!![position]
                uCarEntity.lengthName = cdItems!![position]

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })
        //车牌类型
        mCPLXSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, l: Long) {
                // The plate code comes from CarInfoUtils for the chosen name, so code and name
                // change together.
                val lxIdByValue = CarInfoUtils.getInstance().getLxIdByValue(cplxItems!![position])
                uCarEntity.plateTypeCode = lxIdByValue
                uCarEntity.plateTypeName = cplxItems!![position]

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })

        mCLFLSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, l: Long) {
                //车辆类型
                carTypeEntity = carTypes!!.get(position)
                uCarEntity.carTypeId = carTypeEntity?.id

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })
        mTextSB_XSZ!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Recognition needs the OCR token; without it, the toast from checkTokenStatus is
                // shown and nothing starts.
                if (!checkTokenStatus()) {
                    return
                }
                val intent = Intent(this@JalnoVanUpdateCarActivity, CameraActivity::class.java)
                // The camera writes to FileUtil's save file; onActivityResult reads the same path
                // for recognition and upload.
                intent.putExtra("outputFilePath",
                        FileUtil.getSaveFile(application).absolutePath)
                intent.putExtra("contentType", "general")
                startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
            }

        })
    }
    /**
     * Copies each non-empty value of uCarEntity into its field and leaves the field unchanged
     * otherwise. Length and plate type are matched to spinner positions by exact string, falling
     * back to 0. The car type is found by id in carTypes, also falling back to 0.
     */
    private fun setDatas() {

        var owner = uCarEntity.owner
        if (!TextUtils.isEmpty(owner)) {
            editSYR!!.setText(owner)
        }
        var plateNo = uCarEntity.plateNo
        if (!TextUtils.isEmpty(plateNo)) {
            mEditCph!!.setText(plateNo)
        }
        var vINNo = uCarEntity.VINNo
        if (!TextUtils.isEmpty(vINNo)) {
            editClsbm!!.setText(vINNo)
        }
        var carEngineNo = uCarEntity.carEngineNo
        if (!TextUtils.isEmpty(carEngineNo)) {
            editFdjh!!.setText(carEngineNo)
        }

        var carLoad = uCarEntity.carLoad
        if (!TextUtils.isEmpty(carLoad)) {
            mEditZz!!.setText(carLoad)
        }
        var vtype = uCarEntity.type
        if (!TextUtils.isEmpty(vtype)) {
            mEditcllx!!.setText(vtype)
        }
        //车长
        var lengthName = uCarEntity.lengthName
        if (!lengthName.isNullOrEmpty()) {
            var pos = getlicenseCDPos(lengthName!!)

            mCDSpinner!!.setSelection(pos)
        } else {
            // Keeps lengthName non-empty, so the save check on it passes.
            uCarEntity.lengthName = cdItems!![0];
        }
        //车牌类型
        var plateTypeName = uCarEntity.plateTypeName
        if (!plateTypeName.isNullOrEmpty()) {
            var pos = getlicenseCPLXPos(plateTypeName!!)
            mCPLXSpinner!!.setSelection(pos)
        }
        //车辆分类
        var carTypeId = uCarEntity.carTypeId
        if (!TextUtils.isEmpty(carTypeId)) {
            var pos = 0
            // Linear search by id; the first match wins.
            for (index in 0..carTypes!!.size - 1) {
                var o = carTypes!!.get(index)
                if (o.id == carTypeId) {
                    pos = index;
                    break
                }
            }
            mCLFLSpinner!!.setSelection(pos, true)
        }
        var vehicleBrand = uCarEntity.vehicleBrand
        if (!TextUtils.isEmpty(vehicleBrand)) {
            mEditpp!!.setText(vehicleBrand)
        }


    }


    /**
     * Returns the index of the first entry equal to name, or 0 when none matches, so an unknown
     * name selects the first plate type. With entries [a, b, c] and name b, it returns 1.
     */
    private fun getlicenseCPLXPos(name: String): Int {
        cplxItems!!.forEachIndexed { i, s ->
            if (s == name) {
                return i
            }
        }
        return 0
    }

    /**
     * The same lookup over cdItems for the length spinner, also returning 0 when nothing matches.
     */
    private fun getlicenseCDPos(name: String): Int {
        cdItems!!.forEachIndexed { i, s ->
            if (s == name) {
                return i
            }
        }
        return 0
    }

    /**
     * Required by View.OnClickListener but unused; each view gets its own listener in init and
     * initEvent.
     */
    override fun onClick(v: View?) {

    }

    /**
     * Only a successful vehicle-license result does any work. It runs recognition on the saved
     * photo and, when the result is non-empty, uploads the photo and fills the fields.
     */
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
            var filepath = FileUtil.getSaveFile(applicationContext).absolutePath;
            // The listener receives the recognition output as a JSON string.
            RecognizeService.recVehicleLicense(this,
                    FileUtil.getSaveFile(applicationContext).absolutePath,
                    object : RecognizeService.ServiceListener {

                        override fun onResult(result: String) {
                           //行驶证识别成功，自动上传照片
                            Log.e("recVehicleLicense", "===" + result);

                            if (!TextUtils.isEmpty(result)) {
                                // The upload starts before parsing, so the photo is sent even if
                                // parsing then fails.
                                upLoadImg(filepath)
                                try {
                                    // Expected shape: words_result holds one object per recognized
                                    // field, each with a words string. Each field is read only if
                                    // its key is present, and an empty words value leaves the form
                                    // field as it was.
                                    val jsonObject = JSONObject(result)
                                    val words_result = jsonObject.getString("words_result")
                                    val json = JSONObject(words_result)

                                    if (json.has("号牌号码")) {
                                        val json1 = JSONObject(json.getString("号牌号码"))
                                        val s1 = json1.getString("words")
                                        if (TextUtils.isEmpty(s1)==false) {
                                            mEditCph!!.setText(s1)
                                        }
                                    }

                                    if (json.has("品牌型号")) {
                                        val json1 = JSONObject(json.getString("品牌型号"))
                                        val s1 = json1.getString("words")
                                        if (TextUtils.isEmpty(s1)==false) {
                                            mEditpp!!.setText(s1)
                                        }
                                    }
                                    if (json.has("车辆类型")) {
                                        val json1 = JSONObject(json.getString("车辆类型"))
                                        val s1 = json1.getString("words")
                                        if (TextUtils.isEmpty(s1)==false) {
                                            mEditcllx!!.setText(s1)
                                        }
                                    }
                                    if (json.has("车辆识别代号")) {
                                        val json1 = JSONObject(json.getString("车辆识别代号"))
                                        val s1 = json1.getString("words")
                                        if (TextUtils.isEmpty(s1)==false) {
                                            editClsbm!!.setText(s1)
                                        }
                                    }
                                    // When the engine number read has 17 characters and a non-empty
                                    // identification code does not, the two were likely read into
                                    // each other's fields, so they are swapped. For example, a
                                    // 17-character engine value with an 8-character code puts the
                                    // 17 characters into editClsbm and the 8 into editFdjh.
                                    // Otherwise only the engine field is filled. The save check at
                                    // the end requires the identification code to be exactly 17
                                    // characters.
                                    if (json.has("发动机号码")) {
                                        //发动机号为17位而识别代号不是时，两者互换
                                        val s_verhid = if (json.has("车辆识别代号")) JSONObject(json.getString("车辆识别代号")).getString("words") else ""

                                        var fdj_json = JSONObject(json.getString("发动机号码"))
                                        val s_fdj = fdj_json.getString("words")
                                        if (TextUtils.isEmpty(s_fdj)==false) {
                                           if(TextUtils.isEmpty(s_verhid)==false&&s_fdj.length==17&&s_verhid.length!=17)
                                           {
                                               editClsbm!!.setText(s_fdj)
                                               editFdjh!!.setText(s_verhid)
                                           }else
                                           {
                                               editFdjh!!.setText(s_fdj)
                                           }
                                        }
                                    }
                                    if (json.has("所有人")) {
                                        val json1 = JSONObject(json.getString("所有人"))
                                        val s1 = json1.getString("words")
                                        if (TextUtils.isEmpty(s1)==false) {
                                            editSYR!!.setText(s1)
                                        }
                                    }
                                } catch (e: JSONException) {
                                    // A JSONException stops filling at that field, and fields
                                    // already set stay filled. The failure is only logged; no
                                    // message reaches the user.
                                    e.printStackTrace()
                                }
                            }
                        }
                    })

        } else if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == Activity.RESULT_OK) {
        }
    }

    /**
     * Sends the photo as base64 to the presenter with a storage path built from the driver id; id
     * 42 gives app/driver/42. An empty path returns silently, and an empty encoding shows a toast.
     */
    fun upLoadImg(path: String) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        var base = PhotoUtils.getBase64(File(path))
        // Every plus sign becomes a hyphen, so ab+c+ becomes ab-c-.
        base = base.replace("+", "-")
        if (TextUtils.isEmpty(base)) {
            Toast.makeText(this, "照片为空，请重新选择！", Toast.LENGTH_SHORT).show()
            return
        }
        var json = JSONObject()
        json.put("path", "app/driver/" + id)
        json.put("base64", base)
        mPresenter.upLoadUserImg(json, token!!)
    }

    fun checkPlateNumberFormat(content: String): Boolean {
        val expression =
               "([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]{1}" +

                        "(([A-HJ-Z]{1}[A-HJ-NP-Z0-9]{5})|([A-HJ-Z]{1}(([DF]{1}[A-HJ-NP-Z0-9]{1}[0-9]{4})|([0-9]{5}[DF]{1})))" +

                        "|([A-HJ-Z]{1}[A-D0-9]{1}[0-9]{3}警)))" +

                        "|([0-9]{6}使)|((([沪粤川云桂鄂陕蒙藏黑辽渝]{1}A)|鲁B|闽D|蒙E|蒙H)" +

                        "[0-9]{4}领)|(WJ[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼·•]{1}[0-9]{4}[TDSHBXJ0-9]{1})|([VKHBSLJNGCE]{1}[A-DJ-PR-TVY]{1}[0-9]{5})"

        val patt = Pattern.compile(expression)

        val matcher = patt.matcher(content)
        return matcher.matches()

    }
    /**
     * Yes clears the stored token, user id and user info, routes to /app/login through ARouter and
     * closes this screen. No only dismisses the dialog and leaves the activity running.
     */
    private fun showMsgView(msg: String) {
        var builder = alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@JalnoVanUpdateCarActivity).token = null
                SPreference.getInstance(this@JalnoVanUpdateCarActivity).userId = null
                SPreference.getInstance(this@JalnoVanUpdateCarActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {
            }
        }
        builder.show()
    }

    /**
     * 获取用户基本信息
     * @param data String
     */
    override fun getUserInfo(data: String) {
        // On code 200, parses data into CpmttDriverInfo and keeps it only when Gson returns
        // non-null. Other codes toast msg, and JSON errors are only logged.
        try {
            val jsonObject_zcg = JSONObject(data)
            var code = jsonObject_zcg.getInt("code")
            var msg = jsonObject_zcg.getString("msg")
            if (code == 200) {
                val jsonObjectdata = jsonObject_zcg.getJSONObject("data")
                var gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                var parsedClasses = gson.fromJson(jsonObjectdata.toString(), CpmttDriverInfo::class.java);
                var s = jsonObjectdata.toString()
                if (s.isNotEmpty()) {
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                    val parsedOnes = gson.fromJson(jsonObjectdata.toString(), CpmttDriverInfo::class.java)
                    if (parsedOnes != null) {
                        mCpmttDriverInfo = parsedOnes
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
     * 上传照片
     * @param data String
     */
    override fun upLoadUserImg(data: String) {
        // Stores data.requestPath in uCarEntity.linceseUpImg only when code is 200 and the path is
        // non-empty, so it goes into the next save payload; otherwise the previous value stays.
        var requestPath: String? = null
        var jsonObject_zcg = JSONObject(data)
        var code = jsonObject_zcg.getInt("code")
        if (code == 200) {
            val jsonObjectdata = jsonObject_zcg.getJSONObject("data")
            requestPath = jsonObjectdata.getString("requestPath")
        }
        if (requestPath.isNullOrEmpty()) {
            return;
        }
            uCarEntity!!.linceseUpImg = requestPath
    }

    override fun saveDriverInfo(data: String) {

    }

    /**
     * On code 200, opens the bank-card screen without finishing this one, so back returns here.
     * Any other code shows a generic failure toast, and msg is not shown.
     */
    override fun saveDriverCarInfo(data: String) {
        val jsonObject = JSONObject(data)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("msg")
        if (code == 200) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
            //跳转银行卡认证
            startActivity(Intent(this@JalnoVanUpdateCarActivity, JalnoVanRZBankCardActivity::class.java))
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)

        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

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
     * Dismisses the loading dialog before offering the re-login dialog.
     */
    override fun tokenTimeOut() {
        loadingView.dismissAllowingStateLoss()
        showMsgView("token过期，请重新登陆")
    }

    /**
     * On code 200, closes the screen with the slide-back animation the back button uses; other
     * codes show a generic failure toast.
     */
    override fun delCarInfoById(data: String) {
        val jsonObject = JSONObject(data)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("msg")
        if (code == 200) {
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)

        } else {
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast. Text fields
     * are trimmed of leading and trailing characters up to space. The plate must also pass
     * checkPlateNumberFormat, and the identification code must be exactly 17 characters. Length,
     * plate type and type are checked on uCarEntity rather than on views.
     */
    fun setIntentDatas(){
        val cph = mEditCph!!.text.toString().trim { it <= ' ' }
        val zz = mEditZz!!.text.toString().trim { it <= ' ' }
        val clsbm = editClsbm!!.text.toString().trim { it <= ' ' }//车辆识别代码
        val fdjh = editFdjh!!.text.toString().trim { it <= ' ' }
        val syr = editSYR!!.text.toString().trim { it <= ' ' }
        val nfcid = mEditNFCid!!.text.toString().trim { it <= ' ' }
        val pp = mEditpp!!.text.toString().trim { it <= ' ' }
        val cxhh = mEditcllx!!.text.toString()
        if (TextUtils.isEmpty(cph)) {
            Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show()
            return
        } else {
            if (!checkPlateNumberFormat(cph)) {
                Toast.makeText(this, "请输入正确车牌号", Toast.LENGTH_SHORT).show()
                return
            }
        }

        if (TextUtils.isEmpty(zz)) {
            Toast.makeText(this, "车辆载重不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(syr)) {
            Toast.makeText(this, "所有人不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(clsbm)) {
            Toast.makeText(this, "车辆识别码不能为空！", Toast.LENGTH_SHORT).show()
            return
        } else {
            if (clsbm.length != 17) {
                Toast.makeText(this, "请输入正确的17位车辆识别码！", Toast.LENGTH_SHORT).show()
                return
            }
        }
        if (TextUtils.isEmpty(fdjh)) {
            Toast.makeText(this, "请输入发动机号！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(pp)) {
            Toast.makeText(this, "车辆品牌不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(cxhh)) {
            Toast.makeText(this, "车型不能为空！", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(uCarEntity!!.lengthName)) {
            Toast.makeText(this, "车长不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(uCarEntity!!.plateTypeName)) {
            Toast.makeText(this, "车牌类型不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(uCarEntity!!.type)) {
            Toast.makeText(this, "车辆分类不能为空！", Toast.LENGTH_SHORT).show()
            return
        }

        // The payload nests uCarEntity under carInfo beside userId. It is serialized by Gson and
        // re-parsed into a JSONObject, so it is sent as an object rather than a string.
        val gson = Gson()
        val jsonStr = gson.toJson(uCarEntity)
        val carJson = JSONObject(jsonStr)
        val jsonObject = JSONObject()
        jsonObject.put("userId", id)
        jsonObject.put("carInfo", carJson)
        mPresenter.saveDriverCarInfo(jsonObject, token!!)

    }

}
