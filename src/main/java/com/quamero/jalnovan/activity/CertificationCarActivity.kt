/*
 * Runs a vehicle registration form in which the user photographs a driving licence, OCR fills the
 * vehicle record, each document photo is uploaded, and the whole form is validated and submitted
 * after a plate confirmation dialog. All form state lives in the activity-scoped CarViewModel:
 * mCarInfo for the main vehicle, mTrailerInfo for the trailer, the trailer map, selectImgType for
 * the pending upload slot, selectCarLen for the chosen length, and the OCR token flag. Requests go
 * through the view model, and their results come back on LiveData observers registered in
 * initEvent; those observers refill the views through setLocalCarInfo, setTransCardInfo,
 * setUsccInfo and saveImgPath. init() must run after setContentView and builds the pickers before
 * any click handler can show them. An upload response is routed by whatever selectImgType holds
 * when it arrives, so uploads are expected to run one at a time.
 */
package com.quamero.jalnovan.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.quamero.jalnovan.MainActivity
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.model.BusinessLicenseResult
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.TransportLicenseResult
import com.quamero.jalnovan.ui.car.CarViewModel
import com.quamero.jalnovan.utils.CarInfoUtils
import com.quamero.jalnovan.utils.DateUtils
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.PhotoSelectDialog
import com.quamero.jalnovan.view.RoundImageView
import com.quamero.jalnovan.view.TipsView
import com.quamero.jalnovan.view.TitleMenuLayout
import java.io.File
import java.util.Date
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/*车辆认证界面*/
@SuppressLint("SetTextI18n")
class CertificationCarActivity : BaseActivity(), View.OnClickListener {

    /**
     * These seven pickers are built only in initTimePicker. onClick calls show() on them, so a
     * click before init() has run would throw UninitializedPropertyAccessException. Each picker
     * writes into exactly one TextView that doSave later reads back.
     */
    private lateinit var dlyszEndTime: TimePickerView
    private lateinit var dlyszStartTime: TimePickerView
    private lateinit var gczEndTime: TimePickerView
    private lateinit var tarlierDlyszEndTime: TimePickerView
    private lateinit var tarlierDlyszStartTime: TimePickerView
    private lateinit var tarlierDlyszVehicleTime: TimePickerView
    private lateinit var xszEndTime: TimePickerView


    /**
     * Opens this screen from any activity. The slide animation is applied through the caller,
     * right after startActivity, so that it affects this launch.
     */
    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<CertificationCarActivity>()
            // 设置activity的进出场动画
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    /**
     * Log tag taken from the runtime class's simple name. It is shared by Log and LogUtil calls,
     * some of which append a suffix such as "carSearch".
     */
    private val TAG = this::class.java.simpleName

    /**
     * The two camera request codes tell onActivityResult which OCR to run on the saved file: 120
     * for the main driving licence and 121 for the trailer licence. 100 marks ImagePicker
     * selections, and 101 is matched by the preview-return branch.
     */
    private val REQUEST_CODE_VEHICLE_LICENSE = 120
    private val REQUEST_CODE_GCVEHICLE_LICENSE = 121
    private val REQUEST_CODE_SELECT = 100
    private val REQUEST_CODE_PREVIEW = 101 //预览

    /**
     * The loading overlay is created on first use. It is shown before each request and dismissed
     * by the matching LiveData observer, so showing and dismissing are paired across two methods.
     */
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    /**
     * The view model is scoped to this activity, so the form state in it outlives configuration
     * changes. Every method here reads or writes the same mCarInfo, mTrailerInfo, trailer map,
     * selectImgType and selectCarLen.
     */
    private val carViewModel by lazy { ViewModelProviders.of(this).get(CarViewModel::class.java) }

    /**
     * Guards every OCR camera launch. It returns the flag that initAccessToken sets asynchronously
     * and shows a toast while the flag is still false, so a tap before the token arrives does
     * nothing except warn the user.
     */
    private fun checkTokenStatus(): Boolean {
        if (!carViewModel.hasGotToken) {
            showToast("自动识别token还未成功获取")
        }
        return carViewModel.hasGotToken
    }

    /**
     * Runs after a successful driving-licence OCR. It asks the server for company data keyed by
     * plate, owner and plate type. Both values come from mCarInfo, not from the edit fields. The
     * reply is handled by the companyBusinessLiveData observer, which fills the transport licence
     * and credit code fields.
     */
    private fun doCheckInfo() {
        val licenseplateno = carViewModel.mCarInfo.licenseplateno
        if (licenseplateno.isNullOrEmpty()) {
            showToast("请输入车牌号！")
            return
        }
        val ownerP = carViewModel.mCarInfo.ownerP
        if (ownerP.isNullOrEmpty()) {
            showToast("请输入车辆所有人！")
            return
        }
        // String templates turn a null cplx into the text "null". The plate is upper-cased, so
        // "ab12345" is sent as "AB12345".
        val header = mapOf(Pair("Authorization", "bearer ${carViewModel.token}"))
        val body = mapOf(
            Pair("vehiclePlate", "${licenseplateno.toUpperCase()}"),
            Pair("entName", "$ownerP"),
            Pair("vehicleColor", "${carViewModel.mCarInfo.cplx}"),
        )
        loadingView.show()
        carViewModel.getCompanyBusiness(
            RequestEntity(
                headers = header,
                map = body
            )
        )
    }

    /**
     * Collects values from mCarInfo and from the form views and checks them in a fixed order,
     * stopping at the first failure with a single toast. For vehicles longer than 4.2 it also
     * fills the trailer map and requires the transport documents. Submission goes through
     * showCphTips, so nothing is sent until the user confirms the plate.
     */
    private fun doSave() {
        val mCarInfo = carViewModel.mCarInfo
        //车辆分类（以 Q 开头的为牵引车）
        val clfl = mCarInfo.clfl
        //车牌类型
        val cplx = mCarInfo.cplx
        //车辆长度
        val carLen = mCarInfo.carLen ?: ""
        //所有人
        val ownerP = mCarInfo.ownerP ?: ""
        //轴数
        val axesNum = mCarInfo.axesNum
        //车牌号码（提交时使用输入框中的车牌号）
        val licenseplateno = mCarInfo.licenseplateno
        //车辆识别码
        val vehicleidentitycode = mCarInfo.vehicleidentitycode ?: ""
        //发动机号码
        val enginenumber = mCarInfo.enginenumber ?: ""
        //品牌
        val brand = mCarInfo.brand ?: ""
        //车辆类型
        val standardvehicletype = mCarInfo.standardvehicletype ?: ""
        //发证机关
        val vehiclelicenseissueorg = mCarInfo.vehiclelicenseissueorg ?: ""
        //初次登记注册时间
        val vehiclelicenseregistertime = mCarInfo.vehiclelicenseregistertime ?: ""
        //行驶证发证日期
        val vehiclelicenseissuetime = mCarInfo.vehiclelicenseissuetime ?: ""
        //手机号码
        val drivermobile = findViewById<EditText>(R.id.editTel).text.toString()
        //载重
        val loadP = findViewById<EditText>(R.id.editZz).text.toString()

        //道路运输证
        val transportlicenseno = findViewById<EditText>(R.id.editDlysz).text.toString()
        //道路运输证开始时间
        var transportlicensestarttime =
            findViewById<TextView>(R.id.tv_dlysz_start).text.toString()
        // The pickers start with the text 请选择. That text is treated as "not chosen" and turned
        // into an empty string, so the later checks and the submitted map see "".
        transportlicensestarttime =
            if ("请选择" == transportlicensestarttime) "" else transportlicensestarttime
        //道路运输证结束时间
        var transportlicenseendtime = findViewById<TextView>(R.id.tv_dlysz_end).getText().toString()
        transportlicenseendtime =
            if ("请选择" == transportlicenseendtime) "" else transportlicenseendtime
        //机动车登记证号
        val vehicleregistrationcertificateno = findViewById<EditText>(R.id.editJdcdjh).getText().toString()
        //道路运输经营许可证号
        val transportbusinesslicenceno = findViewById<EditText>(R.id.editJyxkz).getText().toString()

        //公司法人统一社会信用代码
        val carowneruscc = findViewById<EditText>(R.id.editShxydm).getText().toString()

        //行驶证
        val xszUrl = mCarInfo.xszUrl ?: ""
        //行驶证副页正面照片
        val xszzyurl = mCarInfo.xszzyurl ?: ""
        //行驶证副页反面照片
        val xszfyurl = mCarInfo.xszfyurl ?: ""

        //挂车证主页照片
        val trailerlicensehomeurl = mCarInfo.trailerlicensehomeurl ?: ""
        //挂车证副页正照片
        val trailerlicensesubpositiveurl = mCarInfo.trailerlicensesubpositiveurl ?: ""
        //挂车证副页反照片
        val trailerlicensesubnegativeurl = mCarInfo.trailerlicensesubnegativeurl ?: ""
        //道路运输许可证图片
        val transportationcerturl = mCarInfo.transportationcerturl ?: ""
        //道路运输经营许可证图片
        val transportBusinessLicenceUrl = mCarInfo.transportbusinesslicenceurl ?: ""

        // The plate that is submitted comes from editLicenseNo, trimmed, not from
        // mCarInfo.licenseplateno, so a user correction in that field is what gets saved. A value
        // made only of spaces trims to "" and is rejected.
        val mLicenseplateno = findViewById<EditText>(R.id.editLicenseNo).text.toString().trim()
        if (mLicenseplateno.isNullOrEmpty()) {
            "车牌号为空".showToast()
            return
        }

        //行驶证有效期
        var vehicleLicenseEndTime =
            findViewById<TextView>(R.id.tv_vehicle_license_end_time).text.toString()
        vehicleLicenseEndTime =
            if ("请选择" == vehicleLicenseEndTime) "" else vehicleLicenseEndTime

        // Validation order: category, plate type, length, axle count, phone, load, then the three
        // driving-licence photos. Only the first missing item is reported, so a form missing both
        // category and phone shows only the category toast.
        if (clfl.isNullOrEmpty()) {
            "请选择车辆分类！".showToast()
            return
        }

        if (cplx.isNullOrEmpty()) {
            "请选择车牌类型！".showToast()
            return
        }

        if (carLen.isEmpty()) {
            "请选择车辆长度！".showToast()
            return
        }
        if (axesNum == null) {
            "请选择车辆轴数！".showToast()
            return
        }


        if (drivermobile.isEmpty()) {
            "手机号不能为空！".showToast()
            return
        }
        // Only the length is checked. Any 11-character text passes this step, while 10 or 12
        // characters are rejected.
        if (drivermobile.length != 11) {
            "请输入正确的手机号！".showToast()
            return
        }

        if (loadP.isEmpty()) {
            "载重不能为空！".showToast()
            return
        }


        if (xszUrl.isEmpty()) {
            "请上传行驶证！".showToast()
            return
        }

        if (xszzyurl.isEmpty()) {
            "请上传行驶证副页正！".showToast()
            return
        }

        if (xszfyurl.isEmpty()) {
            "请上传行驶证副页反！".showToast()
            return
        }

        Log.d(TAG, "CarLen=" + carViewModel.selectCarLen)

        // selectCarLen comes from the chosen length text with its last character dropped, for
        // example "9.6米" gives 9.6. Exactly 4.2 skips this block and 4.3 enters it. setInvitData
        // shows the trailer sections only from 4.5 upward, so 4.3 enters these checks while those
        // sections stay collapsed.
        if (carViewModel.selectCarLen > 4.2) {
            // clfl has already passed the empty check above. A category starting with Q must match
            // an OCR vehicle type ending in 牵引车, and the reverse; either mismatch stops the save
            // with its own message.
            if (clfl!!.startsWith("Q") && !standardvehicletype.endsWith("牵引车")) {
                "行驶证车辆类型识别错误,错误结果为：$standardvehicletype".showToast()
                return
            }
            if (!clfl.startsWith("Q") && standardvehicletype.endsWith("牵引车")) {
                "车辆分类选择错误,请选择牵引车类型".showToast()
                return
            }
            // Only a confirmed tractor needs the three trailer photos. The checkbox switches the
            // wording between temporary oversize plate documents and trailer registration pages,
            // but the same three URL fields are checked in both modes.
            if (clfl.startsWith("Q") && standardvehicletype.endsWith("牵引车")) {
                if (trailerlicensehomeurl.isEmpty()) {
                    (if (findViewById<CheckBox>(R.id.checkBox).isChecked()) "请上传超限临时号牌！" else "请上传挂车证主页！").showToast()
                    return
                }
                if (trailerlicensesubpositiveurl.isEmpty()) {
                    (if (findViewById<CheckBox>(R.id.checkBox).isChecked()) "请上传超限临时号牌背面！" else "请上传挂车证副页正！").showToast()
                    return
                }
                if (trailerlicensesubnegativeurl.isEmpty()) {
                    (if (findViewById<CheckBox>(R.id.checkBox).isChecked()) "请上传超限运输车辆通行证！" else "请上传挂车证副页反面！").showToast()
                    return
                }
                val trailerNo = findViewById<EditText>(R.id.editTrailerNo).text.toString()
                if (trailerNo.isEmpty()) {
                    "请输入挂车车牌号".showToast()
                    return
                }
                var trailerVehicleLicenseEndTime =
                    findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).text.toString()
                trailerVehicleLicenseEndTime =
                    if ("请选择" == trailerVehicleLicenseEndTime) "" else trailerVehicleLicenseEndTime

                val trailerTransportLicenseUrl: String? =
                    carViewModel.mCarInfo.trailerTransportLicenseUrl

                // The three trailer transport dates go through the same placeholder-to-empty
                // conversion. Each one is added to the trailer map further down only when it is
                // not empty.
                val trailerTransportLicenseVehicleTime =
                    findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).text.toString()
                        .let { if ("请选择" == it) "" else it }
                val trailerTransportLicenseStartTime =
                    findViewById<TextView>(R.id.tv_tarlier_dlysz_start).text.toString()
                        .let { if ("请选择" == it) "" else it }
                var trailerTransportLicenseEndTime =
                    findViewById<TextView>(R.id.tv_tarlier_dlysz_end).text.toString()
                trailerTransportLicenseEndTime =
                    if ("请选择" == trailerTransportLicenseEndTime) "" else trailerTransportLicenseEndTime
                // In regular trailer mode, these fields are copied from mTrailerInfo, which the
                // trailer-licence OCR fills. In oversize mode they stay "" and only the plate is
                // checked, and that plate must end with 超.
                var trailerstandardvehicletype = ""
                var trailervehicleidentitycode = ""
                var trailerownerP = ""
                var trailerbrand = ""
                var trailervehiclelicenseregistertime = ""
                var trailervehiclelicenseissuetime = ""
                if (!findViewById<CheckBox>(R.id.checkBox).isChecked()) {
                    trailerstandardvehicletype =
                        carViewModel.mTrailerInfo.standardvehicletype ?: ""
                    trailervehicleidentitycode =
                        carViewModel.mTrailerInfo.vehicleidentitycode ?: ""
                    trailerownerP = carViewModel.mTrailerInfo.ownerP ?: ""
                    trailerbrand = carViewModel.mTrailerInfo.brand ?: ""
                    trailervehiclelicenseregistertime =
                        carViewModel.mTrailerInfo.vehiclelicenseregistertime ?: ""
                    trailervehiclelicenseissuetime =
                        carViewModel.mTrailerInfo.vehiclelicenseissuetime ?: ""
                    Log.d(TAG, "standardvehicletype=$standardvehicletype")
                } else {
                    if (!trailerNo.endsWith("超")) {
                        "超限挂车车牌号错误".showToast()
                        return
                    }
                }
                // The trailer map lives in the view model and is filled again on each save
                // attempt. The optional keys below are only ever put, never removed, so a value
                // added in an earlier attempt stays in the map when that field is later cleared.
                carViewModel.trailer.put("trailerno", trailerNo)
                carViewModel.trailer.put("standardvehicletype", trailerstandardvehicletype)
                carViewModel.trailer.put("vehicleidentitycode", trailervehicleidentitycode)
                carViewModel.trailer.put("ownerP", trailerownerP)
                carViewModel.trailer.put("usageP", "货运")
                carViewModel.trailer.put("brand", trailerbrand)
                carViewModel.trailer.put(
                    "vehiclelicenseregistertime",
                    trailervehiclelicenseregistertime
                )
                carViewModel.trailer.put(
                    "vehiclelicenseissuetime",
                    trailervehiclelicenseissuetime
                )
                // The trailer entry is tagged with cartype "2". The main vehicle map below uses
                // "1".
                carViewModel.trailer.put("cartype", "2")
                if (!trailerVehicleLicenseEndTime.isEmpty()) {
                    carViewModel.trailer.put("trailerVehicleLicenseEndTime", trailerVehicleLicenseEndTime)
                }
                if (!trailerTransportLicenseUrl.isNullOrEmpty()) {
                    carViewModel.trailer.put("trailerTransportLicenseUrl", trailerTransportLicenseUrl)
                }
                if (!trailerTransportLicenseVehicleTime.isEmpty()) {
                    carViewModel.trailer.put("trailerTransportLicenseVehicleTime", trailerTransportLicenseVehicleTime)
                }
                if (!trailerTransportLicenseStartTime.isEmpty()) {
                    carViewModel.trailer.put("trailerTransportLicenseStartTime", trailerTransportLicenseStartTime)
                }
                if (!trailerTransportLicenseEndTime.isEmpty()) {
                    carViewModel.trailer.put("trailerTransportLicenseEndTime", trailerTransportLicenseEndTime)
                }
                Log.d(TAG, "carViewModel.trailer=" + carViewModel.trailer)
            }

            // These transport document checks apply to every vehicle over 4.2, not only tractors.
            // The order is certificate photo, certificate number, start date, end date, business
            // licence number, then credit code.
            if (transportationcerturl.isEmpty()) {
                "请上传道路运输证照片".showToast()
                return
            }

            if (transportlicenseno.isEmpty()) {
                "道路运输证不能为空!".showToast()
                return
            } else if (transportlicensestarttime.isEmpty()) {
                "道路运输证开始时间不能为空!".showToast()
                return
            } else if (transportlicensestarttime == carViewModel.DEFAULE_SELECT_NAME) {
                "请选择道路运输证开始时间!".showToast()
                return
            } else if (transportlicenseendtime.isEmpty()) {
                "道路运输证结束时间不能为空!".showToast()
                return
            } else if (transportlicenseendtime == carViewModel.DEFAULE_SELECT_NAME) {
                "请选择道路运输证结束时间!".showToast()
                return
            } else if (transportbusinesslicenceno.isEmpty()) {
                "企业道路运输经营许可证号不能为空!".showToast()
                return
            } else if (carowneruscc.isEmpty()) {
                "企业社会信用代码不能为空!".showToast()
                return
            }

        }

        // All nullable sources above were defaulted with ?: "", and clfl and cplx passed the empty
        // checks, so each !! here sees a value. The trailer map is serialised to JSON by Gson for
        // every save, including short vehicles, in which case it holds whatever an earlier tractor
        // attempt left there, or nothing.
        val map = mutableMapOf<String, String>(
            "clfl" to clfl!!,
            "cplx" to cplx!!,
            "carLen" to carLen!!,
            "ownerP" to ownerP!!,
            "licenseplateno" to mLicenseplateno,
            "vehicleidentitycode" to vehicleidentitycode!!,
            "enginenumber" to enginenumber!!,
            "brand" to brand!!,
            "standardvehicletype" to standardvehicletype!!,
            "vehiclelicenseissueorg" to vehiclelicenseissueorg!!,
            "vehiclelicenseregistertime" to vehiclelicenseregistertime!!,
            "vehiclelicenseissuetime" to vehiclelicenseissuetime!!,
            "drivermobile" to drivermobile!!,
            "loadP" to loadP!!,
            "transportlicenseno" to transportlicenseno!!,
            "transportlicensestarttime" to transportlicensestarttime!!,
            "transportlicenseendtime" to transportlicenseendtime!!,
            "vehicleregistrationcertificateno" to vehicleregistrationcertificateno!!,
            "transportbusinesslicenceno" to transportbusinesslicenceno!!,
            "carowneruscc" to carowneruscc!!,
            "xszUrl" to xszUrl!!,
            "xszzyurl" to xszzyurl!!,
            "xszfyurl" to xszfyurl!!,
            "trailerlicensehomeurl" to trailerlicensehomeurl!!,
            "trailerlicensesubpositiveurl" to trailerlicensesubpositiveurl!!,
            "trailerlicensesubnegativeurl" to trailerlicensesubnegativeurl!!,
            "transportationcerturl" to transportationcerturl!!,
            "transportbusinesslicenceurl" to transportBusinessLicenceUrl!!,
            "cartype" to "1",
            "usageP" to "货运",
            "axesNum" to axesNum.toString(),
            "vehicleLicenseEndTime" to vehicleLicenseEndTime!!,
            "trailer" to Gson().toJson(carViewModel.trailer)
        )
        if (!vehicleLicenseEndTime.isEmpty()) {
            map.put("vehicleLicenseEndTime", vehicleLicenseEndTime)
        }
        // The map is handed to the confirmation dialog. save() and the network request run only
        // from that dialog's confirm callback.
        showCphTips(map)
    }

    /**
     * Requests the OCR access token asynchronously. On success only the hasGotToken flag is set.
     * On error the failure is only logged, so the flag stays false and checkTokenStatus keeps
     * blocking the camera buttons for the rest of the activity's life.
     */
    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken) {
                result.accessToken
                carViewModel.hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("initAccessToken", error.message.toString())
            }
        }, this)
    }

    /**
     * Without a token nothing is loaded. Both initSpinner, which fills the list arrays and the
     * default length, and the server lookup for an existing vehicle are skipped.
     */
    private fun initData() {
        if (carViewModel.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        initSpinner()
        getCarInfo()
    }

    /**
     * Fetches the user's saved vehicle with only the bearer header. The getCarInfoLiveData
     * observer passes a code-0 reply to setLocalCarInfo, which prefills the form and shows the
     * list panel.
     */
    private fun getCarInfo() {
        val headers = mapOf("Authorization" to "bearer ${carViewModel.token}")
        val params = mapOf<String,String>()
        val requestBody = RequestEntity(headers, params)
        loadingView.show()
        carViewModel.getCarInfo(requestBody)
    }

    /**
     * Looks up a vehicle by the plate typed into the search box, or by the plate the OCR just
     * wrote there. Empty input and input longer than 8 characters are rejected. The plate is
     * upper-cased, and the reply goes through carSearchLiveData.
     */
    private fun doSerach() {
        val cph = findViewById<EditText>(R.id.editinputcph).text.toString()
        if (cph.isEmpty()) {
            showToast("请输入车牌号！")
            return
        }
        if (cph.length > 8) {
            showToast("请输入正确车牌号！")
            return
        }
        val headers = mapOf(Pair("Authorization", "bearer ${carViewModel.token}"))
        val params = mapOf(Pair("licenseplateno", cph.toUpperCase()))
        val requestBody = RequestEntity(headers, params)
        loadingView.show()
        carViewModel.carSearch(requestBody)
    }

    /**
     * Starts with the search panel visible and the detail list hidden. tv_need_input switches to
     * manual entry, and layout_more expands the trailer and extra-photo sections just as
     * setInvitData does for long vehicles. All other clickable views route through onClick.
     */
    private fun initEvent() {
        findViewById<RelativeLayout>(R.id.layout_input).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.GONE
        findViewById<TextView>(R.id.tv_need_input).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE
            }
        })
        findViewById<RelativeLayout>(R.id.layout_more).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.layout_trailer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_other_img).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_more).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_hideinfo).visibility = View.VISIBLE

            }
        })


        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_dlysz_start).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_dlysz_end).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_vehicle_license_end_time).setOnClickListener(this)

        findViewById<RoundImageView>(R.id.img_xsz_zy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_xsz_zy_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_xsz_z).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_xsz_z_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_xsz_f).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_xsz_f_example).setOnClickListener(this)


        findViewById<RoundImageView>(R.id.img_gcz_zy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_gcz_zy_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_gcz_z).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_gcz_z_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_gcz_f).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_gcz_f_example).setOnClickListener(this)

        findViewById<RoundImageView>(R.id.img_dlysz).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_dlysz_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_dlysjyxkz).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_dlysjyxkz_example).setOnClickListener(this)


        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)

        findViewById<ImageView>(R.id.img_sb).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_clfl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cplx).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_cxlx).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_axes_num).setOnClickListener(this)


        findViewById<RoundImageView>(R.id.img_gcz_dlysz).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_gcz_dlysz_example).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tarlier_dlysz_start).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tarlier_dlysz_end).setOnClickListener(this)

        // The checkbox switches between regular trailer mode and oversize mode. Here it only
        // relabels the three trailer photo slots. doSave reads the same checkbox for its messages
        // and the plate suffix rule, and onClick reads it to decide whether the first slot opens
        // the picker or the OCR camera.
        findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<TextView>(R.id.tv_gcz_zy_tips).text = carViewModel.CHAO_MAIN_DEFAULT_NAME
                findViewById<TextView>(R.id.tv_gcz_z_tips).text = carViewModel.CHAO_POSITIVE_DEFAULT_NAME
                findViewById<TextView>(R.id.tv_gcz_f_tips).text = carViewModel.CHAO_NEGATIVE_DEFAULT_NAME

            } else {
                findViewById<TextView>(R.id.tv_gcz_zy_tips).text = carViewModel.TRAILER_MAIN_DEFAULT_NAME
                findViewById<TextView>(R.id.tv_gcz_z_tips).text = carViewModel.TRAILER_POSITIVE_DEFAULT_NAME
                findViewById<TextView>(R.id.tv_gcz_f_tips).text = carViewModel.TRAILER_NEGATIVE_DEFAULT_NAME

            }
        }
        // A reply with code 0 fills the form and switches to the list panel. A reply with any
        // other code carries no exception, so it produces no toast and the search panel simply
        // stays visible.
        carViewModel.carSearchLiveData.observe(this) { result ->
            LogUtil.d(TAG + "carSearch", result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                setLocalCarInfo(response.data)
                findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE

            } else {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            loadingView.dismiss()

        }

        // On success both parts of the reply are handed to their setters, which only overwrite
        // fields that have values. On failure the exception message is shown.
        carViewModel.companyBusinessLiveData.observe(this) { result ->
            LogUtil.d(TAG + "companyBusiness", result.toString())
            result.getOrNull()?.apply {
                setTransCardInfo(transport)
                setUsccInfo(business)
            } ?: kotlin.run {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
        }

        // Same handling as the search observer, but for the initial lookup from initData.
        carViewModel.getCarInfoLiveData.observe(this) { result ->
            LogUtil.d(TAG + "getCarInfo", result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                setLocalCarInfo(response.data)
                findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE

            } else {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            loadingView.dismiss()
        }
        // Any non-null result counts as success, whatever code it carries. The view model's
        // temporary cache is cleared, and the success dialog leads back to MainActivity.
        carViewModel.addCarLiveData.observe(this) { result ->
            LogUtil.d(TAG, result.toString())
            if (result.getOrNull() != null) {
                carViewModel.clearTampCache()
                showSuccessView("实名认证信息提交成功！")
            } else {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            loadingView.dismiss()

        }

        // On code 0 the returned server path is stored by saveImgPath. saveImgPath picks the
        // target field from selectImgType as it stands when the reply arrives, so starting a
        // second upload before the first reply would send the first path to the second slot.
        carViewModel.upLoadRzImgLiveData.observe(this) { result ->
            LogUtil.d(TAG + "upLoadRzImg", result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {

                showToast("照片上传成功")
                val path = response.data.path

                saveImgPath(path)

            } else {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            loadingView.dismiss()
        }
    }

    /**
     * Configures the shared ImagePicker singleton before any picker launch. selectLimit 1 matches
     * onActivityResult, which uploads only the first returned item. Cropping is switched off, so
     * the crop frame and output sizes set here are not used for these selections.
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()   //设置图片加载器
        imagePicker.isShowCamera = true  //显示拍照按钮
        imagePicker.isCrop = false        //允许裁剪（单选才有效）
        imagePicker.isSaveRectangle = true //是否按矩形区域保存
        imagePicker.selectLimit = 1    //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE  //裁剪框的形状
        imagePicker.focusWidth = 800   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000//保存文件的宽度。单位像素
        imagePicker.outPutY = 1000//保存文件的高度。单位像素

    }

    /**
     * The title bar's back action finishes with the reverse of the slide used in startAction. The
     * right menu action is left empty.
     */
    private fun initMenu() {
        titleMenu("车辆信息", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onRightMenuClick() {
            }

            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
    }

    private fun initSpinner() {
        carViewModel.clflItems = resources.getStringArray(R.array.clfl)
        carViewModel.ccItems = resources.getStringArray(R.array.cc)
        val str: String = carViewModel.ccItems[0].substring(0, carViewModel.ccItems[0].length - 1)
        carViewModel.selectCarLen = str.toDouble()
        carViewModel.cplxItems = resources.getStringArray(R.array.cplx)
        carViewModel.axesItems = resources.getStringArray(R.array.axes)
        setInvitData()
    }

    /**
     * Each picker formats the chosen date with DateUtils.getTime, writes it into its TextView, and
     * recolours the text so it no longer looks like a placeholder. doSave reads these texts back.
     * tarlierDlyszVehicleTime fills tv_tarlier_dlysz_end_time, which is submitted as
     * trailerTransportLicenseVehicleTime.
     */
    private fun initTimePicker() {
        tarlierDlyszVehicleTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val time = DateUtils.getTime(date)
                findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).text = time
                findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        }).setCancelColor(-0x666667).setSubmitColor(-0xcccccd).build()

        tarlierDlyszStartTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val time = DateUtils.getTime(date)
                findViewById<TextView>(R.id.tv_tarlier_dlysz_start).text = time
                findViewById<TextView>(R.id.tv_tarlier_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        }).setCancelColor(-0x666667).setSubmitColor(-0xcccccd).build()

        tarlierDlyszEndTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val time = DateUtils.getTime(date)
                findViewById<TextView>(R.id.tv_tarlier_dlysz_end).text = time
                findViewById<TextView>(R.id.tv_tarlier_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        }).setCancelColor(-0x666667).setSubmitColor(-0xcccccd).build()

        dlyszStartTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val time = DateUtils.getTime(date)
                findViewById<TextView>(R.id.tv_dlysz_start).text = time
                findViewById<TextView>(R.id.tv_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        }).setCancelColor(-0x666667).setSubmitColor(-0xcccccd).build()

        dlyszEndTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val time = DateUtils.getTime(date)
                findViewById<TextView>(R.id.tv_dlysz_end).text = time
                findViewById<TextView>(R.id.tv_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        }).setCancelColor(-0x666667).setSubmitColor(-0xcccccd).build()

        xszEndTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val time = DateUtils.getTime(date)
                findViewById<TextView>(R.id.tv_vehicle_license_end_time).text = time
                findViewById<TextView>(R.id.tv_vehicle_license_end_time).setTextColor(
                    resources.getColor(
                        R.color.login_account_text_clolor
                    )
                )
            }
        }).setCancelColor(-0x666667).setSubmitColor(-0xcccccd).build()

        gczEndTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val time = DateUtils.getTime(date)
                findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).text = time
                findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).setTextColor(
                    resources.getColor(
                        R.color.login_account_text_clolor
                    )
                )
            }
        }).setCancelColor(-0x666667).setSubmitColor(-0xcccccd).build()
    }

    /**
     * Runs trailer-licence OCR on the saved camera file. Each recognised field goes into
     * mTrailerInfo, and the plate also goes into editTrailerNo. The photo is uploaded to slot 9
     * only when plate, brand, type, issuing office and owner are all present. If any is missing,
     * nothing is uploaded and no message is shown.
     */
    private fun recognizeGCVehicleLicense(b: String) {
        var p = OcrRequestParams()
        p.imageFile = File(b)
        OCR.getInstance(this).recognizeVehicleLicense(p, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                val obj = JSONObject(result.jsonRes)

                Log.e("result", "result is " + obj)
                // The reply's words_result object holds one child object per licence field, and
                // each child's "words" entry is the recognised text. Fields that are absent are
                // skipped, and the existing values stay.
                val wordobj = JSONObject(obj.getString("words_result"))
                //号牌号码
                if (wordobj.has("号牌号码")) {
                    val hphm = JSONObject(wordobj.getString("号牌号码")).getString("words")
                    if (!hphm.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.licenseplateno = hphm
                        findViewById<EditText>(R.id.editTrailerNo).setText(hphm)
                    }
                }
                //車辆品牌型号
                if (wordobj.has("品牌型号")) {
                    val model = JSONObject(wordobj.getString("品牌型号")).getString("words")
                    if (!model.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.brand = model
                    }
                }
                //车辆类型
                if (wordobj.has("车辆类型")) {
                    val type = JSONObject(wordobj.getString("车辆类型")).getString("words")
                    if (!type.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.standardvehicletype = type
                    }
                }
                //车辆识别码
                if (wordobj.has("车辆识别代号")) {
                    val vin = JSONObject(wordobj.getString("车辆识别代号")).getString("words")
                    if (!vin.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.vehicleidentitycode = vin
                    }
                }
                //发动机号码
                if (wordobj.has("发动机号码")) {
                    val engineno = JSONObject(wordobj.getString("发动机号码")).getString("words")
                    if (!engineno.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.enginenumber = engineno
                    }
                }
                //所有人
                if (wordobj.has("所有人")) {
                    val owner = JSONObject(wordobj.getString("所有人")).getString("words")
                    if (!owner.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.ownerP = owner
                    }
                }

                //注册日期
                if (wordobj.has("注册日期")) {
                    var registerdate = JSONObject(wordobj.getString("注册日期")).getString("words")
                    if (!registerdate.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.vehiclelicenseregistertime = DateUtils.formatTime(registerdate)
                    }
                }

                //发证日期
                if (wordobj.has("发证日期")) {
                    var lxyxq = JSONObject(wordobj.getString("发证日期")).getString("words")
                    if (!lxyxq.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.vehiclelicenseissuetime = DateUtils.formatTime(lxyxq)
                    }
                }
                // 发证单位
                if (wordobj.has("发证单位")) {
                    val licenseissueorg = JSONObject(wordobj.getString("发证单位")).getString("words")
                    if (!licenseissueorg.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.vehiclelicenseissueorg = licenseissueorg
                    }
                }

                // The upload uses the main vehicle's plate from mCarInfo as licensePlateNo, not
                // the trailer plate that was just recognised.
                if (!carViewModel.mTrailerInfo.licenseplateno.isNullOrEmpty() &&
                    !carViewModel.mTrailerInfo.brand.isNullOrEmpty() &&
                    !carViewModel.mTrailerInfo.standardvehicletype.isNullOrEmpty() &&
                    !carViewModel.mTrailerInfo.vehiclelicenseissueorg.isNullOrEmpty() &&
                    !carViewModel.mTrailerInfo.ownerP.isNullOrEmpty()
                ) {
                    Log.d(TAG, carViewModel.mTrailerInfo.toString())
                    upLoadImg(carViewModel.mCarInfo.licenseplateno ?: "", b, 9)
                }
            }

            override fun onError(error: OCRError) {
                showToast("识别失败")
            }
        })
    }

    /**
     * Sends the image at filePath to vehicle-license OCR and copies each recognised field into
     * carViewModel.mCarInfo. The callback may run after the user has moved on, and it always
     * writes into the shared model.
     */
    private fun recognizeVehicleLicense(filePath: String) {
        val params = OcrRequestParams()

        params.imageFile = File(filePath)

        OCR.getInstance(this).recognizeVehicleLicense(
            params,
            object :
                OnResultListener<OcrResponseResult> {
                // Both callbacks switch to the detail list first, so the user sees the form even
                // when recognition fails.
                override fun onError(error: OCRError) {
                    findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
                    showToast("识别失败")
                }
                override fun onResult(result: OcrResponseResult) {
                    findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE

                    val jsonRes = JSONObject(result.jsonRes)

                    Log.e("result", "result is $jsonRes")

                    val json = JSONObject(jsonRes.getString("words_result"))

                    if (json.has("号牌号码")) {

                        val object_cph = JSONObject(json.getString("号牌号码"))

                        val cph = object_cph.getString("words")

                        // The recognised plate is written to both the search box and the submitted
                        // plate field. While no lookup has filled the form, a search starts. When
                        // its reply arrives, setLocalCarInfo replaces mCarInfo with the server's
                        // object, so the OCR values written below go into the object that is about
                        // to be replaced.
                        if (!cph.isNullOrEmpty()) {
                            carViewModel.mCarInfo.licenseplateno = cph
                            findViewById<EditText>(R.id.editinputcph).setText(cph)
                            findViewById<EditText>(R.id.editLicenseNo).setText(cph)
                            if (!carViewModel.isSerach) {
                                doSerach()
                            }
                        }
                    }

                    if (json.has("品牌型号")) {

                        val object_ppxh = JSONObject(json.getString("品牌型号"))

                        val ppxh = object_ppxh.getString("words")

                        if (!ppxh.isNullOrEmpty()) {
                            carViewModel.mCarInfo.brand = ppxh
                        }
                    }

                    if (json.has("车辆类型")) {

                        val object_cllx = JSONObject(json.getString("车辆类型"))

                        val cllx = object_cllx.getString("words")

                        if (!cllx.isNullOrEmpty()) {
                            carViewModel.mCarInfo.standardvehicletype = cllx
                        }
                    }

                    if (json.has("车辆识别代号")) {

                        val object_cldh = JSONObject(json.getString("车辆识别代号"))

                        val cldh = object_cldh.getString("words")

                        if (!cldh.isNullOrEmpty()) {
                            carViewModel.mCarInfo.vehicleidentitycode = cldh
                        }
                    }

                    if (json.has("发动机号码")) {

                        val object_fdjhm = JSONObject(json.getString("发动机号码"))

                        val fdjhm = object_fdjhm.getString("words")

                        if (!fdjhm.isNullOrEmpty()) {
                            carViewModel.mCarInfo.enginenumber = fdjhm
                        }
                    }

                    if (json.has("所有人")) {

                        val object_syr = JSONObject(json.getString("所有人"))

                        val syr = object_syr.getString("words")

                        if (!syr.isNullOrEmpty()) {
                            carViewModel.mCarInfo.ownerP = syr
                        }
                    }

                    if (json.has("注册日期")) {

                        val object_zcrq = JSONObject(json.getString("注册日期"))

                        val zcrq = object_zcrq.getString("words")

                        // DateUtils.formatTime converts the OCR date text before it is stored. The
                        // same conversion is used for the issue date below and in the trailer OCR.
                        if (!zcrq.isNullOrEmpty()) {
                            carViewModel.mCarInfo.vehiclelicenseregistertime =
                                DateUtils.formatTime(zcrq)
                        }
                    }

                    if (json.has("发证日期")) {

                        val object_fzrq = JSONObject(json.getString("发证日期"))

                        val fzrq = object_fzrq.getString("words")

                        if (!fzrq.isNullOrEmpty()) {
                            carViewModel.mCarInfo.vehiclelicenseissuetime =
                                DateUtils.formatTime(fzrq)
                        }
                    }

                    if (json.has("发证单位")) {

                        val object_fzdw = JSONObject(json.getString("发证单位"))

                        val fzdw = object_fzdw.getString("words")

                        if (!fzdw.isNullOrEmpty()) {
                            carViewModel.mCarInfo.vehiclelicenseissueorg = fzdw
                        }
                    }

                    // Recognition counts as complete only when plate, brand, vehicle type, issuing
                    // office and owner are all non-empty. Then the photo is uploaded as slot 4 and
                    // the company lookup runs. Otherwise the user is asked to recognise again, and
                    // no upload happens.
                    if (!carViewModel.mCarInfo.licenseplateno.isNullOrEmpty() &&
                        !carViewModel.mCarInfo.brand.isNullOrEmpty() &&
                        !carViewModel.mCarInfo.standardvehicletype.isNullOrEmpty() &&
                        !carViewModel.mCarInfo.vehiclelicenseissueorg.isNullOrEmpty() &&
                        !carViewModel.mCarInfo.ownerP.isNullOrEmpty()
                    ) {
                        upLoadImg(carViewModel.mCarInfo.licenseplateno ?: "", filePath, 4) //行驶证正页
                        doCheckInfo()
                    } else {
                        showToast("识别未通过，请重新识别！")
                    }

                }
            })
    }

    /**
     * 新增车辆
     */
    private fun save(params: Map<String, String>) {

        LogUtil.d(TAG, "params is $params")
        // The submitted map is built by doSave and passed through the confirmation dialog. Here
        // only the bearer header is added.
        val headers = mapOf("Authorization" to "bearer ${carViewModel.token}")

        loadingView.show()

        // The result arrives on addCarLiveData, whose observer dismisses the overlay shown above.
        carViewModel.addCar(RequestEntity(headers, params))
    }



    /**
     * Routes an uploaded server path to the slot named by selectImgType. It stores the path in the
     * matching mCarInfo field, which doSave later checks, and marks the slot with a status icon
     * and 已通过. For example type 5 fills transportationcerturl. Types without a branch, such as 6
     * or 13, change nothing.
     */
    private fun saveImgPath(uploadUrl: String) { //img 回调处理

        when (carViewModel.selectImgType) {

            //行驶证正页
            4 -> {
                carViewModel.mCarInfo.xszUrl = uploadUrl
                findViewById<RoundImageView>(R.id.img_xsz_zy).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_xsz_zy_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_xsz_zy_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_xsz_zy_tips).text = "已通过"
            }

            //道路运输证
            5 -> {
                carViewModel.mCarInfo.transportationcerturl = uploadUrl
                findViewById<RoundImageView>(R.id.img_dlysz).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_dlysz_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_dlysz_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_dlysz_tips).text = "已通过"
            }

            //行驶证正页
            7 -> {
                carViewModel.mCarInfo.xszzyurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_xsz_z).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_xsz_z_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_xsz_z_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_xsz_z_tips).text = "已通过"
            }

            //行驶证副页
            8 -> {
                carViewModel.mCarInfo.xszfyurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_xsz_f).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_xsz_f_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_xsz_f_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_xsz_f_tips).text = "已通过"
            }

            //挂车车辆登记证原件
            9 -> {
                carViewModel.mCarInfo.trailerlicensehomeurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_gcz_zy).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_zy_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_zy_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_zy_tips).text = "已通过"
            }

            //挂车车辆登记证副本-正面
            10 -> {
                carViewModel.mCarInfo.trailerlicensesubpositiveurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_gcz_z).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_z_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_z_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_z_tips).text = "已通过"
            }

            //挂车车辆登记证副本-反面
            11 -> {
                carViewModel.mCarInfo.trailerlicensesubnegativeurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_gcz_f).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_f_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_f_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_f_tips).text = "已通过"
            }

            //经营许可证
            12 -> {
                carViewModel.mCarInfo.transportbusinesslicenceurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_dlysjyxkz).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_dlysjyxkz_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_dlysjyxkz_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_dlysjyxkz_tips).text = "已通过"
            }

            //挂车道路运输证
            14 -> {
                carViewModel.mCarInfo.trailerTransportLicenseUrl = uploadUrl
                findViewById<RoundImageView>(R.id.img_gcz_dlysz).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_dlysz_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_dlysz_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_dlysz_tips).text = "已通过"
            }
        }
    }

    /**
     * The slot type is stored before the dialog opens because the picker reply in onActivityResult
     * carries no type and reads it back from the view model. A value of 0 opens the camera
     * directly through the "TAKE" extra, 1 opens the gallery, and other values do nothing.
     */
    private fun selectImg(type: Int) {
        carViewModel.selectImgType = type
        PhotoSelectDialog.showView(
            supportFragmentManager,
            "PhotoSelectView",
            object : OnPhotoSelectListener {
                override fun onSelect(value: Int) {
                    when (value) {
                        0x00 -> {
                            val intent = Intent(this@CertificationCarActivity, ImageGridActivity::class.java)
                            intent.putExtra("TAKE", true) //直接开启相机
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                        0x01 -> {
                            //打开选择
                            startActivityForResult(Intent(this@CertificationCarActivity, ImageGridActivity::class.java), REQUEST_CODE_SELECT)
                        }
                    }
                }
            })
    }

    /**
     * Uses 4.5 as the threshold. A length of 4.2 hides the trailer and extra-photo sections and
     * offers the "more" row, while 6.8 shows the sections and hides that row. Called whenever
     * selectCarLen changes.
     */
    private fun setInvitData() {
        if (carViewModel.selectCarLen < 4.5) {
            findViewById<LinearLayout>(R.id.layout_trailer).visibility = View.GONE //挂车信息
            findViewById<LinearLayout>(R.id.layout_other_img).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_more).visibility = View.VISIBLE //車輛高級信息
            findViewById<LinearLayout>(R.id.layout_hideinfo).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_trailer).visibility = View.VISIBLE //挂车信息
            findViewById<LinearLayout>(R.id.layout_other_img).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_more).visibility = View.GONE //車輛高級信息
            findViewById<LinearLayout>(R.id.layout_hideinfo).visibility = View.VISIBLE
        }

    }

    //使车辆信息等于本地车辆信息
    private fun setLocalCarInfo(carInfo: CarInfo) {
        // Marking the form as searched stops a later driving-licence OCR from starting another
        // lookup. mCarInfo is replaced by the server object itself, so every later write from the
        // form and the OCR goes into that object.
        carViewModel.isSerach = true
        carViewModel.mCarInfo = carInfo
        val mCarInfo = carViewModel.mCarInfo

        //车牌号
        if (!mCarInfo.trailerno.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editTrailerNo).setText(mCarInfo.trailerno)
            // A stored trailer plate ending in 超 ticks the checkbox, and the checked listener then
            // relabels the trailer photo slots. An unticked box is never set here, so a ticked box
            // stays ticked.
            if (mCarInfo.trailerno?.endsWith("超") == true) {
                findViewById<CheckBox>(R.id.checkBox).isChecked = true
            }
        }

        //挂车信息
        if (!mCarInfo.trailer.isNullOrEmpty()) {
            // The trailer record is stored as JSON text. A parse failure is only printed, and
            // mTrailerInfo keeps its previous value.
            try {
                carViewModel.mTrailerInfo = Gson().fromJson(mCarInfo.trailer, CarInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //轴数
        if (mCarInfo.axesNum != null) {
            findViewById<TextView>(R.id.tv_axes_num).text = "${mCarInfo.axesNum} 轴"
            findViewById<TextView>(R.id.tv_axes_num).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        //车辆类型
        if (!mCarInfo.clfl.isNullOrEmpty()) {
            val flById = CarInfoUtils.getInstance()?.getFlById(mCarInfo.clfl)
            findViewById<TextView>(R.id.tv_clfl).text = flById
            findViewById<TextView>(R.id.tv_clfl).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        //车辆类型
        if (!mCarInfo.cplx.isNullOrEmpty()) {
            val lxById = CarInfoUtils.getInstance()?.getLxById(mCarInfo.cplx)
            findViewById<TextView>(R.id.tv_cplx).text = lxById
            findViewById<TextView>(R.id.tv_cplx).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }


        //车辆长度
        if (!mCarInfo.carLen.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_cd).text = mCarInfo.carLen
            findViewById<TextView>(R.id.tv_cd).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            // Drops the unit character and parses the rest, for example "9.6米" gives 9.6, then
            // re-toggles the trailer sections. A stored length whose remainder is not numeric
            // throws NumberFormatException here.
            val lenString =
                mCarInfo.carLen!!.substring(0, mCarInfo.carLen!!.length - 1)
            carViewModel.selectCarLen = lenString.toDouble()
            setInvitData()
        }

        //车牌号
        if (!mCarInfo.licenseplateno.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editLicenseNo).setText(mCarInfo.licenseplateno)
        }

        //手机号码
        if (!mCarInfo.mobile.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editTel).setText(mCarInfo.mobile)
        } else {
            // Phone, load, transport licence, registration number, business licence and credit
            // code are cleared when the record has no value. The three date pickers and the
            // licence expiry fields keep their current text instead.
            findViewById<EditText>(R.id.editTel).setText("")
        }

        //准载人数
        if (!mCarInfo.loadP.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editZz).setText(mCarInfo.loadP)
        } else {
            findViewById<EditText>(R.id.editZz).setText("")
        }

        //道路运输证
        if (!mCarInfo.transportlicenseno.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editDlysz).setText(mCarInfo.transportlicenseno)
        } else {
            findViewById<EditText>(R.id.editDlysz).setText("")
        }

        if (!mCarInfo.transportlicensestarttime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_dlysz_start).text = mCarInfo.transportlicensestarttime
            findViewById<TextView>(R.id.tv_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        } else {
            findViewById<TextView>(R.id.tv_dlysz_start).text = ""
        }

        if (!mCarInfo.transportlicenseendtime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_dlysz_end).text = mCarInfo.transportlicenseendtime
            findViewById<TextView>(R.id.tv_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        } else {
            findViewById<TextView>(R.id.tv_dlysz_end).text = ""
        }

        if (!mCarInfo.vehicleLicenseEndTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_vehicle_license_end_time).text = mCarInfo.vehicleLicenseEndTime
            findViewById<TextView>(R.id.tv_vehicle_license_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerVehicleLicenseEndTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).text = mCarInfo.trailerVehicleLicenseEndTime
            findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }


        //车辆登记号
        if (!mCarInfo.vehicleregistrationcertificateno.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editJdcdjh).setText(mCarInfo.vehicleregistrationcertificateno)
        } else {
            findViewById<EditText>(R.id.editJdcdjh).setText("")
        }

        //经营许可证
        if (!mCarInfo.transportbusinesslicenceno.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editJyxkz).setText(mCarInfo.transportbusinesslicenceno)
        } else {
            findViewById<EditText>(R.id.editJyxkz).setText("")
        }

        //社会信用代码
        if (!mCarInfo.carowneruscc.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editShxydm).setText(mCarInfo.carowneruscc)
        } else {
            findViewById<EditText>(R.id.editShxydm).setText("")
        }

        //行驶证正页
        if (!mCarInfo.xszUrl.isNullOrEmpty()) {
            // Disk and memory caches are both skipped, so each load fetches the preview again and
            // a photo replaced at the same path is not served from cache.
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_xsz_zy))
            findViewById<RoundImageView>(R.id.img_xsz_zy).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_xsz_zy_example).visibility = View.GONE
        } else {
            // The three driving-licence slots are hidden with GONE when empty. The trailer and
            // transport slots below use INVISIBLE, which keeps their layout space.
            findViewById<RoundImageView>(R.id.img_xsz_zy).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_xsz_zy_example).visibility = View.VISIBLE
        }

        //行驶证主页
        if (!mCarInfo.xszzyurl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszzyurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_xsz_z))
            findViewById<RoundImageView>(R.id.img_xsz_z).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_xsz_z_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_xsz_z).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_xsz_z_example).visibility = View.VISIBLE
        }

        //行驶证副页
        if (!mCarInfo.xszfyurl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszfyurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_xsz_f))
            findViewById<RoundImageView>(R.id.img_xsz_f).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_xsz_f_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_xsz_f).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_xsz_f_example).visibility = View.VISIBLE
        }

        //挂车行驶证正面
        if (!mCarInfo.trailerlicensehomeurl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensehomeurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_gcz_zy))
            findViewById<RoundImageView>(R.id.img_gcz_zy).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_zy_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_gcz_zy).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_zy_example).visibility = View.VISIBLE
        }

        //挂车行驶证副面
        if (!mCarInfo.trailerlicensesubpositiveurl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensesubpositiveurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_gcz_z))
            findViewById<RoundImageView>(R.id.img_gcz_z).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_z_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_gcz_z).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_z_example).visibility = View.VISIBLE
        }

        //挂车行驶证副页
        if (!mCarInfo.trailerlicensesubnegativeurl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensesubnegativeurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_gcz_f))
            findViewById<RoundImageView>(R.id.img_gcz_f).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_f_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_gcz_f).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_f_example).visibility = View.VISIBLE
        }

        //道路运输证
        if (!mCarInfo.transportationcerturl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.transportationcerturl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_dlysz))
            findViewById<RoundImageView>(R.id.img_dlysz).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_dlysz_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_dlysz).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_dlysz_example).visibility = View.VISIBLE
        }

        //道路经营许可证
        if (!mCarInfo.transportbusinesslicenceurl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.transportbusinesslicenceurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_dlysjyxkz))
            findViewById<RoundImageView>(R.id.img_dlysjyxkz).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_dlysjyxkz_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_dlysjyxkz).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_dlysjyxkz_example).visibility = View.VISIBLE
        }

        //挂车道路运输证
        if (!mCarInfo.trailerTransportLicenseUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerTransportLicenseUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_gcz_dlysz))
            findViewById<RoundImageView>(R.id.img_gcz_dlysz).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_dlysz_example).visibility = View.GONE
        } else {

            findViewById<RoundImageView>(R.id.img_gcz_dlysz).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_dlysz_example).visibility = View.VISIBLE
        }
        if (!mCarInfo.trailerTransportLicenseVehicleTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).text = mCarInfo.trailerTransportLicenseVehicleTime
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerTransportLicenseStartTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_tarlier_dlysz_start).text = mCarInfo.trailerTransportLicenseStartTime
            findViewById<TextView>(R.id.tv_tarlier_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerTransportLicenseEndTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end).text = mCarInfo.trailerTransportLicenseEndTime
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        //车牌号
        if (!mCarInfo.licenseplateno.isNullOrEmpty()) {
            // The search box gets the stored plate last, so it matches the plate field above.
            findViewById<EditText>(R.id.editinputcph).setText(mCarInfo.licenseplateno)
        }
    }

    /**
     * 设置参运卡信息
     */
    private fun setTransCardInfo(data: TransportLicenseResult?) {
        // A null result does nothing. Only fields present in the reply overwrite the form, so
        // values the user already entered survive a partial reply.
        data?.run {
            transportlicenseno?.let {
                findViewById<EditText>(R.id.editDlysz).setText(it)
            }
            transportlicensestarttime?.let {
                findViewById<TextView>(R.id.tv_dlysz_start).text = it
                findViewById<TextView>(R.id.tv_dlysz_start).setTextColor(
                        resources.getColor(
                                R.color.login_account_text_clolor
                        )
                )
            }
            transportlicenseendtime?.let {
                findViewById<TextView>(R.id.tv_dlysz_end).text = it
                findViewById<TextView>(R.id.tv_dlysz_end).setTextColor(
                        resources.getColor(
                                R.color.login_account_text_clolor
                        )
                )
            }
        }
    }

    /**
     * 设置营业执照信息
     */
    private fun setUsccInfo(data: BusinessLicenseResult?) {
        data?.run {
            // The literal text "null" is ignored as well as null and empty values, so a business
            // licence number returned as that text does not overwrite the field.
            if (!licenseNo.isNullOrEmpty() && licenseNo != "null") {
                findViewById<EditText>(R.id.editJyxkz).setText(licenseNo)
            }
            if (!socialCreditCode.isNullOrEmpty()) {
                findViewById<EditText>(R.id.editShxydm).setText(
                        socialCreditCode
                )
            }
        }
    }

    /**
     * 选择车轴数
     */
    private fun showAxesView() {
        // The selected text is parsed with toInt, so every entry in the axle array must be a plain
        // integer or the selection throws. The text is then shown with the 轴 suffix.
        XPopup.Builder(this).isDestroyOnDismiss(true).maxHeight(800).asCenterList(
                "车辆轴数", carViewModel.axesItems, null, -1
        ) { _: Int, s: String ->
            carViewModel.mCarInfo.axesNum = s.toInt()
            findViewById<TextView>(R.id.tv_axes_num).text = "$s 轴"
            findViewById<TextView>(R.id.tv_axes_num).setTextColor(
                    resources.getColor(
                            R.color.login_account_text_clolor
                    )
            )
        }.show()
    }

    /**
     * 车辆长度
     */
    private fun showCarLenView() {
        // Updates the stored length and selectCarLen at once, using the same drop-last-character
        // parsing as initSpinner. Then setInvitData runs, so the trailer sections appear or
        // disappear as soon as a length is picked.
        XPopup.Builder(this).isDestroyOnDismiss(true).maxHeight(800).asCenterList(
                "车辆长度", carViewModel.ccItems, null, -1
        ) { position: Int, s: String ->
            carViewModel.mCarInfo.carLen = carViewModel.ccItems[position]
            carViewModel.selectCarLen =
                    carViewModel.ccItems[position].substring(0, carViewModel.ccItems[position].length - 1).toDouble()
            setInvitData()
            findViewById<TextView>(R.id.tv_cd).text = s
            findViewById<TextView>(R.id.tv_cd).setTextColor(
                    resources.getColor(
                            R.color.login_account_text_clolor
                    )
            )
        }.show()
    }

    /**
     * 车辆分类
     */
    private fun showClflView() {
        // The category id comes from CarInfoUtils and is turned into text. A null lookup is
        // therefore stored as the text "null", which still passes doSave's empty check. When OCR
        // has not set a vehicle type, the chosen label becomes the type, and doSave's 牵引车 suffix
        // check then runs against that label.
        XPopup.Builder(this).isDestroyOnDismiss(true).maxHeight(800).asCenterList(
                "车辆分类", carViewModel.clflItems, null, -1
        ) { position: Int, s: String ->
            carViewModel.mCarInfo.clfl = CarInfoUtils.getInstance()?.getFlIdByValue(carViewModel.clflItems[position]).toString()
            if (carViewModel.mCarInfo.standardvehicletype.isNullOrEmpty()) {
                carViewModel.mCarInfo.standardvehicletype = s
            }
            findViewById<TextView>(R.id.tv_clfl).text = s
            findViewById<TextView>(R.id.tv_clfl).setTextColor(
                    resources.getColor(
                            R.color.login_account_text_clolor
                    )
            )
        }.show()
    }

    /**
     * 显示车牌号弹出框提示
     */
    private fun showCphTips(b: Map<String, String>) {
        // Shows the plate taken from the map built by doSave. The confirm callback submits that
        // map unchanged, and the cancel callback leaves the form as it is.
        val title = "提示"
        val content = "您的车牌号为：${b["licenseplateno"]},请确认是否正确？"
        DialogView.showView(title, content, "有误", "正确", supportFragmentManager, "showCphTips",
                object : OnAcceptAgreListener {
                    override fun onSelect() {
                        save(b)
                    }

                    override fun onCancel() {}
                }
        )
    }

    /**
     * 车牌类型
     */
    private fun showCplxView() {
        XPopup.Builder(this).isDestroyOnDismiss(true).maxHeight(800).asCenterList(
                "车牌类型", carViewModel.cplxItems, null, -1
        ) { position: Int, s: String ->
            carViewModel.mCarInfo.cplx = CarInfoUtils.getInstance()?.getLxIdByValue(carViewModel.cplxItems[position]).toString()
            findViewById<TextView>(R.id.tv_cplx).text = s
            findViewById<TextView>(R.id.tv_cplx).setTextColor(
                    resources.getColor(
                            R.color.login_account_text_clolor
                    )
            )
        }.show()
    }

    /**
     * 资质提交提示
     */
    private fun showSuccessView(msg: String) {
        // The positive button posts EventEntity(11) on RxBus before starting MainActivity. This
        // activity is not finished here.
        TipsView.showView(msg, supportFragmentManager, "successView", object : OnButtonClickListener {
            override fun onPositiveClick() {
                RxBus.getInstance().send(EventEntity(11))
                MainActivity.startAction(this@CertificationCarActivity)
            }
        })
    }

    /**
     * 上传图片
     */
    private fun upLoadImg(cph: String, filePath: String, imageType: Int) {
        // Records the slot type again so that a direct call from the OCR code, not only one from
        // selectImg, routes the reply correctly. The local file is previewed immediately in the
        // slot's view. A type with no view skips the preview but is still uploaded. The request
        // sends the local file path, and the reply goes to saveImgPath.
        carViewModel.selectImgType = imageType
        var imgView: RoundImageView? = null
        when (imageType) {
            4 -> imgView = findViewById(R.id.img_xsz_zy)
            5 -> imgView = findViewById(R.id.img_dlysz)
            7 -> imgView = findViewById(R.id.img_xsz_z)
            8 -> imgView = findViewById(R.id.img_xsz_f)
            9 -> imgView = findViewById(R.id.img_gcz_zy)
            10 -> imgView = findViewById(R.id.img_gcz_z)
            11 -> imgView = findViewById(R.id.img_gcz_f)
            12 -> imgView =
                    findViewById(R.id.img_dlysjyxkz)
            14 -> imgView = findViewById(R.id.img_gcz_dlysz)
        }
        imgView?.let {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(this).load(filePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE) // 禁用磁盘缓存
                    .skipMemoryCache(true) // 跳过内存缓存
                    .into(it)
        }
        val params = mapOf("imgType" to imageType.toString(),
                "licensePlateNo" to cph, "path" to filePath)
        val header = mapOf("Authorization" to "bearer ${carViewModel.token}")
        loadingView.show()
        val requestEntity = RequestEntity(header, params)
        carViewModel.upLoadRzImg(requestEntity)
    }

    /**
     * Returns the title bar from this layout. findViewById gives null when the layout has no view
     * with that id.
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * Order matters here. The pickers must exist before initEvent wires clicks that show them. The
     * token request starts early so it can finish before the user taps a camera slot. The
     * observers in initEvent are registered before initData issues the first lookup.
     */
    override fun init() {
        initImagePicker()
        initTimePicker()
        initAccessToken()
        initMenu()
        initEvent()
        initData()
    }

    /**
     * Both camera branches read the fixed file from FileUtil.getSaveFile, the same path given to
     * CameraActivity as outputFilePath. Each capture overwrites that file, and the request code
     * alone decides which OCR runs on it. Cancelled captures match no branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            recognizeVehicleLicense(filePath)
        } else if (requestCode == REQUEST_CODE_GCVEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            recognizeGCVehicleLicense(filePath)
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // 图片选择返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(
                        "extra_result_items"
                ) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val imagePath = images[0]
                    upLoadImg(
                            carViewModel.mCarInfo.licenseplateno ?: "", imagePath.path,
                            carViewModel.selectImgType
                    )
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            // 图片预览返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images = data.getSerializableExtra(
                        "extra_image_items"
                ) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val imagePath = images[0]
                    upLoadImg(
                            carViewModel.mCarInfo.licenseplateno ?: "", imagePath.path,
                            carViewModel.selectImgType
                    )
                }
            }
        }
    }

    /**
     * The main licence slots and img_sb open the OCR camera. Every other photo slot first needs a
     * plate in mCarInfo, which comes from OCR or a server record, so those uploads always carry a
     * plate.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // 保存车辆信息
            R.id.tv_save -> doSave()
            R.id.tv_cd -> showCarLenView()   // 车长类型
            R.id.tv_cplx -> showCplxView()
            R.id.tv_axes_num -> showAxesView()          // 轴数
            R.id.tv_clfl -> showClflView()    // 车辆类型
            R.id.tv_search -> doSerach()
            R.id.tv_dlysz_start -> dlyszStartTime.show()
            R.id.tv_dlysz_end -> dlyszEndTime.show()
            R.id.tv_tarlier_dlysz_end_time -> tarlierDlyszVehicleTime.show()
            R.id.tv_tarlier_dlysz_start -> tarlierDlyszStartTime.show()
            R.id.tv_tarlier_dlysz_end -> tarlierDlyszEndTime.show()
            R.id.tv_vehicle_license_end_time -> xszEndTime.show()
            R.id.tv_trailer_vehicle_license_end_time -> gczEndTime.show()
            // Tapping this row only ticks the box. Unticking happens on the checkbox itself.
            R.id.layout_cxlx -> {
                findViewById<CheckBox>(R.id.checkBox).isChecked = true
            }
            R.id.img_xsz_zy, R.id.layout_xsz_zy_example, R.id.img_sb -> {
                if (!checkTokenStatus()) return
                val intent = Intent(this@CertificationCarActivity, CameraActivity::class.java).apply {
                    putExtra(
                        "outputFilePath",
                        FileUtil.getSaveFile(application).absolutePath
                    )
                    putExtra("contentType", "general")
                }
                startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
            }
            R.id.img_xsz_z, R.id.layout_xsz_z_example -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(7)
            }
            R.id.img_xsz_f, R.id.layout_xsz_f_example -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(8)
            }
            R.id.img_gcz_zy, R.id.layout_gcz_zy_example -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                // In oversize mode the first trailer slot is a plain photo upload to slot 9. In
                // regular mode it runs trailer-licence OCR, which uploads to slot 9 itself once
                // recognition is complete.
                if (findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    selectImg(9)
                } else {
                    if (!checkTokenStatus()) return
                    val intent = Intent(this@CertificationCarActivity, CameraActivity::class.java).apply {
                        putExtra(
                            "outputFilePath",
                            FileUtil.getSaveFile(application).absolutePath
                        )
                        putExtra("contentType", "general")
                    }
                    startActivityForResult(intent, REQUEST_CODE_GCVEHICLE_LICENSE)
                }
            }
            R.id.img_gcz_z, R.id.layout_gcz_z_example -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(10)
            }
            R.id.img_gcz_f, R.id.layout_gcz_f_example -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(11)
            }
            R.id.img_dlysz, R.id.layout_dlysz_example -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(5)
            }
            R.id.img_dlysjyxkz, R.id.layout_dlysjyxkz_example -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(12)
            }
            R.id.img_gcz_dlysz, R.id.layout_gcz_dlysz_example -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(14)
            }
            else -> {}
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init(), because every init step looks up its views by id.
        setContentView(R.layout.layout_certification_car)
        init()
    }
}
