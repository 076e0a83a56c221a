package com.quamero.jalnovan.activity

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.utils.DateUtils
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.view.CropImageView
import org.json.JSONObject
import java.io.File
import java.util.Date

class CertificationCarActivity : BaseActivity(), View.OnClickListener {

    private val TAG = CertificationCarActivity::class.java.simpleName
    //行驶证结束时间
    private lateinit var xszEndTime: TimePickerView
    //营运证开始时间
    private lateinit var dlyszStartTime: TimePickerView
    //营运证结束时间
    private lateinit var dlyszEndTime: TimePickerView
    //挂车营运证开始时间
    private lateinit var tarlierDlyszStartTime: TimePickerView
    //挂车营运证结束时间
    private lateinit var tarlierDlyszEndTime: TimePickerView
    //挂车营运证车辆有效时间
    private lateinit var tarlierDlyszVehicleTime: TimePickerView
    //挂车行驶证有限时间
    private lateinit var gczEndTime: TimePickerView

    private fun initImagePicker() {
        // ImagePicker is a shared singleton, so these settings stay in effect for any later user
        // of getInstance.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()   //设置图片加载器
        imagePicker.isShowCamera = true  //显示拍照按钮
        imagePicker.isCrop = false        //允许裁剪（单选才有效）
        imagePicker.isSaveRectangle = true //是否按矩形区域保存
        // Only one image can be picked, which matches the single path b passed to recognition and
        // upload.
        imagePicker.selectLimit = 1    //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE  //裁剪框的形状
        imagePicker.focusWidth = 800   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000//保存文件的宽度。单位像素
        imagePicker.outPutY = 1000//保存文件的高度。单位像素

    }

    private fun initMenu() {
        titleMenu("车辆信息", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onRightMenuClick() {
            }

            override fun onBackClick() {
                finish()
                // Called right after finish() so the slide animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
    }

    private fun initSpinner() {
        carViewModel.clflItems = resources.getStringArray(R.array.clfl)
        carViewModel.ccItems = resources.getStringArray(R.array.cc)
        // Drops the last character of the first entry and parses the rest as the default length,
        // e.g. "4.2m" gives 4.2. An entry whose remainder isn't numeric throws
        // NumberFormatException, and an empty array throws on [0].
        val str: String = carViewModel.ccItems[0].substring(0, carViewModel.ccItems[0].length - 1)
        carViewModel.selectCarLen = str.toDouble()
        carViewModel.cplxItems = resources.getStringArray(R.array.cplx)
        carViewModel.axesItems = resources.getStringArray(R.array.axes)
        // Runs only after every item array has been assigned.
        setInvitData()
    }

    private fun initTimePicker() {
        // Each picker writes the date from DateUtils.getTime into its own TextView and recolors
        // that view. Nothing is stored in carViewModel here.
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
     * b is a local image path. It is sent to OCR and, on success, reused for the upload.
     */
    private fun recognizeGCVehicleLicense(b: String) {
        var p = OcrRequestParams()
        p.imageFile = File(b)
        OCR.getInstance(this).recognizeVehicleLicense(p, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                val obj = JSONObject(result.jsonRes)

                Log.e("result", "result is " + obj)
                // If the response has no words_result, getString throws a JSONException and none
                // of the fields below are filled.
                val wordobj = JSONObject(obj.getString("words_result"))
                //号牌号码
                if (wordobj.has("号牌号码")) {
                    // Each field arrives as a nested object. Its text is read from "words", and
                    // getString throws if that key is absent.
                    val hphm = JSONObject(wordobj.getString("号牌号码")).getString("words")
                    // Only non-empty results overwrite stored values, so a blank recognition keeps
                    // whatever was set before.
                    if (!hphm.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.licenseplateno = hphm
                        // The plate number is the only value shown on screen. The other recognized
                        // fields go only into carViewModel.mTrailerInfo.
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

                // This only checks what is stored in mTrailerInfo. Fields are never cleared, so a
                // value left from an earlier scan still counts when a later scan misses that
                // field.
                if (!carViewModel.mTrailerInfo.licenseplateno.isNullOrEmpty() &&
                    !carViewModel.mTrailerInfo.brand.isNullOrEmpty() &&
                    !carViewModel.mTrailerInfo.standardvehicletype.isNullOrEmpty() &&
                    !carViewModel.mTrailerInfo.vehiclelicenseissueorg.isNullOrEmpty() &&
                    !carViewModel.mTrailerInfo.ownerP.isNullOrEmpty()
                ) {
                    Log.d(TAG, carViewModel.mTrailerInfo.toString())
                    // The image at b is uploaded only when all five fields are non-empty. If any
                    // is missing, nothing is uploaded and no message is shown.
                    upLoadImg(carViewModel.mCarInfo.licenseplateno ?: "", b, 9)
                }
            }

            // On failure nothing in mTrailerInfo changes and no upload happens.
            override fun onError(error: OCRError) {
                showToast("识别失败")
            }
        })
    }

}
