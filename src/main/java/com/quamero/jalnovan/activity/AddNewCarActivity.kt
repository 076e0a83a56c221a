/*
 * Runs the screen where a user registers a vehicle. Vehicle details come from three sources: Baidu
 * OCR on photographed licenses, a server search by plate number, and manual pickers and text
 * fields. Document photos are uploaded one slot at a time. A numeric image type is stored in
 * carViewModel.selectImgType before each upload, and saveImgPath reads it back when the upload
 * result arrives to decide which URL field and which preview it updates. All entered state lives
 * in carViewModel (mCarInfo, mTrailerInfo, the trailer map). Network results arrive through the
 * LiveData observers registered in initEvent. doSave validates everything, then shows a
 * confirmation dialog before save submits the request.
 */
package com.quamero.jalnovan.activity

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
import androidx.lifecycle.Observer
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
import com.lxj.xpopup.XPopup
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.io.File

/**
 * Acts as the click listener for most views; onClick dispatches on the view id.
 */
class AddNewCarActivity : BaseActivity(), View.OnClickListener {
    private val TAG = AddNewCarActivity::class.java.simpleName

    /**
     * Camera request for the main vehicle license; onActivityResult sends its RESULT_OK result to
     * recognizeVehicleLicense.
     */
    private val REQUEST_CODE_VEHICLE_LICENSE = 0x78
    /**
     * Camera request for the trailer license; onActivityResult sends its RESULT_OK result to
     * recognizeGCVehicleLicense.
     */
    private val REQUEST_CODE_GCVEHICLE_LICENSE = 0x79
    private val CAMERA_PERMISSION_REQUEST_CODE = 0x03EC
    /**
     * Request code that selectImg uses for ImageGridActivity; only results with
     * ImagePicker.RESULT_CODE_ITEMS are accepted for it.
     */
    private val REQUEST_CODE_SELECT = 100
    /**
     * Checked only with ImagePicker.RESULT_CODE_BACK in onActivityResult; that branch also uploads
     * the first returned image.
     */
    private val REQUEST_CODE_PREVIEW = 101
    /**
     * These seven pickers are assigned in initTimePicker and shown from onClick. Because init runs
     * inside onCreate before any click can happen, they are set by the time they are used.
     */
    private lateinit var dlyszStartTime: TimePickerView
    private lateinit var dlyszEndTime: TimePickerView
    private lateinit var xszEndTime: TimePickerView
    private lateinit var gczEndTime: TimePickerView
    private lateinit var tarlierDlyszStartTime: TimePickerView
    private lateinit var tarlierDlyszEndTime: TimePickerView
    private lateinit var tarlierDlyszVehicleTime: TimePickerView


    /**
     * Created on first use. It is shown before carSearch, addNewCar and upLoadRzImg, and the
     * matching observers dismiss it whether the call succeeded or failed. getCompanyBusiness runs
     * without it.
     */
    private val loadingView by lazy {
        LoadingViewUtil.init(this)
    }

    /**
     * Activity-scoped ViewModel obtained lazily; it holds all form state, the option arrays and
     * the token flag shared by every method here.
     */
    private val carViewModel by lazy { ViewModelProviders.of(this).get(CarViewModel::class.java) }

    /**
     * Base-class hook returning the title bar view found by id; it is null if the layout has no
     * such view.
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    companion object {

        /**
         * Opens this screen with a right-to-left slide; the back paths in initMenu and
         * showSuccessView play the opposite animation pair.
         */
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<AddNewCarActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }


    /**
     * Order matters. The picker and time-picker setup comes before any handler that uses them.
     * initEvent registers the LiveData observers before initData can trigger any request.
     * initAccessToken only starts an asynchronous request, so OCR entry points may run before the
     * token flag is set.
     */
    override fun init() {
        initImagePicker()
        initTimePicker()
        initAccessToken()
        initMenu()
        initEvent()
        initData()
    }

    private fun initImagePicker() {
        // ImagePicker is a process-wide singleton, so these settings also apply to any other
        // screen that reads ImagePicker.getInstance().
        ImagePicker.getInstance().apply {
            imageLoader = GlideImageLoader()
            isShowCamera = true
            isCrop = false
            isSaveRectangle = true

            // With a limit of one, onActivityResult only ever uses images[0] of the returned list.
            selectLimit = 1
            style = CropImageView.Style.RECTANGLE
            focusWidth = 800
            focusHeight = 800
            outPutX = 1000
            outPutY = 1000
        }
    }

    private fun initTimePicker() {
        // The ARGB literals do not fit in Int, so they are written as Long and narrowed.
        // 0xFF333333 becomes a negative Int whose bit pattern is the same opaque colour.
        val submitColor = 0xFF333333.toInt()
        val cancelColor = 0xFF999999.toInt()
        // Every picker writes DateUtils.getTime(date) into one TextView and switches its colour to
        // the filled-in style. These TextViews are the only place the chosen dates are kept;
        // doSave reads them back. This one writes into tv_tarlier_dlysz_end_time.
        tarlierDlyszVehicleTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val dateStr = DateUtils.getTime(date)
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).text = dateStr
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))

        })
            .setCancelColor(cancelColor)
            .setSubmitColor(submitColor)
            .build()
        tarlierDlyszStartTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val dateStr = DateUtils.getTime(date)
            findViewById<TextView>(R.id.tv_tarlier_dlysz_start).text = dateStr
            findViewById<TextView>(R.id.tv_tarlier_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))

        })
            .setCancelColor(cancelColor)
            .setSubmitColor(submitColor)
            .build()
        tarlierDlyszEndTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val dateStr = DateUtils.getTime(date)
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end).text = dateStr
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))

        })
            .setCancelColor(cancelColor)
            .setSubmitColor(submitColor)
            .build()
        dlyszStartTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val dateStr = DateUtils.getTime(date)
            findViewById<TextView>(R.id.tv_dlysz_start).text = dateStr
            findViewById<TextView>(R.id.tv_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))

        })
            .setCancelColor(cancelColor)
            .setSubmitColor(submitColor)
            .build()

        dlyszEndTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val dateStr = DateUtils.getTime(date)
            findViewById<TextView>(R.id.tv_dlysz_end).text = dateStr
            findViewById<TextView>(R.id.tv_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))

        })
            .setCancelColor(cancelColor)
            .setSubmitColor(submitColor)
            .build()
        xszEndTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val dateStr = DateUtils.getTime(date)
            findViewById<TextView>(R.id.tv_vehicle_license_end_time).text = dateStr
            findViewById<TextView>(R.id.tv_vehicle_license_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))

        })
            .setCancelColor(cancelColor)
            .setSubmitColor(submitColor)
            .build()
        gczEndTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val dateStr = DateUtils.getTime(date)
            findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).text = dateStr
            findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))


        })
            .setCancelColor(cancelColor)
            .setSubmitColor(submitColor)
            .build()

    }

    /**
     * Requests the OCR access token asynchronously. Success only sets carViewModel.hasGotToken,
     * which checkTokenStatus reads before every camera launch. On error the flag keeps its
     * previous value and the failure is only logged.
     */
    private fun initAccessToken() {
        OCR.getInstance(this@AddNewCarActivity).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                accessToken.accessToken
                carViewModel.hasGotToken = true

            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("initAccessToken", error.message.toString())
            }
        }, this@AddNewCarActivity)

    }

    /**
     * The back button finishes the screen with the reverse slide; the right menu action does
     * nothing.
     */
    private fun initMenu() {
        titleMenu("车辆信息", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    /**
     * Without a login token this returns before initSpinner. The option arrays and selectCarLen
     * then keep whatever the ViewModel already held, and the trailer sections keep their layout
     * defaults.
     */
    private fun initData() {

        val token: String? = carViewModel.getToken()
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        initSpinner()


    }

    private fun initEvent() {
        // Starts with the input panel visible and the details list hidden; tv_need_input switches
        // to manual entry without running a search.
        findViewById<RelativeLayout>(R.id.layout_input).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.GONE
        findViewById<TextView>(R.id.tv_need_input).setOnClickListener {
            findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE
        }
        // Reveals the trailer and extra-image sections with the same four visibility changes that
        // setInvitData applies to long vehicles, and hides this button.
        findViewById<RelativeLayout>(R.id.layout_more).setOnClickListener {
            findViewById<LinearLayout>(R.id.layout_trailer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_other_img).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_more).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_hideinfo).visibility = View.VISIBLE
        }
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

        // Swaps the three trailer-slot tip labels between two sets of ViewModel constants. doSave
        // reads the same checkbox to choose its trailer messages and rules. saveImgPath overwrites
        // these tips with a status text after an upload, and toggling the box afterwards replaces
        // that status text again.
        findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                findViewById<TextView>(R.id.tv_gcz_zy_tips).text = carViewModel.CHAO_MAIN_DEFAULT_NAME
                findViewById<TextView>(R.id.tv_gcz_z_tips).text = carViewModel.CHAO_POSITIVE_DEFAULT_NAME
                findViewById<TextView>(R.id.tv_gcz_f_tips).text = carViewModel.CHAO_NEGATIVE_DEFAULT_NAME
            }else{
                findViewById<TextView>(R.id.tv_gcz_zy_tips).text = carViewModel.TRAILER_MAIN_DEFAULT_NAME
                findViewById<TextView>(R.id.tv_gcz_z_tips).text = carViewModel.TRAILER_POSITIVE_DEFAULT_NAME
                findViewById<TextView>(R.id.tv_gcz_f_tips).text = carViewModel.TRAILER_NEGATIVE_DEFAULT_NAME
            }
        }

        // result is a Kotlin Result. Fields are filled only when it holds a response with code 0,
        // and that replaces mCarInfo through setLocalCarInfo. A response with another code has no
        // exception, so no toast appears. The loading view is dismissed in every case.
        carViewModel.carSearchLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                val carInfo = response.data
                findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE
                setLocalCarInfo(carInfo)
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })
        // There is no code check here: any non-null response fills the transport and business
        // fields, passing nulls through to setters that ignore them. No loading view was shown for
        // this call, so none is dismissed.
        carViewModel.companyBusinessLiveData.observe(this, Observer { result ->

            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()

            if (response != null) {
                setTransCardInfo(response.transport)
                setUsccInfo(response.business)

            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
        })
        // A response with code 0 opens the success dialog, whose button ends the screen. Other
        // outcomes only toast when the Result carries an exception.
        carViewModel.addNewCarLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                showSuccessView("添加成功！")
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })

        // saveImgPath reads carViewModel.selectImgType when this response arrives, not when the
        // request was sent. The type set by the latest upLoadImg or selectImg therefore decides
        // which field receives the returned path.
        carViewModel.upLoadRzImgLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                showToast("照片上传成功")
                val data = response.data
                val path = data.path
                saveImgPath(path)

            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })



    }

    // Stores the uploaded path for the current image type and marks that slot as passed
    private fun saveImgPath(path: String) {
        // Each known type writes the server path into one mCarInfo URL field. It then shows that
        // slot's image, hides its example layout, shows its status icon and sets its tip text.
        // Types outside these nine, for example 6 or 13, change nothing. The type set matches
        // upLoadImg's when.
        when (carViewModel.selectImgType) {
            4 -> {
                carViewModel.mCarInfo.xszUrl = path
                findViewById<RoundImageView>(R.id.img_xsz_zy).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_xsz_zy_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_xsz_zy_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_xsz_zy_tips).text = "已通过"

            }
            7 -> {
                carViewModel.mCarInfo.xszzyurl = path
                findViewById<RoundImageView>(R.id.img_xsz_z).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_xsz_z_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_xsz_z_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_xsz_z_tips).text = "已通过"

            }
            8 -> {
                carViewModel.mCarInfo.xszfyurl = path
                findViewById<RoundImageView>(R.id.img_xsz_f).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_xsz_f_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_xsz_f_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_xsz_f_tips).text = "已通过"

            }
            9 -> {
                // Type 9 is reached both from the trailer OCR path and from the picker when the
                // checkbox is set. Either way the path lands in trailerlicensehomeurl, which
                // doSave requires for matching trailer vehicles.
                carViewModel.mCarInfo.trailerlicensehomeurl = path
                findViewById<RoundImageView>(R.id.img_gcz_zy).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_zy_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_zy_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_zy_tips).text = "已通过"

            }
            10 -> {
                carViewModel.mCarInfo.trailerlicensesubpositiveurl = path
                findViewById<RoundImageView>(R.id.img_gcz_z).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_z_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_z_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_z_tips).text = "已通过"

            }
            11 -> {
                carViewModel.mCarInfo.trailerlicensesubnegativeurl = path
                findViewById<RoundImageView>(R.id.img_gcz_f).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_f_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_f_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_f_tips).text = "已通过"

            }
            5 -> {
                carViewModel.mCarInfo.transportationcerturl = path
                findViewById<RoundImageView>(R.id.img_dlysz).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_dlysz_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_dlysz_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_dlysz_tips).text = "已通过"

            }
            12 -> {
                carViewModel.mCarInfo.transportbusinesslicenceurl = path
                findViewById<RoundImageView>(R.id.img_dlysjyxkz).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_dlysjyxkz_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_dlysjyxkz_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_dlysjyxkz_tips).text = "已通过"

            }

            14 -> {
                // Type 14 fills trailerTransportLicenseUrl, which doSave only puts into the
                // trailer map, and only when it is non-empty.
                carViewModel.mCarInfo.trailerTransportLicenseUrl = path
                findViewById<RoundImageView>(R.id.img_gcz_dlysz).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_dlysz_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_dlysz_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_dlysz_tips).text = "已通过"

            }


        }
    }


    /**
     * Both camera routes read FileUtil.getSaveFile, the same file onClick passed as
     * KEY_OUTPUT_FILE_PATH. Each new capture overwrites it, and recognition always reads the
     * latest capture. Picker results upload images[0] under the type that selectImg stored. A
     * missing plate is sent as an empty string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode must be RESULT_OK. A cancelled camera falls through to the ImagePicker
        // branches, which compare against other result codes.
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            recognizeVehicleLicense(filePath)
        } else if (requestCode == REQUEST_CODE_GCVEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            recognizeGCVehicleLicense(filePath)
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val licenseplateno = carViewModel.mCarInfo.licenseplateno
                    upLoadImg(licenseplateno ?: "", images[0].path, carViewModel.selectImgType)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val licenseplateno = carViewModel.mCarInfo.licenseplateno
                    upLoadImg(licenseplateno ?: "", images[0].path, carViewModel.selectImgType)
                }
            }
        }
    }


    /**
     * Parses words_result from the OCR JSON, where each recognised key maps to an object holding a
     * "words" string. A found plate is written to both plate fields before doSerach, because
     * doSerach reads editinputcph. Keys that are missing or empty leave the earlier mCarInfo
     * values in place. If the search then succeeds, setLocalCarInfo replaces mCarInfo with the
     * server record.
     */
    private fun recognizeVehicleLicense(filePath: String) {
        val param = OcrRequestParams()
        param.setImageFile(File(filePath))
        OCR.getInstance(this@AddNewCarActivity).recognizeVehicleLicense(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                // The panels switch before parsing, so the details list is shown even when nothing
                // is recognised.
                findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
                val json = JSONObject(result.jsonRes)
                Log.e("result", "result is $json")
                val word_result = json.getString("words_result")
                val data = JSONObject(word_result)
                if (data.has("号牌号码")) {
                    val licenseplateno = JSONObject(data.getString("号牌号码")).getString("words")
                    if (licenseplateno.isNotEmpty()) {
                        carViewModel.mCarInfo.licenseplateno = licenseplateno
                        findViewById<EditText>(R.id.editinputcph).setText(licenseplateno)
                        findViewById<EditText>(R.id.editLicenseNo).setText(licenseplateno)
                        doSerach()
                    }
                }
                if (data.has("品牌型号")) {
                    val brand = JSONObject(data.getString("品牌型号")).getString("words")
                    if (brand.isNotEmpty()) {
                        carViewModel.mCarInfo.brand = brand
                    }
                }
                if (data.has("车辆类型")) {
                    val vehicleType = JSONObject(data.getString("车辆类型")).getString("words")
                    if (vehicleType.isNotEmpty()) {
                        carViewModel.mCarInfo.standardvehicletype = vehicleType
                    }
                }
                if (data.has("车辆识别代号")) {
                    val vehicleIdentityCode = JSONObject(data.getString("车辆识别代号")).getString("words")
                    if (vehicleIdentityCode.isNotEmpty()) {
                        carViewModel.mCarInfo.vehicleidentitycode = vehicleIdentityCode
                    }
                }
                if (data.has("发动机号码")) {
                    val engineNum = JSONObject(data.getString("发动机号码")).getString("words")
                    if (engineNum.isNotEmpty()) {
                        carViewModel.mCarInfo.enginenumber = engineNum
                    }
                }
                if (data.has("所有人")) {
                    val owner = JSONObject(data.getString("所有人")).getString("words")
                    if (owner.isNotEmpty()) {
                        carViewModel.mCarInfo.ownerP = owner
                    }
                }
                if (data.has("注册日期")) {
                    val regesterDate = JSONObject(data.getString("注册日期")).getString("words")
                    if (regesterDate.isNotEmpty()) {
                        // Dates go through DateUtils.formatTime before storage, so mCarInfo keeps
                        // the reformatted text rather than the raw OCR words.
                        carViewModel.mCarInfo.vehiclelicenseregistertime = DateUtils.formatTime(regesterDate)
                    }
                }
                if (data.has("发证日期")) {
                    val issuedDate = JSONObject(data.getString("发证日期")).getString("words")
                    if (issuedDate.isNotEmpty()) {
                        carViewModel.mCarInfo.vehiclelicenseissuetime = DateUtils.formatTime(issuedDate)
                    }
                }
                if (data.has("发证单位")) {
                    val certificateIssuingUnit = JSONObject(data.getString("发证单位")).getString("words")
                    if (certificateIssuingUnit.isNotEmpty()) {
                        carViewModel.mCarInfo.vehiclelicenseissueorg = certificateIssuingUnit
                    }
                }
                // Because earlier values survive, this check sees the merged state. A second
                // capture lacking a brand still passes if an earlier one set it. On success the
                // captured file is uploaded as type 4 and the company lookup starts.
                if (!carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()
                    && !carViewModel.mCarInfo.brand.isNullOrEmpty()
                    && !carViewModel.mCarInfo.standardvehicletype.isNullOrEmpty()
                    && !carViewModel.mCarInfo.vehiclelicenseissueorg.isNullOrEmpty()
                    && !carViewModel.mCarInfo.ownerP.isNullOrEmpty()
                ) {
                    upLoadImg(carViewModel.mCarInfo.licenseplateno ?: "", filePath, 4)
                    doCheckInfo()

                } else {
                    showToast("识别未通过，请重新识别！")
                }


            }

            // On failure the screen still switches to the details list, so the user can type the
            // values instead.
            override fun onError(error: OCRError) {
                findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
                showToast("识别失败")
            }
        })
    }

    /**
     * Uses the same vehicle-license OCR and parsing as the main license, but fills mTrailerInfo
     * and only the trailer plate field. It neither switches panels nor starts a search. On a
     * passing check it uploads as type 9 with the main vehicle's plate as licensePlateNo. A
     * failing check gives no message.
     */
    private fun recognizeGCVehicleLicense(filePath: String) {
        val param = OcrRequestParams()
        param.setImageFile(File(filePath))
        OCR.getInstance(this@AddNewCarActivity).recognizeVehicleLicense(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                val json = JSONObject(result.jsonRes)
                Log.e("result", "result is $json")
                val word_result = json.getString("words_result")
                val data = JSONObject(word_result)
                if (data.has("号牌号码")) {
                    val licenseplateno = JSONObject(data.getString("号牌号码")).getString("words")
                    if (licenseplateno.isNotEmpty()) {
                        carViewModel.mTrailerInfo.licenseplateno = licenseplateno
                        findViewById<EditText>(R.id.editTrailerNo).setText(licenseplateno)
                    }
                }
                if (data.has("品牌型号")) {
                    val brand = JSONObject(data.getString("品牌型号")).getString("words")
                    if (brand.isNotEmpty()) {
                        carViewModel.mTrailerInfo.brand = brand
                    }
                }
                if (data.has("车辆类型")) {
                    val vehicleType = JSONObject(data.getString("车辆类型")).getString("words")
                    if (vehicleType.isNotEmpty()) {
                        carViewModel.mTrailerInfo.standardvehicletype = vehicleType
                    }
                }
                if (data.has("车辆识别代号")) {
                    val vehicleIdentityCode = JSONObject(data.getString("车辆识别代号")).getString("words")
                    if (vehicleIdentityCode.isNotEmpty()) {
                        carViewModel.mTrailerInfo.vehicleidentitycode = vehicleIdentityCode
                    }
                }
                if (data.has("发动机号码")) {
                    val engineNum = JSONObject(data.getString("发动机号码")).getString("words")
                    if (engineNum.isNotEmpty()) {
                        carViewModel.mTrailerInfo.enginenumber = engineNum
                    }
                }
                if (data.has("所有人")) {
                    val owner = JSONObject(data.getString("所有人")).getString("words")
                    if (owner.isNotEmpty()) {
                        carViewModel.mTrailerInfo.ownerP = owner
                    }
                }
                if (data.has("注册日期")) {
                    val regesterDate = JSONObject(data.getString("注册日期")).getString("words")
                    if (regesterDate.isNotEmpty()) {
                        carViewModel.mTrailerInfo.vehiclelicenseregistertime = DateUtils.formatTime(regesterDate)
                    }
                }
                if (data.has("发证日期")) {
                    val issuedDate = JSONObject(data.getString("发证日期")).getString("words")
                    if (issuedDate.isNotEmpty()) {
                        carViewModel.mTrailerInfo.vehiclelicenseissuetime = DateUtils.formatTime(issuedDate)
                    }
                }
                if (data.has("发证单位")) {
                    val certificateIssuingUnit = JSONObject(data.getString("发证单位")).getString("words")
                    if (certificateIssuingUnit.isNotEmpty()) {
                        carViewModel.mTrailerInfo.vehiclelicenseissueorg = certificateIssuingUnit
                    }
                }
                if (!carViewModel.mTrailerInfo.licenseplateno.isNullOrEmpty()
                    && !carViewModel.mTrailerInfo.brand.isNullOrEmpty()
                    && !carViewModel.mTrailerInfo.standardvehicletype.isNullOrEmpty()
                    && !carViewModel.mTrailerInfo.vehiclelicenseissueorg.isNullOrEmpty()
                    && !carViewModel.mTrailerInfo.ownerP.isNullOrEmpty()
                ) {
                    upLoadImg(carViewModel.mCarInfo.licenseplateno ?: "", filePath, 9)

                }


            }

            override fun onError(error: OCRError) {
                showToast("识别失败")
            }
        })
    }


    /**
     * Toasts when the token is missing and returns the flag, so callers can write `if
     * (!checkTokenStatus()) return`.
     */
    private fun checkTokenStatus(): Boolean {
        if (!carViewModel.hasGotToken) {
            showToast("自动识别token还未成功获取")
        }
        return carViewModel.hasGotToken
    }

    /**
     * Loads the four option arrays into the ViewModel. It derives the default length from the
     * first length entry, then applies the matching section visibility through setInvitData.
     */
    private fun initSpinner() {
        carViewModel.clflItems = resources.getStringArray(R.array.clfl)
        carViewModel.ccItems = resources.getStringArray(R.array.cc)

        // Drops the last character and parses the rest. An entry such as "6.8M" gives 6.8. An
        // entry whose remaining text is not numeric throws NumberFormatException here.
        carViewModel.selectCarLen = carViewModel.ccItems[0].substring(0, carViewModel.ccItems[0].length - 1).toDouble()
        carViewModel.cplxItems = resources.getStringArray(R.array.cplx)
        carViewModel.axesItems = resources.getStringArray(R.array.axes)

        setInvitData()
    }

    /**
     * The fourth argument of asCenterList is the pre-checked index, so item 1 starts checked. The
     * id lookup result goes through toString(). If getInstance or the lookup returns null, clfl
     * becomes the non-empty text "null" and still passes doSave's empty check.
     */
    private fun showClflView() {
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("车辆分类", carViewModel.clflItems, null, 1
            ) { position, text ->
                carViewModel.mCarInfo.clfl = CarInfoUtils.getInstance()?.getFlIdByValue(carViewModel.clflItems[position]).toString()
                // The picked text fills standardvehicletype only when OCR or the search left it
                // empty. doSave compares its suffix against the clfl prefix.
                if (carViewModel.mCarInfo.standardvehicletype.isNullOrEmpty()) {
                    carViewModel.mCarInfo.standardvehicletype = text
                }
                findViewById<TextView>(R.id.tv_clfl).text = text
                findViewById<TextView>(R.id.tv_clfl).setTextColor(resources.getColor(R.color.login_account_text_clolor))

            }
            .show()

    }

    /**
     * Stores the raw entry as carLen and re-parses it with the same last-character rule. It then
     * refreshes the trailer section visibility so the form matches the new length.
     */
    private fun showCarLenView() {
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("车辆长度", carViewModel.ccItems, null, 1
            ) { position, text ->
                carViewModel.mCarInfo.carLen = carViewModel.ccItems[position]
                carViewModel.selectCarLen = carViewModel.ccItems[position].substring(0, carViewModel.ccItems[position].length - 1).toDouble()
                setInvitData()
                findViewById<TextView>(R.id.tv_cd).text = text
                findViewById<TextView>(R.id.tv_cd).setTextColor(resources.getColor(R.color.login_account_text_clolor))

            }
            .show()

    }

    /**
     * Same id lookup as showClflView. A null lookup result turns cplx into the text "null".
     */
    private fun showCplxView() {
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("车牌类型", carViewModel.cplxItems, null, 1
            ) { position, text ->
                carViewModel.mCarInfo.cplx = CarInfoUtils.getInstance()?.getLxIdByValue(carViewModel.cplxItems[position]).toString()
                findViewById<TextView>(R.id.tv_cplx).text = text
                findViewById<TextView>(R.id.tv_cplx).setTextColor(resources.getColor(R.color.login_account_text_clolor))

            }
            .show()

    }

    /**
     * Index -1 leaves nothing pre-checked. Each entry must be an integer string, because
     * text.toInt() throws otherwise. The label shows the number with a unit suffix appended.
     */
    private fun showAxesView() {
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("车辆轴数", carViewModel.axesItems, null, -1
            ) { position, text ->
                carViewModel.mCarInfo.axesNum = text.toInt()
                findViewById<TextView>(R.id.tv_axes_num).text = text + " 轴"
                findViewById<TextView>(R.id.tv_axes_num).setTextColor(resources.getColor(R.color.login_account_text_clolor))

            }
            .show()

    }

    /**
     * Lengths below 4.5 hide the trailer and extra-image sections and show the "more" button; for
     * example 4.2 hides them and 6.8 shows them. The "more" button can reveal them again later.
     * doSave uses its own threshold (greater than 4.2) for the trailer and transport checks.
     */
    private fun setInvitData() {
        if (carViewModel.selectCarLen < 4.5) {
            findViewById<LinearLayout>(R.id.layout_trailer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_other_img).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_more).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_hideinfo).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_trailer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_other_img).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_more).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_hideinfo).visibility = View.VISIBLE
        }

    }

    private fun selectImg(type: Int) {
        // The type is stored before the dialog opens because the picker result arrives later, in
        // onActivityResult. Dismissing the dialog leaves the stored type changed.
        carViewModel.selectImgType = type
        PhotoSelectDialog.showView(supportFragmentManager, "PhotoSelectView", object : OnPhotoSelectListener {
            override fun onSelect(t: Int) {
                // Both choices open ImageGridActivity with REQUEST_CODE_SELECT; option 0 adds the
                // take-picture extra.
                when (t) {
                    // 0: take a photo, 1: pick from the album
                    0 -> {
                        val intent = Intent(this@AddNewCarActivity, ImageGridActivity::class.java)
                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                    1 -> {
                        val intent = Intent(this@AddNewCarActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                }
            }

        })
    }

    /**
     * Validates editinputcph before searching: empty text and texts longer than 8 characters are
     * rejected with a toast. Otherwise the plate is upper-cased, so "abc123" is sent as "ABC123",
     * with a bearer token header. The result is handled by the carSearchLiveData observer.
     */
    private fun doSerach() {
        val licenseplateno = findViewById<EditText>(R.id.editinputcph).text.toString()

        if (licenseplateno.isEmpty()) {
            showToast("请输入车牌号！")
            return
        } else if (licenseplateno.length > 8) {
            showToast("请输入正确车牌号！")
            return
        } else {
            val licenseplateno1 = licenseplateno.toUpperCase()
            val headers = mapOf("Authorization" to ("bearer " + carViewModel.getToken()))
            val params = mapOf("licenseplateno" to licenseplateno1)
            loadingView.show()
            carViewModel.carSearch(RequestEntity(headers, params))
        }

    }

    /**
     * Needs both plate and owner in mCarInfo. These are normally set by OCR, since this runs right
     * after a passing recognition. The lookup sends vehiclePlate and entName, and
     * companyBusinessLiveData fills the transport and business fields from the reply.
     */
    private fun doCheckInfo() {
        val licenseplateno = carViewModel.mCarInfo.licenseplateno
        if (licenseplateno.isNullOrEmpty()) {
            showToast("请输入车牌号！")
            return
        }
        val owner = carViewModel.mCarInfo.ownerP
        if (owner.isNullOrEmpty()) {
            showToast("请输入车辆所有人！")
            return
        }
        val headers = mapOf("Authorization" to ("bearer " + carViewModel.getToken()))
        val params = mapOf("vehiclePlate" to licenseplateno, "entName" to owner)
        carViewModel.getCompanyBusiness(RequestEntity(headers, params))

    }

    /**
     * Asks the user to confirm the plate taken from the payload. Only the confirming button calls
     * save. Cancelling does nothing, so the user can correct the field and press save again, which
     * rebuilds the payload.
     */
    private fun showCphTips(data: Map<String, String>) {
        val tips = "您的车牌号为：" + data["licenseplateno"] + ",请确认是否正确？"
        DialogView.showView("提示", tips, "有误", "正确", supportFragmentManager, "showCphTips", object : OnAcceptAgreListener {
            override fun onCancel() {

            }

            override fun onSelect() {
                save(data)
            }

        })
    }

    /**
     * Only non-null values overwrite the fields; anything the reply omits keeps its current text.
     */
    private fun setTransCardInfo(data: TransportLicenseResult?) {
        if (data != null) {
            data.transportlicenseno?.let { findViewById<EditText>(R.id.editDlysz).setText(it) }
            data.transportlicensestarttime?.let {
                findViewById<TextView>(R.id.tv_dlysz_start).text = it
                findViewById<TextView>(R.id.tv_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
            data.transportlicenseendtime?.let {
                findViewById<TextView>(R.id.tv_dlysz_end).text = it
                findViewById<TextView>(R.id.tv_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        }

    }

    private fun setUsccInfo(data: BusinessLicenseResult?) {
        if (data != null) {
            // The literal string "null" is skipped as well as empty text, so a serialised null is
            // not shown as a licence number.
            if (!data.licenseNo.isNullOrEmpty()&&data.licenseNo!="null") findViewById<EditText>(R.id.editJyxkz).setText(data.licenseNo)
            if (!data.socialCreditCode.isNullOrEmpty()) findViewById<EditText>(R.id.editShxydm).setText(data.socialCreditCode)


        }

    }


    /**
     * Records the type so the upload observer can route the returned path. It previews the local
     * file at once in the slot's image view. Caches are skipped because camera captures reuse one
     * file path, so a cached copy could show an older capture. Types without a view still upload.
     */
    private fun upLoadImg(cph: String, filePath: String, imageType: Int) {
        carViewModel.selectImgType = imageType
        val imgView: ImageView? = when (imageType) {
            4 -> findViewById<RoundImageView>(R.id.img_xsz_zy)
            7 -> findViewById<RoundImageView>(R.id.img_xsz_z)
            8 -> findViewById<RoundImageView>(R.id.img_xsz_f)
            9 -> findViewById<RoundImageView>(R.id.img_gcz_zy)
            14 -> findViewById<RoundImageView>(R.id.img_gcz_dlysz)
            10 -> findViewById<RoundImageView>(R.id.img_gcz_z)
            11 -> findViewById<RoundImageView>(R.id.img_gcz_f)
            5 -> findViewById<RoundImageView>(R.id.img_dlysz)
            12 -> findViewById<RoundImageView>(R.id.img_dlysjyxkz)
            else -> {
                null
            }
        }
        if (imgView != null) {
            imgView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(this).load(filePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imgView)

        }
        val headers = mapOf("Authorization" to ("bearer " + carViewModel.getToken()))
        // The request carries the local file path, the type as text and the plate; the ViewModel's
        // upLoadRzImg performs the upload.
        val params = mapOf("imgType" to imageType.toString(), "licensePlateNo" to cph, "path" to filePath)
        loadingView.show()
        carViewModel.upLoadRzImg(RequestEntity(headers, params))

    }

    /**
     * Replaces mCarInfo with the server record, so fields set earlier by OCR or pickers are
     * dropped unless the record carries them. Text fields with an else branch are cleared when
     * empty. The selector labels and end dates keep their previous text when the record has no
     * value.
     */
    private fun setLocalCarInfo(carInfo: CarInfo) {
        carViewModel.mCarInfo = carInfo
        with(carViewModel.mCarInfo) {
            if (!trailerno.isNullOrEmpty()) findViewById<EditText>(R.id.editTrailerNo).setText(trailerno)
            // A trailer JSON that Gson cannot parse is only printed, and mTrailerInfo keeps its
            // previous value.
            if (!trailer.isNullOrEmpty()) {
                try {
                    carViewModel.mTrailerInfo = Gson().fromJson(trailer, CarInfo::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            axesNum?.let {
                findViewById<TextView>(R.id.tv_axes_num).text = it.toString() + " 轴"
                findViewById<TextView>(R.id.tv_axes_num).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }

            if (!clfl.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_clfl).text = CarInfoUtils.getInstance()?.getFlById(clfl)
                findViewById<TextView>(R.id.tv_clfl).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
            if (!cplx.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_cplx).text = CarInfoUtils.getInstance()?.getLxById(cplx)
                findViewById<TextView>(R.id.tv_cplx).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
            // carLen is known non-empty here; the same last-character rule sets selectCarLen, and
            // the trailer visibility is refreshed to match.
            if (!carLen.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_cd).text = carLen
                findViewById<TextView>(R.id.tv_cd).setTextColor(resources.getColor(R.color.login_account_text_clolor))
                carViewModel.selectCarLen = carLen!!.substring(0, carLen.length - 1).toDouble()
                setInvitData()
            }
            if (!licenseplateno.isNullOrEmpty()) findViewById<EditText>(R.id.editLicenseNo).setText(licenseplateno)
            if (!mobile.isNullOrEmpty()) {
                findViewById<EditText>(R.id.editTel).setText(mobile)
            } else {
                findViewById<EditText>(R.id.editTel).setText("")
            }
            if (!loadP.isNullOrEmpty()) {
                findViewById<EditText>(R.id.editZz).setText(loadP)
            } else {
                findViewById<EditText>(R.id.editZz).setText("")

            }
            if (!transportlicenseno.isNullOrEmpty()) {
                findViewById<EditText>(R.id.editDlysz).setText(transportlicenseno)
            } else {
                findViewById<EditText>(R.id.editDlysz).setText("")
            }
            if (!transportlicensestarttime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_dlysz_start).text = transportlicensestarttime
                findViewById<TextView>(R.id.tv_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            } else {
                findViewById<TextView>(R.id.tv_dlysz_start).text = ""

            }
            if (!transportlicenseendtime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_dlysz_end).text = transportlicenseendtime
                findViewById<TextView>(R.id.tv_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            } else {
                findViewById<TextView>(R.id.tv_dlysz_end).text = ""

            }
            if (!vehicleLicenseEndTime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_vehicle_license_end_time).text = vehicleLicenseEndTime
                findViewById<TextView>(R.id.tv_vehicle_license_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
            if (!trailerVehicleLicenseEndTime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).text = trailerVehicleLicenseEndTime
                findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
            if (!vehicleregistrationcertificateno.isNullOrEmpty()) {
                findViewById<EditText>(R.id.editJdcdjh).setText(vehicleregistrationcertificateno)
            } else {
                findViewById<EditText>(R.id.editJdcdjh).setText("")

            }

            if (!transportbusinesslicenceno.isNullOrEmpty()) {
                findViewById<EditText>(R.id.editJyxkz).setText(transportbusinesslicenceno)
            } else {
                findViewById<EditText>(R.id.editJyxkz).setText("")
            }
            if (!carowneruscc.isNullOrEmpty()) {
                findViewById<EditText>(R.id.editShxydm).setText(carowneruscc)
            } else {
                findViewById<EditText>(R.id.editShxydm).setText("")

            }

            // Empty slots in the first four calls collapse their image view (GONE). The last five
            // keep their space (INVISIBLE). In every case the example layout is shown.
            loadPreview(xszUrl, R.id.img_xsz_zy, R.id.layout_xsz_zy_example, View.GONE)
            loadPreview(xszzyurl, R.id.img_xsz_z, R.id.layout_xsz_z_example, View.GONE)
            loadPreview(xszfyurl, R.id.img_xsz_f, R.id.layout_xsz_f_example, View.GONE)
            loadPreview(trailerlicensehomeurl, R.id.img_gcz_zy, R.id.layout_gcz_zy_example, View.GONE)
            loadPreview(trailerlicensesubpositiveurl, R.id.img_gcz_z, R.id.layout_gcz_z_example, View.INVISIBLE)
            loadPreview(trailerlicensesubnegativeurl, R.id.img_gcz_f, R.id.layout_gcz_f_example, View.INVISIBLE)
            loadPreview(transportationcerturl, R.id.img_dlysz, R.id.layout_dlysz_example, View.INVISIBLE)
            loadPreview(transportbusinesslicenceurl, R.id.img_dlysjyxkz, R.id.layout_dlysjyxkz_example, View.INVISIBLE)
            loadPreview(trailerTransportLicenseUrl, R.id.img_gcz_dlysz, R.id.layout_gcz_dlysz_example, View.INVISIBLE)
            if (!trailerTransportLicenseVehicleTime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).text = trailerTransportLicenseVehicleTime
                findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))

            }
            if (!trailerTransportLicenseStartTime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_tarlier_dlysz_start).text = trailerTransportLicenseStartTime
                findViewById<TextView>(R.id.tv_tarlier_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))

            }
            if (!trailerTransportLicenseEndTime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_tarlier_dlysz_end).text = trailerTransportLicenseEndTime
                findViewById<TextView>(R.id.tv_tarlier_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))

            }
            if (!licenseplateno.isNullOrEmpty()) {
                findViewById<EditText>(R.id.editinputcph).setText(licenseplateno)
            }
        }


    }

    // Shows the stored image in the preview view, or the example layout when there is none
    private fun loadPreview(url: String?, imgId: Int, layoutId: Int, emptyVisibility: Int) {
        // A stored value is passed through PhotoUtils.getPicPreviewUrl before loading, with caches
        // skipped. The image replaces the example layout only when a value exists.
        if (!url.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(url))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(imgId))
            findViewById<RoundImageView>(imgId).visibility = View.VISIBLE
            findViewById<RelativeLayout>(layoutId).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(imgId).visibility = emptyVisibility
            findViewById<RelativeLayout>(layoutId).visibility = View.VISIBLE

        }
    }


    /**
     * The payload has already been validated and confirmed. The addNewCarLiveData observer reports
     * the outcome and dismisses the loading view.
     */
    private fun save(data: Map<String, String>) {
        LogUtil.d(TAG, "params is $data")

        val headers = mapOf("Authorization" to ("bearer " + carViewModel.getToken()))
        loadingView.show()
        carViewModel.addNewCar(RequestEntity(headers, data))
    }

    /**
     * Pressing the button clears the ViewModel's temporary cache, posts EventEntity(5) on RxBus
     * and closes the screen with the back animation.
     */
    private fun showSuccessView(msg: String) {
        TipsView.showView(msg, supportFragmentManager, "successView", object : OnButtonClickListener {
            override fun onPositiveClick() {
                carViewModel.clearTampCache()
                RxBus.getInstance().send(EventEntity(5))
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

        })
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast. Values come partly
     * from mCarInfo (OCR, search, pickers, uploads) and partly from the views, because typed
     * fields and dates exist only in the UI. The trailer and transport rules apply only when
     * selectCarLen is strictly above 4.2. A length of exactly 4.2 skips them.
     */
    private fun doSave() {
        with(carViewModel.mCarInfo) {
            val clfl = this.clfl
            val cplx = this.cplx
            val axesNum = this.axesNum
            val carLen = this.carLen ?: ""
            val ownerP = this.ownerP ?: ""
            val licenseplateno = this.licenseplateno
            val vehicleidentitycode = this.vehicleidentitycode ?: ""
            val enginenumber = this.enginenumber ?: ""
            val brand = this.brand ?: ""
            val standardvehicletype = this.standardvehicletype
            val vehiclelicenseissueorg = this.vehiclelicenseissueorg ?: ""
            val vehiclelicenseregistertime = this.vehiclelicenseregistertime ?: ""
            val vehiclelicenseissuetime = this.vehiclelicenseissuetime ?: ""
            val mobile = findViewById<EditText>(R.id.editTel).text.toString() ?: ""
            val loadP = findViewById<EditText>(R.id.editZz).text.toString() ?: ""
            val transportlicenseno = findViewById<EditText>(R.id.editDlysz).text.toString()
            // Date TextViews still showing the literal "请选择" are treated as unset and become empty
            // strings.
            val transportlicensestarttime = findViewById<TextView>(R.id.tv_dlysz_start).text.toString().let { if (it == "请选择") "" else it }
            val transportlicenseendtime = findViewById<TextView>(R.id.tv_dlysz_end).text.toString().let { if (it == "请选择") "" else it }
            val vehicleregistrationcertificateno = findViewById<EditText>(R.id.editJdcdjh).text.toString()
            val transportbusinesslicenceno = findViewById<EditText>(R.id.editJyxkz).text.toString()
            val carowneruscc = findViewById<EditText>(R.id.editShxydm).text.toString()
            val xszUrl = this.xszUrl ?: ""
            val xszzyurl = this.xszzyurl ?: ""
            val xszfyurl = this.xszfyurl ?: ""
            val trailerlicensehomeurl = this.trailerlicensehomeurl ?: ""
            val trailerlicensesubpositiveurl = this.trailerlicensesubpositiveurl ?: ""
            val trailerlicensesubnegativeurl = this.trailerlicensesubnegativeurl ?: ""
            val transportationcerturl = this.transportationcerturl ?: ""
            val transportbusinesslicenceurl = this.transportbusinesslicenceurl ?: ""
            // The plate sent to the server is the trimmed text of editLicenseNo, not
            // mCarInfo.licenseplateno.
            val editLicense = findViewById<EditText>(R.id.editLicenseNo)
            val inputLicense = editLicense.text.toString().trim()
            val vehicleLicenseEndTime = findViewById<TextView>(R.id.tv_vehicle_license_end_time).text.toString()
            if (inputLicense.isEmpty()) {
                showToast("车牌号为空")
                return
            }
            // The annual end date is checked against the literal directly and is sent as raw view
            // text.
            if (vehicleLicenseEndTime == "请选择") {
                showToast("请选择年审有效期")
                return
            }

            if (clfl.isNullOrEmpty()) {
                showToast("请选择车辆分类！")
                return
            }
            if (cplx.isNullOrEmpty()) {
                showToast("请选择车牌类型！")
                return
            }
            if (carLen.isNullOrEmpty()) {
                showToast("请选择车辆长度！")
                return
            }
            if (axesNum == null) {
                showToast("请选择车辆轴数！")
                return
            }
            if (mobile.isEmpty()) {
                showToast("手机号不能为空！")
                return
            }
            // Only the length is checked: exactly 11 characters, with no test that they are
            // digits.
            if (mobile.length != 11) {
                showToast("请输入正确的手机号！")
                return
            }
            if (loadP.isEmpty()) {
                showToast("载重不能为空！")
                return
            }
            if (xszUrl.isEmpty()) {
                showToast("请上传行驶证！")
                return
            }
            if (xszzyurl.isEmpty()) {
                showToast("请上传行驶证副页正")
                return
            }
            if (xszfyurl.isEmpty()) {
                showToast("请上传行驶证副页反！")
                return
            }
            if (carViewModel.selectCarLen > 4.2) {

                // The clfl prefix "Q" and the vehicle-type suffix must agree. A Q category with
                // another type reports a recognition error, and the reverse asks for a different
                // category. Only when both match does the trailer block below run.
                if (clfl.startsWith("Q") && standardvehicletype.endsWith("牵引车").not()) {
                    showToast("行驶证车辆类型识别错误,错误结果为：$standardvehicletype")
                    return
                }
                if (clfl.startsWith("Q").not() && standardvehicletype.endsWith("牵引车")) {
                    showToast("车辆分类选择错误,请选择牵引车类型")
                    return

                }

                if (clfl.startsWith("Q") && standardvehicletype.endsWith("牵引车")) {
                    if (trailerlicensehomeurl.isEmpty()) {
                        // Which of the three image messages appears follows the checkbox, matching
                        // the labels its listener shows.
                        showToast(if (findViewById<CheckBox>(R.id.checkBox).isChecked) "请上传超限临时号牌！" else "请上传挂车证主页！")
                        return
                    }
                    if (trailerlicensesubpositiveurl.isEmpty()) {
                        showToast(if (findViewById<CheckBox>(R.id.checkBox).isChecked) "请上传超限临时号牌背面！" else "请上传挂车证副页正！")
                        return
                    }
                    if (trailerlicensesubnegativeurl.isEmpty()) {
                        showToast(if (findViewById<CheckBox>(R.id.checkBox).isChecked) "请上传超限运输车辆通行证！" else "请上传挂车证副页反面！")
                        return
                    }
                    val trailerno = findViewById<EditText>(R.id.editTrailerNo).text.toString()
                    if (trailerno.isEmpty()) {
                        showToast("请输入挂车车牌号")
                        return
                    }
                    // This date is mandatory, while the three trailer transport dates below are
                    // optional and only added to the map when set.
                    val trailerVehicleLicenseEndTime = findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).text.toString().let { if (it == "请选择") "" else it }

                    if (trailerVehicleLicenseEndTime.isEmpty()) {
                        showToast("请选择挂车年审有效期")
                        return
                    }

                    val trailerTransportLicenseUrl = carViewModel.mCarInfo.trailerTransportLicenseUrl ?: ""
                    val trailerTransportLicenseVehicleTime = findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).text.toString().let { if (it == "请选择") "" else it }
                    val trailerTransportLicenseStartTime = findViewById<TextView>(R.id.tv_tarlier_dlysz_start).text.toString().let { if (it == "请选择") "" else it }
                    val trailerTransportLicenseEndTime = findViewById<TextView>(R.id.tv_tarlier_dlysz_end).text.toString().let { if (it == "请选择") "" else it }
                    var trailerBrand = ""
                    var trailerVehicleIndentityCode = ""
                    var trailerOwnerP = ""
                    var trailerStandardvehicletype = ""
                    var trailervehiclelicenseregistertime = ""
                    var trailervehiclelicenseissuetime = ""
                    // With the checkbox set, the trailer plate must end in "超", and the OCR
                    // trailer fields stay empty. Otherwise they are copied from mTrailerInfo,
                    // which recognizeGCVehicleLicense or the search filled.
                    if (findViewById<CheckBox>(R.id.checkBox).isChecked) {
                        if (trailerno.endsWith("超").not()) {
                            showToast("超限挂车车牌号错误")
                            return
                        }

                    } else {
                        with(carViewModel.mTrailerInfo) {
                            trailerStandardvehicletype = this.standardvehicletype ?: ""
                            trailerVehicleIndentityCode = this.vehicleidentitycode ?: ""
                            trailerOwnerP = this.ownerP ?: ""
                            trailerBrand = this.brand ?: ""
                            trailervehiclelicenseregistertime = this.vehiclelicenseregistertime ?: ""
                            trailervehiclelicenseissuetime = this.vehiclelicenseissuetime ?: ""
                        }
                        Log.d(TAG, "standardvehicletype=$standardvehicletype")
                    }
                    // Writes into the ViewModel's shared trailer map without clearing it. An
                    // optional key from an earlier save attempt stays in the map when its view is
                    // later emptied, because empty values are simply not written.
                    carViewModel.trailer["trailerno"] = trailerno
                    carViewModel.trailer["standardvehicletype"] = trailerStandardvehicletype
                    carViewModel.trailer["vehicleidentitycode"] = trailerVehicleIndentityCode
                    carViewModel.trailer["ownerP"] = trailerOwnerP
                    carViewModel.trailer["usageP"] = "货运"
                    carViewModel.trailer["brand"] = trailerBrand
                    carViewModel.trailer["vehiclelicenseregistertime"] = trailervehiclelicenseregistertime
                    carViewModel.trailer["vehiclelicenseissuetime"] = trailervehiclelicenseissuetime
                    carViewModel.trailer["cartype"] = "2"
                    if (trailerVehicleLicenseEndTime.isNotEmpty()) {
                        carViewModel.trailer["trailerVehicleLicenseEndTime"] = trailerVehicleLicenseEndTime
                    }
                    if (trailerTransportLicenseUrl.isNotEmpty()) {
                        carViewModel.trailer["trailerTransportLicenseUrl"] = trailerTransportLicenseUrl
                    }
                    if (trailerTransportLicenseVehicleTime.isNotEmpty()) {
                        carViewModel.trailer["trailerTransportLicenseVehicleTime"] = trailerTransportLicenseVehicleTime
                    }
                    if (trailerTransportLicenseStartTime.isNotEmpty()) {
                        carViewModel.trailer["trailerTransportLicenseStartTime"] = trailerTransportLicenseStartTime
                    }
                    if (trailerTransportLicenseEndTime.isNotEmpty()) {
                        carViewModel.trailer["trailerTransportLicenseEndTime"] = trailerTransportLicenseEndTime
                    }

                    Log.d(TAG, "carViewModel.trailer=${carViewModel.trailer}")
                }

                // These transport checks run for every vehicle above 4.2, with or without a
                // trailer.
                if (transportationcerturl.isEmpty()) {
                    showToast("请上传道路运输证照片")
                    return
                }
                if (transportlicenseno.isEmpty()) {
                    showToast("道路运输证不能为空!")
                    return
                }
                if (transportlicensestarttime.isEmpty()) {
                    showToast("道路运输证开始时间不能为空!")
                    return
                } else if (transportlicensestarttime == carViewModel.DEFAULE_SELECT_NAME) {
                    showToast("请选择道路运输证开始时间!")
                    return

                }
                if (transportlicenseendtime.isEmpty()) {
                    showToast("道路运输证结束时间不能为空!")
                    return
                } else if (transportlicenseendtime == carViewModel.DEFAULE_SELECT_NAME) {
                    showToast("请选择道路运输证结束时间!")
                    return

                }
                if (transportbusinesslicenceno.isEmpty()) {
                    showToast("企业道路运输经营许可证号不能为空!")
                    return
                }
                if (carowneruscc.isEmpty()) {
                    showToast("企业社会信用代码不能为空!")
                    return
                }


            }
            // Builds the request with the main vehicle marked cartype "1" and the trailer map
            // serialised by Gson. When the trailer block did not run, the map is sent with
            // whatever it already held. axesNum is non-null here because of the earlier check. The
            // dialog decides whether save runs.
            showCphTips(
                mutableMapOf(
                    "clfl" to clfl,
                    "cplx" to cplx,
                    "carLen" to carLen,
                    "ownerP" to ownerP,
                    "licenseplateno" to inputLicense,
                    "vehicleidentitycode" to vehicleidentitycode,
                    "enginenumber" to enginenumber,
                    "brand" to brand,
                    "standardvehicletype" to standardvehicletype,
                    "vehiclelicenseissueorg" to vehiclelicenseissueorg,
                    "vehiclelicenseregistertime" to vehiclelicenseregistertime,
                    "vehiclelicenseissuetime" to vehiclelicenseissuetime,
                    "mobile" to mobile,
                    "loadP" to loadP,
                    "transportlicenseno" to transportlicenseno,
                    "transportlicensestarttime" to transportlicensestarttime,
                    "transportlicenseendtime" to transportlicenseendtime,
                    "vehicleregistrationcertificateno" to vehicleregistrationcertificateno,
                    "transportbusinesslicenceno" to transportbusinesslicenceno,
                    "carowneruscc" to carowneruscc,
                    "xszUrl" to xszUrl,
                    "xszzyurl" to xszzyurl,
                    "xszfyurl" to xszfyurl,
                    "trailerlicensehomeurl" to trailerlicensehomeurl,
                    "trailerlicensesubpositiveurl" to trailerlicensesubpositiveurl,
                    "trailerlicensesubnegativeurl" to trailerlicensesubnegativeurl,
                    "transportationcerturl" to transportationcerturl,
                    "transportbusinesslicenceurl" to transportbusinesslicenceurl,
                    "cartype" to "1",
                    "usageP" to "货运",
                    "axesNum" to axesNum.toString(),
                    "vehicleLicenseEndTime" to vehicleLicenseEndTime,
                    "trailer" to Gson().toJson(carViewModel.trailer)
                )
            )


        }


    }

    /**
     * Routes clicks by id. Each image slot and its example layout share one branch, so tapping
     * either opens the same capture flow.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Both the scan icon and the main license slot need the OCR token and open the camera.
            // The captured file reaches recognizeVehicleLicense through onActivityResult.
            R.id.img_sb -> {
                if (!checkTokenStatus()) return
                val intent = Intent(this, CameraActivity::class.java)
                intent.putExtra(
                    CameraActivity.KEY_OUTPUT_FILE_PATH,
                    FileUtil.getSaveFile(application).absolutePath
                )
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL)
                startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
            }
            R.id.img_xsz_zy,R.id.layout_xsz_zy_example -> {
                if (!checkTokenStatus()) return
                val intent = Intent(this, CameraActivity::class.java)
                intent.putExtra(
                    CameraActivity.KEY_OUTPUT_FILE_PATH,
                    FileUtil.getSaveFile(application).absolutePath
                )
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL)
                startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
            }
            // Every other image slot requires a plate in mCarInfo first, because upLoadImg sends
            // it as licensePlateNo. The plate comes from OCR or a successful search.
            R.id.img_xsz_f,R.id.layout_xsz_f_example -> {
                val licenseplateno = carViewModel.mCarInfo.licenseplateno
                if (licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return

                }
                selectImg(8)
            }
            R.id.img_xsz_z,R.id.layout_xsz_z_example -> {
                val licenseplateno = carViewModel.mCarInfo.licenseplateno
                if (licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }
                selectImg(7)
            }
            // With the checkbox set, this slot uses the image picker as type 9 without
            // recognition. Otherwise it runs trailer OCR, whose success uploads the same file as
            // type 9.
            R.id.img_gcz_zy,R.id.layout_gcz_zy_example -> {
                val licenseplateno = carViewModel.mCarInfo.licenseplateno
                if (licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return

                }
                if (findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    selectImg(9)
                } else {
                    if (!checkTokenStatus()) return
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra(
                        CameraActivity.KEY_OUTPUT_FILE_PATH,
                        FileUtil.getSaveFile(application).absolutePath
                    )
                    intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL)
                    startActivityForResult(intent, REQUEST_CODE_GCVEHICLE_LICENSE)
                }
            }
            R.id.img_gcz_f,R.id.layout_gcz_f_example -> {
                val licenseplateno = carViewModel.mCarInfo.licenseplateno
                if (licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }
                selectImg(11)
            }
            R.id.img_gcz_z,R.id.layout_gcz_z_example -> {
                val licenseplateno = carViewModel.mCarInfo.licenseplateno
                if (licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }
                selectImg(10)
            }
            R.id.img_dlysz ,R.id.layout_dlysz_example-> {
                val licenseplateno = carViewModel.mCarInfo.licenseplateno
                if (licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }
                selectImg(5)
            }
            R.id.img_dlysjyxkz,R.id.layout_dlysjyxkz_example -> {
                val licenseplateno = carViewModel.mCarInfo.licenseplateno
                if (licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }
                selectImg(12)
            }
            R.id.img_gcz_dlysz,R.id.layout_gcz_dlysz_example -> {
                val licenseplateno = carViewModel.mCarInfo.licenseplateno
                if (licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(14)
            }
            R.id.tv_save -> {
                doSave()
            }
            R.id.tv_dlysz_start -> {
                dlyszStartTime.show()
            }
            R.id.tv_dlysz_end -> {
                dlyszEndTime.show()
            }
            R.id.tv_vehicle_license_end_time -> {
                xszEndTime.show()
            }
            R.id.tv_trailer_vehicle_license_end_time -> {
                gczEndTime.show()
            }
            R.id.tv_tarlier_dlysz_end -> {
                tarlierDlyszEndTime.show()
            }
            R.id.tv_tarlier_dlysz_start -> {
                tarlierDlyszStartTime.show()
            }
            R.id.tv_tarlier_dlysz_end_time -> {
                tarlierDlyszVehicleTime.show()
            }
            R.id.tv_search -> doSerach()
            R.id.tv_clfl -> showClflView()
            R.id.tv_cd -> showCarLenView()
            R.id.tv_cplx -> showCplxView()
            // This row only checks the box, and the checkbox listener then swaps the tips. Only
            // the checkbox itself can uncheck it.
            R.id.layout_cxlx -> findViewById<CheckBox>(R.id.checkBox).isChecked = true
            R.id.tv_axes_num -> showAxesView()
        }

    }

    /**
     * The content view must be set before init, because every init step looks views up with
     * findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_car)
        init()
    }
}
