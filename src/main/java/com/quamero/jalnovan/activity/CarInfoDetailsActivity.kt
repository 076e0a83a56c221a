/*
 * Shows one saved vehicle for editing. It fills the form from the CarInfo passed in the intent,
 * lets the user replace document photos by picking an image or by OCR of a camera shot, checks the
 * whole form, and sends an update or a delete through CarViewModel. The shared state lives in the
 * view model: mCarInfo is the vehicle being edited, mTrailerInfo holds the recognised trailer
 * licence, trailer is the map sent as JSON, and selectImgType says which document the next upload
 * belongs to. Clicks open pickers, dialogs or activities. Their results come back through
 * onActivityResult or OCR callbacks into upLoadImg, and the LiveData observers registered in
 * initEvent finish each request. The selected car length decides which sections are visible and
 * how much doUpdate demands.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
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
import com.quamero.jalnovan.view.SelectDialog
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import kotlinx.android.synthetic.main.activity_carinfo_details.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.io.File

/**
 * Acts as the shared View.OnClickListener, so most views are told apart by id in onClick. Back,
 * title, delete and update use their own lambdas instead.
 */
class CarInfoDetailsActivity : BaseActivity(), View.OnClickListener {


    /**
     * Used as the log tag for observer results and for the trailer map printed in doUpdate.
     */
    private val TAG = CarInfoDetailsActivity::class.java.simpleName

    /**
     * Request code for the camera shot of the vehicle's own licence main page. onActivityResult
     * sends a RESULT_OK with this code to recognizeVehicleLicense.
     */
    private val REQUEST_CODE_VEHICLE_LICENSE = 120

    /**
     * Request code for the camera shot of the trailer licence, which is routed to
     * recognizeGCVehicleLicense. Both camera flows pass the path from FileUtil.getSaveFile, so
     * only the request code tells the two recognisers apart.
     */
    private val REQUEST_CODE_GC_VEHICLE_LICENSE=121

    /**
     * Built on first use. update, doDelCar and upLoadImg show it before calling the view model,
     * and each of the four LiveData observers dismisses it after handling a result, whether it
     * succeeded or not.
     */
    private val loadingView by lazy {
        LoadingViewUtil.init(this)
    }

    /**
     * 道路运输证开始时间，结束时间 选择
     */
    private lateinit var dlyszStartTime: TimePickerView
    /**
     * Shares the KDoc above with dlyszStartTime. Its selection goes into tv_dlysz_end, which
     * doUpdate reads as transportlicenseendtime.
     */
    private lateinit var dlyszEndTime: TimePickerView

    /**
     * 车辆行驶证结束时间选择
     */
    private lateinit var xszEndTime: TimePickerView
    /**
     * 挂车年审有效期选择
     */
    private lateinit var gczEndTime: TimePickerView

    /**
     * These three pickers fill the trailer transport licence dates. tarlierDlyszVehicleTime writes
     * tv_tarlier_dlysz_end_time, tarlierDlyszStartTime writes tv_tarlier_dlysz_start and
     * tarlierDlyszEndTime writes tv_tarlier_dlysz_end. All of them are lateinit and only exist
     * after initTimePicker.
     */
    private lateinit var tarlierDlyszStartTime: TimePickerView
    private lateinit var tarlierDlyszEndTime: TimePickerView
    private lateinit var tarlierDlyszVehicleTime: TimePickerView


    /**
     * The order matters. initTimePicker must build the lateinit pickers before initEvent attaches
     * clicks that call show() on them. The OCR token request starts early because it completes
     * asynchronously and the camera flows check hasGotToken. initData runs last, when the views,
     * listeners and observers are all ready for setData.
     */
    override fun init() {
        initImagePicker()

        initAccessToken()

        initTimePicker()

        initEvent()

        initData()
    }

    /**
     * Supplies no TitleMenuLayout to BaseActivity. Going back is handled by img_back and tv_title
     * in initEvent.
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return null
    }

    /**
     * init must come after setContentView, because the synthetic view properties used everywhere
     * resolve against the inflated activity_carinfo_details layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carinfo_details)
        init()
    }

    /**
     * ViewModelProviders scopes this to the activity, so mCarInfo, selectImgType, trailer and
     * hasGotToken survive a configuration change. However, onCreate runs init again, and setData
     * then replaces mCarInfo with the intent's CarInfo.
     */
    private val carViewModel: CarViewModel by lazy {
        ViewModelProviders.of(this).get(CarViewModel::class.java)
    }

    /**
     * When the view model has no token, this shows a toast and returns before any spinner data or
     * vehicle data is loaded, so the form keeps its layout defaults. initSpinner runs before
     * setData so that a stored carLen can override the default length taken from the first list
     * item.
     */
    private fun initData() {

        val token = carViewModel.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }

        initSpinner()

        // Expects the Serializable CarInfo that startAction puts under "carInfo". If the extra is
        // missing, getSerializableExtra returns null, and casting that to the non-null CarInfo
        // throws.
        val serializableExtra = intent.getSerializableExtra("carInfo")
        setData(serializableExtra as CarInfo)
    }

    private fun initEvent() {

        // 返回按钮
        img_back.setOnClickListener {
            finish()
            // Plays the slide-out opposite to the slide-in that startAction applies when opening
            // this screen. Every exit path here uses the same pair.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }

        tv_title.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }

        // The message uses mCarInfo's current plate, which may have been replaced by setData from
        // a search or by OCR. The delete itself only runs after the user confirms in
        // showDelCarView.
        tv_delete.setOnClickListener {
            val message = "确定要删除 ${carViewModel.mCarInfo.licenseplateno} ？"
            showDelCarView(message)
        }

        tv_update.setOnClickListener {
            doUpdate()
        }

        // From here on, views are routed through onClick by their id. Each document slot registers
        // both its image and its example layout, so tapping either one starts the same flow.
        this.tv_trailer_vehicle_license_end_time.setOnClickListener(this)

        this.tv_vehicle_license_end_time.setOnClickListener(this)

        this.layout_more.setOnClickListener(this)

        this.img_xsz_zy.setOnClickListener(this)
        this.layout_xsz_zy_example.setOnClickListener(this)

        this.img_xsz_z.setOnClickListener(this)
        this.layout_xsz_z_example.setOnClickListener(this)

        this.img_xsz_f.setOnClickListener(this)
        this.layout_xsz_f_example.setOnClickListener(this)

        this.img_gcz_zy.setOnClickListener(this)
        this.layout_gcz_zy_example.setOnClickListener(this)

        this.img_gcz_z.setOnClickListener(this)
        this.layout_gcz_z_example.setOnClickListener(this)

        this.img_gcz_f.setOnClickListener(this)
        this.layout_gcz_f_example.setOnClickListener(this)

        this.img_dlysz.setOnClickListener(this)
        this.layout_dlysz_example.setOnClickListener(this)

        this.img_dlysjyxkz.setOnClickListener(this)
        this.layout_dlysjyxkz_example.setOnClickListener(this)

        this.tv_dlysz_start.setOnClickListener(this)
        this.tv_dlysz_end.setOnClickListener(this)

        this.tv_clfl.setOnClickListener(this)
        this.tv_cd.setOnClickListener(this)
        this.tv_cplx.setOnClickListener(this)
        this.layout_cxlx.setOnClickListener(this)
        this.tv_axes_num.setOnClickListener(this)

        this.img_gcz_dlysz.setOnClickListener(this)
        this.layout_gcz_dlysz_example.setOnClickListener(this)
        this.tv_tarlier_dlysz_end_time.setOnClickListener(this)

        this.tv_tarlier_dlysz_start.setOnClickListener(this)
        this.tv_tarlier_dlysz_end.setOnClickListener(this)

        // Only swaps the three trailer tip labels between the view model's CHAO_* names and
        // TRAILER_* names. The checked state also steers onClick for the trailer main page and the
        // trailer checks in doUpdate. After an upload, saveImgPath overwrites these labels with
        // the passed text, and toggling the box afterwards brings the names back.
        this.checkBox.setOnCheckedChangeListener { _, isChecked ->

            //是否选中
            if (isChecked){
                this.tv_gcz_zy_tips.text=carViewModel.CHAO_MAIN_DEFAULT_NAME
                this.tv_gcz_z_tips.text=carViewModel.CHAO_POSITIVE_DEFAULT_NAME
                this.tv_gcz_f_tips.text=carViewModel.CHAO_NEGATIVE_DEFAULT_NAME
            }else{
                this.tv_gcz_zy_tips.text=carViewModel.TRAILER_MAIN_DEFAULT_NAME
                this.tv_gcz_z_tips.text=carViewModel.TRAILER_POSITIVE_DEFAULT_NAME
                this.tv_gcz_f_tips.text=carViewModel.TRAILER_NEGATIVE_DEFAULT_NAME
            }
        }


        // Handles the delete result. On success with code 0, it clears the view model's temporary
        // cache, sends EventEntity(5) on RxBus and closes the screen. A non-zero code changes
        // nothing except hiding the loading view. A failed Result shows the exception message, if
        // there is one.
        carViewModel.deleteCarinfoLiveData.observe(this, Observer {

            LogUtil.d(TAG, it.toString())

            val result = it.getOrNull()

            if (result != null) {
                if (result.code == 0) {

                    showToast("删除成功")

                    carViewModel.clearTampCache()

                    // The update observer sends the same EventEntity(5), so listeners on RxBus get
                    // one signal for either kind of change to this vehicle.
                    val eventEntity = EventEntity(5)
                    RxBus.getInstance().send(eventEntity)

                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }
            } else {
                it.exceptionOrNull()?.message?.let { message ->
                    showToast(message)
                }
            }

            loadingView.dismiss()
        })

        // Handles the plate search started by doSerach. With code 0, setData replaces mCarInfo
        // with the returned object and refreshes the views. doSerach never shows the loading view,
        // but this observer still dismisses it.
        carViewModel.carSearchLiveData.observe(this, Observer {

            LogUtil.d(TAG, it.toString())

            val result = it.getOrNull()
            if (result != null) {
                if (result.code == 0) {
                    setData(result.data)
                }
            } else {
                it.exceptionOrNull()?.message?.let { message ->
                    showToast(message)
                }
            }

            loadingView.dismiss()
        })

        // Handles a photo upload. On code 0, the returned path is stored by saveImgPath under
        // whatever type selectImgType holds when the response arrives, so the type set in
        // upLoadImg must still be current at that moment.
        carViewModel.upLoadRzImgLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())

            val result = it.getOrNull()

            if (result != null) {
                if (result.code == 0) {
                    showToast("照片上传成功")
                    val upLoadImgResponse = result.data

                    saveImgPath(upLoadImgResponse.path)

                }
            } else {
                it.exceptionOrNull()?.message?.let { message ->
                    showToast(message)
                }
            }

            loadingView.dismiss()

        })

        // Handles the result of update(). It follows the delete observer: code 0 clears the cache,
        // broadcasts EventEntity(5) and finishes; a failure shows the exception message; the
        // loading view is dismissed in every case.
        carViewModel.updateCarinfoLiveData.observe(this, Observer {

            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull()

            if (result != null) {
                if (result.code == 0) {
                    showToast("修改成功")

                    carViewModel.clearTampCache()

                    val eventEntity = EventEntity(5)
                    RxBus.getInstance().send(eventEntity)

                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }
            } else {
                it.exceptionOrNull()?.message?.let { message ->
                    showToast(message)
                }
            }

            loadingView.dismiss()
        })

    }

    private fun initImagePicker() {
        // ImagePicker is a singleton, so these settings stay in force for any later use of it.
        // selectLimit 1 matches onActivityResult, which reads only images[0].
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()   //设置图片加载器
        imagePicker.isShowCamera = true                 //显示拍照按钮
        imagePicker.isCrop = false                       //不允许裁剪
        imagePicker.isSaveRectangle = true              //是否按矩形区域保存
        imagePicker.selectLimit = 1                     //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE    //裁剪框的形状
        imagePicker.focusWidth = 800                     //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800                    //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000                       //保存文件的宽度。单位像素
        imagePicker.outPutY = 1000
    }

    /**
     * One request code serves both the camera and gallery modes that selectImg opens.
     * onActivityResult accepts it only together with ImagePicker.RESULT_CODE_ITEMS.
     */
    private val REQUEST_CODE_SELECT = 100

    /**
     * 初始化下拉数据
     */
    private fun initSpinner() {

        // The lists behind the XPopup pickers live in the view model. The clfl and cplx entries
        // are display texts that are turned into ids through CarInfoUtils when picked.
        carViewModel.clflItems = this.resources.getStringArray(R.array.clfl)
        carViewModel.ccItems = this.resources.getStringArray(R.array.cc)

        // Sets the default length from the first cc entry by dropping its last character and
        // parsing the rest, so an entry like 9.6m gives 9.6. An entry whose remainder is not
        // numeric throws NumberFormatException. setInvitData then shows or hides sections for this
        // default until setData applies a stored carLen.
        val tempStr = carViewModel.ccItems[0].substring(0, (carViewModel.ccItems[0].length - 1))
        carViewModel.selectCarLen = tempStr.toDouble()

        carViewModel.cplxItems = this.resources.getStringArray(R.array.cplx)
        carViewModel.axesItems = this.resources.getStringArray(R.array.axes)

        setInvitData()
    }

    /**
     * 初始化时间选择
     */
    private fun initTimePicker() {

        // Each picker formats the chosen Date with DateUtils.getTime and writes it into its text
        // view, replacing the placeholder text that doUpdate maps back to "". The hex colour
        // literals are Long values, and toInt keeps their ARGB bits.
        tarlierDlyszVehicleTime = TimePickerBuilder(
            this@CarInfoDetailsActivity,
            OnTimeSelectListener { date, _ ->
                val time = DateUtils.getTime(date)

                tv_tarlier_dlysz_end_time.text = time
                tv_tarlier_dlysz_end_time.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
            })
            .setCancelColor(0xFF999999.toInt())
            .setSubmitColor(0xFF333333.toInt())
            .build()

        tarlierDlyszStartTime = TimePickerBuilder(
            this@CarInfoDetailsActivity,
            OnTimeSelectListener { date, _ ->
                val time = DateUtils.getTime(date)

                tv_tarlier_dlysz_start.text = time
                tv_tarlier_dlysz_start.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))

            })
            .setCancelColor(0xFF999999.toInt())
            .setSubmitColor(0xFF333333.toInt())
            .build()

        tarlierDlyszEndTime = TimePickerBuilder(
            this@CarInfoDetailsActivity,
            OnTimeSelectListener { date, _ ->
                val time = DateUtils.getTime(date)

                tv_tarlier_dlysz_end.text = time
                tv_tarlier_dlysz_end.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))

            })
            .setCancelColor(0xFF999999.toInt())
            .setSubmitColor(0xFF333333.toInt())
            .build()

        // Unlike the other pickers, the two road transport licence pickers set only the text and
        // leave the text colour unchanged.
        dlyszStartTime =
            TimePickerBuilder(
                this@CarInfoDetailsActivity,
                OnTimeSelectListener { date, _ ->
                    val time = DateUtils.getTime(date)
                    tv_dlysz_start.text = time
                })
                .setCancelColor(0xFF999999.toInt())
                .setSubmitColor(0xFF333333.toInt())
                .build()


        dlyszEndTime = TimePickerBuilder(
            this@CarInfoDetailsActivity,
            OnTimeSelectListener { date, _ ->
                val time = DateUtils.getTime(date)
                tv_dlysz_end.text = time
            })
            .setCancelColor(0xFF999999.toInt())
            .setSubmitColor(0xFF333333.toInt())
            .build()

        xszEndTime = TimePickerBuilder(
            this@CarInfoDetailsActivity,
            OnTimeSelectListener { date, _ ->
                val time = DateUtils.getTime(date)

                tv_vehicle_license_end_time.text = time
                tv_vehicle_license_end_time.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))

            })
            .setCancelColor(0xFF999999.toInt())
            .setSubmitColor(0xFF333333.toInt())
            .build()

        gczEndTime = TimePickerBuilder(
            this@CarInfoDetailsActivity,
            OnTimeSelectListener { date, _ ->
                val time = DateUtils.getTime(date)

                tv_trailer_vehicle_license_end_time.text = time
                tv_trailer_vehicle_license_end_time.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))

            })
            .setCancelColor(0xFF999999.toInt())
            .setSubmitColor(0xFF333333.toInt())
            .build()

    }

    /**
     * Runs asynchronously. Only a successful result sets hasGotToken, which checkTokenStatus reads
     * before either camera OCR flow. On error the flag is left unchanged and the error is only
     * logged, so the user sees the problem only when trying to scan.
     */
    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken) {
                val token = result.accessToken

                carViewModel.hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("initAccessToken", error.message.toString())
            }

        }, this)
    }

    /**
     * Handles three kinds of result. An ImagePicker pick or a preview return uploads the first
     * image under mCarInfo's plate, using the selectImgType chosen earlier in selectImg; a null
     * plate is sent as "". A camera RESULT_OK with code 120 or 121 starts the matching OCR.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                //添加图片返回
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                // The cast to ArrayList<ImageItem> is unchecked. An empty selection returns
                // without uploading anything.
                if (images.size <= 0) {
                    return
                }

                val item = images[0]

                upLoadImg(carViewModel.mCarInfo.licenseplateno ?: "", item.path, carViewModel.selectImgType)
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == ImagePicker.REQUEST_CODE_PREVIEW) {

                // The preview screen returns its list under EXTRA_IMAGE_ITEMS instead of
                // EXTRA_RESULT_ITEMS. Otherwise this branch behaves like the pick branch above.
                val images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images.size <= 0) {
                    return
                }

                val item = images[0]

                upLoadImg(carViewModel.mCarInfo.licenseplateno ?: "", item.path, carViewModel.selectImgType)
            }
        }

        // 识别挂车主页
        if (requestCode == REQUEST_CODE_GC_VEHICLE_LICENSE) {
            if (resultCode == Activity.RESULT_OK) {
                // Calls FileUtil.getSaveFile again rather than reading a path from the result
                // Intent. This relies on it returning the same file that ocrGcVersienceLisence
                // gave to CameraActivity.
                val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
                recognizeGCVehicleLicense(filePath)
            }
        }


        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE) {
            if (resultCode == Activity.RESULT_OK) {
                // Like the trailer branch, this depends on getSaveFile naming the same file that
                // doDistinguish passed as KEY_OUTPUT_FILE_PATH.
                val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
                recognizeVehicleLicense(filePath)
            }
        }
    }

    override fun onClick(v: View?) {

        // Every document slot except the vehicle licence main page needs a plate in mCarInfo
        // first, because upLoadImg sends that plate as licensePlateNo. The main page is exempt
        // because its OCR provides the plate.
        when (v?.id) {
            // 行驶证主页识别
            R.id.img_xsz_zy, R.id.layout_xsz_zy_example -> {
                // Opens the camera for OCR of the licence main page, provided the OCR token has
                // already arrived.
                doDistinguish()
            }

            R.id.tv_axes_num -> showAxesView()

            // 道路运输证主页
            R.id.img_dlysz, R.id.layout_dlysz_example -> {

                val licenseplateNo = carViewModel.mCarInfo.licenseplateno
                if (licenseplateNo.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }

                selectImg(5)
            }

            // 道路运输经营许可证
            R.id.img_dlysjyxkz, R.id.layout_dlysjyxkz_example -> {

                val licenseplateNo = carViewModel.mCarInfo.licenseplateno
                if (licenseplateNo.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }

                selectImg(12)
            }

            // 挂车道路运输证主页
            R.id.img_gcz_dlysz, R.id.layout_gcz_dlysz_example -> {

                val licenseplateNo = carViewModel.mCarInfo.licenseplateno
                if (licenseplateNo.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }

                selectImg(14)
            }

            // 挂车证主页
            R.id.img_gcz_zy, R.id.layout_gcz_zy_example -> {

                val licenseplateNo = carViewModel.mCarInfo.licenseplateno
                if (licenseplateNo.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }

                // When checked, the over-limit plate photo is uploaded straight away as type 9
                // with no OCR. When unchecked, the trailer licence is first recognised and only
                // uploaded if its key fields were read.
                if (checkBox.isChecked) {
                    selectImg(9)
                } else {
                    // 识别挂车行驶证
                    ocrGcVersienceLisence()
                }

            }

            //行驶证副页正
            R.id.img_xsz_z, R.id.layout_xsz_z_example -> {

                val licenseplateNo = carViewModel.mCarInfo.licenseplateno
                if (licenseplateNo.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }

                selectImg(7)
            }

            //行驶证副页反
            R.id.img_xsz_f, R.id.layout_xsz_f_example -> {

                val licenseplateNo = carViewModel.mCarInfo.licenseplateno
                if (licenseplateNo.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }

                selectImg(8)
            }

            //挂车证副页正
            R.id.img_gcz_z, R.id.layout_gcz_z_example -> {
                val licenseplateNo = carViewModel.mCarInfo.licenseplateno
                if (licenseplateNo.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }

                selectImg(10)
            }


            //挂车证副页反
            R.id.img_gcz_f, R.id.layout_gcz_f_example -> {
                val licenseplateNo = carViewModel.mCarInfo.licenseplateno
                if (licenseplateNo.isNullOrEmpty()) {
                    showToast("请先上传行驶证！")
                    return
                }
                selectImg(11)
            }

            //道路运输证开始日期
            R.id.tv_dlysz_start -> {
                dlyszStartTime.show()
            }

            //道路运输证结束日期
            R.id.tv_dlysz_end -> {
                dlyszEndTime.show()
            }

            // Reveals the sections that setInvitData hides for short vehicles. The visibilities
            // are the same as its branch for lengths of 4.5 and above.
            R.id.layout_more -> {

                //更多
                this.layout_trailer.visibility = View.VISIBLE
                this.layout_other_img.visibility = View.VISIBLE
                this.layout_more.visibility = RelativeLayout.GONE
                this.layout_hideinfo.visibility = View.VISIBLE
            }

            R.id.button_save ->{
                //更新数据
                doUpdate()
            }

            R.id.tv_clfl -> {
                showClflView()
            }

            R.id.tv_cd -> {
                showCarLenView()
            }

            R.id.tv_cplx -> {
                showCplxView()
            }

            // Tapping this layout can only check the box. Unchecking is done through the checkbox
            // itself.
            R.id.layout_cxlx -> checkBox.isChecked = true

            R.id.tv_trailer_vehicle_license_end_time -> {
                gczEndTime.show()
            }

            R.id.tv_vehicle_license_end_time -> {
                xszEndTime.show()
            }

            R.id.tv_tarlier_dlysz_end_time->{
                tarlierDlyszVehicleTime.show()
            }

            R.id.tv_tarlier_dlysz_start -> {
                tarlierDlyszStartTime.show()
            }

            R.id.tv_tarlier_dlysz_end -> {
                tarlierDlyszEndTime.show()
            }
        }
    }

    private fun showCplxView() {
        // Stores the id that CarInfoUtils maps from the picked text into cplx, and shows the text.
        // If getInstance() yields null, the safe call gives null and toString stores the text
        // "null".
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("车牌类型", carViewModel.cplxItems, null, -1
            ) { position, s ->
                carViewModel.mCarInfo.cplx = CarInfoUtils.getInstance()?.getLxIdByValue(carViewModel.cplxItems[position]).toString()
                this.tv_cplx.text = s
                this.tv_cplx.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
            }
            .show()
    }

    /**
     * Stores the raw list text in carLen, since setData later strips the last character again. It
     * then recomputes selectCarLen the same way initSpinner does and calls setInvitData so the
     * visible sections follow the new length.
     */
    private fun showCarLenView() {

        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("车辆长度", carViewModel.ccItems, null, -1
            ) { position, s ->

                carViewModel.mCarInfo.carLen = carViewModel.ccItems[position]

                val tempStr = carViewModel.ccItems[position].substring(0, (carViewModel.ccItems[position].length - 1))
                carViewModel.selectCarLen = tempStr.toDouble()

                // 根据车长显示挂车及其他证件
                setInvitData()

                this.tv_cd.text = s
                this.tv_cd.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))

            }
            .show()
    }

    /**
     * Picking a category stores its id in clfl, and fills standardvehicletype with the shown text
     * only when no type is set yet, so a recognised type is kept. doUpdate's tractor check
     * compares these two fields.
     */
    private fun showClflView() {

        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("车辆分类", carViewModel.clflItems, null, -1
            ) { position, s ->
                carViewModel.mCarInfo.clfl = CarInfoUtils.getInstance()?.getFlIdByValue(carViewModel.clflItems[position]).toString()
                if (carViewModel.mCarInfo.standardvehicletype.isNullOrEmpty()) {
                    carViewModel.mCarInfo.standardvehicletype = s
                }
                this.tv_clfl.text = s
                this.tv_clfl.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
            }
            .show()
    }

    /**
     * The picked text must be an integer string, because toInt throws otherwise. The label adds
     * the axle unit after the number, while axesNum keeps only the number.
     */
    private fun showAxesView() {
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("车辆轴数", carViewModel.axesItems, null, -1
            ) { _, s ->
                carViewModel.mCarInfo.axesNum = s.toInt()
                this.tv_axes_num.text = "${s} 轴"
                this.tv_axes_num.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
            }
            .show()
    }

    /**
     * 选择图片
     * @param imgTypeDlysz Int
     */
    private fun selectImg(imgTypeDlysz: Int) {

        // The type is remembered before the picker opens because onActivityResult passes
        // selectImgType on to upLoadImg. Dialog type 0 asks ImageGridActivity to start by taking a
        // picture, type 1 opens the gallery grid, and any other value does nothing.
        carViewModel.selectImgType = imgTypeDlysz

        PhotoSelectDialog.showView(
            supportFragmentManager,
            "PhotoSelectView", object : OnPhotoSelectListener {
                override fun onSelect(type: Int) {
                    if (type == 0) {

                        val intent = Intent(this@CarInfoDetailsActivity, ImageGridActivity::class.java)
                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)

                    } else if (type == 1) {

                        val intent = Intent(this@CarInfoDetailsActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }

                }
            })
    }

    /**
     * Shows the SelectDialog only while the activity is not finishing, but returns the dialog in
     * both cases.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        if (!this.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * Same camera intent as doDistinguish. Only the request code differs, which sends the photo to
     * the trailer recogniser.
     */
    private fun ocrGcVersienceLisence() {
        if (!checkTokenStatus()) {
            return
        }
        val intent = Intent(this@CarInfoDetailsActivity, CameraActivity::class.java)
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, FileUtil.getSaveFile(application).absolutePath)
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL)
        startActivityForResult(intent, REQUEST_CODE_GC_VEHICLE_LICENSE)
    }

    private fun doDistinguish() {

        if (!checkTokenStatus()) {
            return
        }

        val intent = Intent(this@CarInfoDetailsActivity, CameraActivity::class.java)
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, FileUtil.getSaveFile(application).absolutePath)
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL)
        startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
    }

    /**
     * 检查access token是否已成功
     * @return Boolean
     */
    private fun checkTokenStatus(): Boolean {

        // Shows a toast when the token is not ready yet. The caller decides whether to stop, based
        // on the returned flag.
        if (!carViewModel.hasGotToken) {
            showToast("自动识别token还未成功获取")
        }

        return carViewModel.hasGotToken
    }

    /**
     * Rejects an empty plate and one longer than 8 characters, and upper-cases the rest, so a
     * plate read with lowercase letters is searched in capitals. The search is asynchronous; its
     * result arrives in carSearchLiveData, where setData replaces mCarInfo.
     */
    private fun doSerach() {

        val licenseplateno = carViewModel.mCarInfo.licenseplateno

        when {
            licenseplateno.isNullOrEmpty() -> {
                showToast("请输入车牌号！")
            }
            licenseplateno.length > 8 -> {
                showToast("请输入正确车牌号！")
            }
            else -> {

                val uppperCPH = licenseplateno.toUpperCase()

                val headMap = mapOf("Authorization" to "bearer " + carViewModel.token)

                val params = mapOf("licenseplateno" to uppperCPH)

                carViewModel.carSearch(RequestEntity(headMap, params))
            }
        }

    }

    /**
     * 识别挂车主页
     * @param filePath String
     */
    private fun recognizeGCVehicleLicense(filePath: String) {


        // Fills only mTrailerInfo and editTrailerNo, and leaves the vehicle's own fields alone.
        // Each recognised field is an object inside words_result whose "words" value is copied
        // when it is not empty. If words_result is absent, getString throws JSONException inside
        // this callback.
        val param = OcrRequestParams()
        param.setImageFile(File(filePath))

        OCR.getInstance(this).recognizeVehicleLicense(param, object : OnResultListener<OcrResponseResult> {

            override fun onResult(result: OcrResponseResult) {

                val json = JSONObject(result.jsonRes)
                Log.e("result", "result is $json")

                val wordsResultObject = JSONObject(json.getString("words_result"))

                // 核对车牌号码
                val isLicense = wordsResultObject.has("号牌号码")
                if (isLicense) {
                    val tempStr = JSONObject(wordsResultObject.getString("号牌号码")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {

                        // 保存挂车车牌号码
                        carViewModel.mTrailerInfo.licenseplateno = tempStr

                        findViewById<EditText>(R.id.editTrailerNo).setText(tempStr)
                    }
                }


                // 核对车辆型号
                val isbrand = wordsResultObject.has("品牌型号")
                if (isbrand) {
                    val tempStr = JSONObject(wordsResultObject.getString("品牌型号")).getString("words")

                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.brand = tempStr
                    }
                }

                // 核对车辆类型
                val isstandardvehicletype = wordsResultObject.has("车辆类型")
                if (isstandardvehicletype) {

                    val tempStr = JSONObject(wordsResultObject.getString("车辆类型")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.standardvehicletype = tempStr
                    }

                }

                // 核对车辆识别代号、
                val isvehicleidentitycode = wordsResultObject.has("车辆识别代号")
                if (isvehicleidentitycode) {
                    val tempStr = JSONObject(wordsResultObject.getString("车辆识别代号")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.vehicleidentitycode = tempStr
                    }
                }

                // 核对发动机号码
                val isengineno = wordsResultObject.has("发动机号码")
                if (isengineno) {
                    val tempStr = JSONObject(wordsResultObject.getString("发动机号码")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.enginenumber = tempStr
                    }
                }

                // 核对所有人
                val isallpeople = wordsResultObject.has("所有人")
                if (isallpeople) {
                    val tempStr = JSONObject(wordsResultObject.getString("所有人")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.ownerP = tempStr
                    }
                }

                // 注册日期
                val isRegisterdate = wordsResultObject.has("注册日期")
                if (isRegisterdate) {

                    val tempStr = JSONObject(wordsResultObject.getString("注册日期")).getString("words")

                    if (!tempStr.isNullOrEmpty()) {
                        // Dates go through DateUtils.formatTime before storing. The raw recognised
                        // text is never kept for these two fields.
                        carViewModel.mTrailerInfo.vehiclelicenseregistertime = DateUtils.formatTime(tempStr)
                    }

                }

                // 发证时间
                val issueDate = wordsResultObject.has("发证日期")
                if (issueDate) {

                    val tempStr = JSONObject(wordsResultObject.getString("发证日期")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.vehiclelicenseissuetime = DateUtils.formatTime(tempStr)
                    }
                }

                // 发证单位
                val issueOrg = wordsResultObject.has("发证单位")

                if (issueOrg) {

                    val tempStr = JSONObject(wordsResultObject.getString("发证单位")).getString("words")

                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mTrailerInfo.vehiclelicenseissueorg = tempStr
                    }
                }

                // The upload as type 9 happens only when plate, brand, type, issuing authority and
                // owner are all present. Values already in mTrailerInfo, for example from
                // setData's parsed trailer JSON, count even if this scan missed them. If the check
                // fails, nothing is shown to the user.
                if (!carViewModel.mTrailerInfo.licenseplateno.isNullOrEmpty()
                    && !carViewModel.mTrailerInfo.brand.isNullOrEmpty()
                    && !carViewModel.mTrailerInfo.standardvehicletype.isNullOrEmpty()
                    && !carViewModel.mTrailerInfo.vehiclelicenseissueorg.isNullOrEmpty()
                    && !carViewModel.mTrailerInfo.ownerP.isNullOrEmpty()
                ) {
                    // The trailer photo is filed under the main vehicle's plate, not under the
                    // recognised trailer plate.
                    upLoadImg(carViewModel.mCarInfo.licenseplateno ?: "", filePath, 9)

                }
            }

            override fun onError(error: OCRError) {

                showToast("识别失败")
            }
        })
    }

    /**
     * 识别行驶证
     * @param filePath String
     */
    private fun recognizeVehicleLicense(filePath: String) {

        val param = OcrRequestParams()
        param.setImageFile(File(filePath))


        OCR.getInstance(this).recognizeVehicleLicense(param, object : OnResultListener<OcrResponseResult> {

            override fun onResult(result: OcrResponseResult) {

                // layout_info_list is made visible on both a result and an error, so the info list
                // appears after any finished scan.
                layout_info_list.visibility = View.VISIBLE

                val json = JSONObject(result.jsonRes)
                Log.e("result", "result is $json")

                val wordsResultObject = JSONObject(json.getString("words_result"))

                // 核对车牌号码
                val isLicense = wordsResultObject.has("号牌号码")
                if (isLicense) {
                    val tempStr = JSONObject(wordsResultObject.getString("号牌号码")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {

                        // 保存车牌号码并查询车辆信息
                        carViewModel.mCarInfo.licenseplateno = tempStr
                        // Writing the plate into mCarInfo first lets doSerach read it. The search
                        // runs asynchronously, and the fields below keep filling the current
                        // mCarInfo; when a successful search result arrives, setData replaces
                        // mCarInfo with the server's object.
                        this@CarInfoDetailsActivity.editLicenseNo.setText(tempStr)

                        doSerach()
                    }
                }


                // 核对车辆型号
                val isbrand = wordsResultObject.has("品牌型号")
                if (isbrand) {
                    val tempStr = JSONObject(wordsResultObject.getString("品牌型号")).getString("words")

                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mCarInfo.brand = tempStr
                    }
                }

                // 核对车辆类型
                val isstandardvehicletype = wordsResultObject.has("车辆类型")
                if (isstandardvehicletype) {

                    val tempStr = JSONObject(wordsResultObject.getString("车辆类型")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mCarInfo.standardvehicletype = tempStr
                    }

                }

                // 核对车辆识别代号、
                val isvehicleidentitycode = wordsResultObject.has("车辆识别代号")
                if (isvehicleidentitycode) {
                    val tempStr = JSONObject(wordsResultObject.getString("车辆识别代号")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mCarInfo.vehicleidentitycode = tempStr
                    }
                }

                // 核对发动机号码
                val isengineno = wordsResultObject.has("发动机号码")
                if (isengineno) {
                    val tempStr = JSONObject(wordsResultObject.getString("发动机号码")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mCarInfo.enginenumber = tempStr
                    }
                }

                // 核对所有人
                val isallpeople = wordsResultObject.has("所有人")
                if (isallpeople) {
                    val tempStr = JSONObject(wordsResultObject.getString("所有人")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mCarInfo.ownerP = tempStr
                    }
                }

                // 注册日期
                val isRegisterdate = wordsResultObject.has("注册日期")
                if (isRegisterdate) {

                    val tempStr = JSONObject(wordsResultObject.getString("注册日期")).getString("words")

                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mCarInfo.vehiclelicenseregistertime = DateUtils.formatTime(tempStr)
                    }

                }

                // 发证时间
                val issueDate = wordsResultObject.has("发证日期")
                if (issueDate) {

                    val tempStr = JSONObject(wordsResultObject.getString("发证日期")).getString("words")
                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mCarInfo.vehiclelicenseissuetime = DateUtils.formatTime(tempStr)
                    }
                }

                // 发证单位
                val issueOrg = wordsResultObject.has("发证单位")

                if (issueOrg) {

                    val tempStr = JSONObject(wordsResultObject.getString("发证单位")).getString("words")

                    if (!tempStr.isNullOrEmpty()) {
                        carViewModel.mCarInfo.vehiclelicenseissueorg = tempStr
                    }
                }

                // Uploads as type 4 only when the same five fields are all present in mCarInfo.
                // Values loaded earlier by setData count, so a partial scan can still pass.
                // Otherwise it asks the user to scan again.
                if (!carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()
                    && !carViewModel.mCarInfo.brand.isNullOrEmpty()
                    && !carViewModel.mCarInfo.standardvehicletype.isNullOrEmpty()
                    && !carViewModel.mCarInfo.vehiclelicenseissueorg.isNullOrEmpty()
                    && !carViewModel.mCarInfo.ownerP.isNullOrEmpty()
                ) {

                    upLoadImg(carViewModel.mCarInfo.licenseplateno ?: "", filePath, 4)

                } else {
                    showToast("识别未通过，请重新识别！")
                }
            }

            override fun onError(error: OCRError) {
                layout_info_list.visibility = View.VISIBLE
                showToast("识别失败")
            }
        })
    }

    /**
     * Reads recognised or picked values from mCarInfo and typed values from the edit texts. The
     * checks run in a fixed order, and the first failure shows a toast and returns. Passing every
     * check only opens the plate confirmation dialog; the request itself is sent by update after
     * the user confirms.
     */
    private fun doUpdate(){

        val token = carViewModel.token

        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }

        val clfl = carViewModel.mCarInfo.clfl
        val cplx = carViewModel.mCarInfo.cplx
        val axesNum = carViewModel.mCarInfo.axesNum
        val carLen = carViewModel.mCarInfo.carLen
        val ownerP = carViewModel.mCarInfo.ownerP
        val licenseplateno = carViewModel.mCarInfo.licenseplateno
        val vehicleidentitycode = carViewModel.mCarInfo.vehicleidentitycode
        val enginenumber = carViewModel.mCarInfo.enginenumber
        val brand = carViewModel.mCarInfo.brand
        val standardvehicletype = carViewModel.mCarInfo.standardvehicletype
        val vehiclelicenseissueorg = carViewModel.mCarInfo.vehiclelicenseissueorg
        val vehiclelicenseregistertime = carViewModel.mCarInfo.vehiclelicenseregistertime
        val vehiclelicenseissuetime = carViewModel.mCarInfo.vehiclelicenseissuetime

        val drivermobile = this.editTel.text.toString()
        val loadP = this.editZz.text.toString()
        val transportlicenseno = this.editDlysz.text.toString()

        val transportlicensestarttime1 = this.tv_dlysz_start.text.toString()
        // The date views show a placeholder until a picker sets them. That text is turned into ""
        // here so the checks below treat it as unset.
        val transportlicensestarttime = if (transportlicensestarttime1 == "请选择") "" else transportlicensestarttime1

        val transportlicenseendtime1 = this.tv_dlysz_end.text.toString()
        val transportlicenseendtime = if (transportlicenseendtime1 == "请选择") "" else transportlicenseendtime1

        val vehicleregistrationcertificateno = this.editJdcdjh.text.toString()
        val transportbusinesslicenceno = this.editJyxkz.text.toString()
        val carowneruscc = this.editShxydm.text.toString()

        val xszUrl = carViewModel.mCarInfo.xszUrl
        val xszzyurl = carViewModel.mCarInfo.xszzyurl
        val xszfyurl = carViewModel.mCarInfo.xszfyurl
        val trailerlicensehomeurl = carViewModel.mCarInfo.trailerlicensehomeurl ?: ""
        val trailerlicensesubpositiveurl = carViewModel.mCarInfo.trailerlicensesubpositiveurl ?: ""
        val trailerlicensesubnegativeurl = carViewModel.mCarInfo.trailerlicensesubnegativeurl ?: ""
        val transportationcerturl = carViewModel.mCarInfo.transportationcerturl ?: ""
        val transportbusinesslicenceurl = carViewModel.mCarInfo.transportbusinesslicenceurl ?: ""

        // The plate that is sent comes from the edit text, trimmed, not from mCarInfo. A plate
        // typed over the recognised one therefore wins.
        val editMachineNo = this.editLicenseNo.text.toString().trim()
        if (editMachineNo.isEmpty()){
            showToast("车牌号为空")
            return
        }

        val vehicleLicenseEndTime = this.tv_vehicle_license_end_time.text.toString()
        if (vehicleLicenseEndTime == "请选择"){
            showToast("请选择年审有效期")
            return
        }

        if (clfl.isNullOrEmpty()) {
            showToast("请选择车辆分类！")
            return
        } else if (cplx.isNullOrEmpty()) {
            showToast("请选择车牌类型！")
            return
        } else if (carLen.isNullOrEmpty()) {
            showToast("请选择车辆长度！")
            return
        } else if (axesNum == null) {
            showToast("请选择车辆轴数！")
            return
        } else if (drivermobile.isEmpty()) {
            showToast("手机号不能为空！")
            return
        } else if (drivermobile.length != 11) {
            showToast("请输入正确的手机号！")
            return
        } else if (loadP.isEmpty()) {
            showToast("载重不能为空！")
            return
        } else if (xszUrl.isNullOrEmpty()) {
            showToast("请上传行驶证！")
            return
        } else if (xszzyurl.isNullOrEmpty()) {
            showToast("请上传行驶证副页正！")
            return
        } else if (xszfyurl.isNullOrEmpty()) {
            showToast("请上传行驶证副页反！")
            return
        } else if (carViewModel.selectCarLen > 4.2) {

            // 牵引车校验
            if (clfl.startsWith("Q") && !standardvehicletype.endsWith("牵引车")) {
                showToast("行驶证车辆类型识别错误,错误结果为：$standardvehicletype")
                return
            } else if (!clfl.startsWith("Q") && standardvehicletype.endsWith("牵引车")) {
                showToast("车辆分类选择错误,请选择牵引车类型")
                return
            }

            //牵引车时校验并保存挂车信息
            if (clfl.startsWith("Q") && standardvehicletype.endsWith("牵引车")) {
                // Slots 9, 10 and 11 hold either the trailer licence pages or the over-limit
                // documents, depending on the checkbox, so the missing-photo message follows the
                // same choice.
                if (trailerlicensehomeurl.isEmpty()) {
                    if (checkBox.isChecked) {
                        showToast("请上传超限临时号牌！")
                    } else {
                        showToast("请上传挂车证主页！")
                    }

                    return
                }

                if (trailerlicensesubpositiveurl.isEmpty()) {
                    if (checkBox.isChecked) {
                        showToast("请上传超限临时号牌背面！")
                    } else {
                        showToast("请上传挂车证副页正！")
                    }

                    return
                }

                if (trailerlicensesubnegativeurl.isEmpty()) {
                    if (checkBox.isChecked) {
                        showToast("请上传超限运输车辆通行证！")
                    } else {
                        showToast("请上传挂车证副页反！")
                    }

                    return
                }

                val trailerno1 = this.editTrailerNo.text.toString()
                if (trailerno1.isEmpty()){
                    showToast("请输入挂车车牌号")
                    return
                }

                val trailerVehicleLicenseEndTime1 = this.tv_trailer_vehicle_license_end_time.text.toString()
                // The placeholder is turned into "" and then rejected, so the trailer annual
                // review date is required for tractors.
                val trailerVehicleLicenseEndTime = if (trailerVehicleLicenseEndTime1 == "请选择") "" else trailerVehicleLicenseEndTime1
                if (trailerVehicleLicenseEndTime.isEmpty()){
                    showToast("请选择挂车年审有效期")
                    return
                }

                //挂车道路运输证
                val trailerTransportLicenseUrl = carViewModel.mCarInfo.trailerTransportLicenseUrl

                // The trailer transport dates and photo are optional. Placeholders become "" and
                // only non-empty values are put into the map.
                val tempLicenseTime = this.tv_tarlier_dlysz_end_time.text.toString()
                val trailerTransportLicenseVehicleTime = if ( tempLicenseTime == "请选择") "" else tempLicenseTime

                val tempStartTime = this.tv_tarlier_dlysz_start.text.toString()
                val trailerTransportLicenseStartTime = if ( tempStartTime == "请选择") "" else tempStartTime

                val tempEndTime = this.tv_tarlier_dlysz_end.text.toString()
                val trailerTransportLicenseEndTime = if (tempEndTime == "请选择") "" else tempEndTime

                val trailerno: String
                val standardvehicletype1: String
                val vehicleidentitycode1: String
                val ownerP1: String
                val usageP = "货运"
                val brand1: String
                val vehiclelicenseregistertime1: String
                val vehiclelicenseissuetime1: String


                // 超限车只保存车牌号，挂车信息取识别结果
                if (this.checkBox.isChecked) {

                    // An over-limit trailer plate must end with 超, so a plate typed without that
                    // character stops the update. The identity fields are sent empty because no
                    // trailer licence was recognised for this case.
                    trailerno = if (!trailerno1.endsWith("超")) {
                        showToast("超限挂车车牌号错误")
                        return
                    } else {
                        trailerno1
                    }

                    standardvehicletype1 = ""
                    vehicleidentitycode1 = ""
                    ownerP1 = ""
                    brand1 = ""
                    vehiclelicenseregistertime1 = ""
                    vehiclelicenseissuetime1 = ""

                } else {

                    // For an ordinary trailer, the identity fields come from mTrailerInfo, filled
                    // by OCR or by setData's parsed trailer JSON, and a null value is sent as "".
                    trailerno = trailerno1
                    standardvehicletype1 = carViewModel.mTrailerInfo.standardvehicletype ?: ""
                    vehicleidentitycode1 = carViewModel.mTrailerInfo.vehicleidentitycode ?: ""
                    ownerP1 = carViewModel.mTrailerInfo.ownerP ?: ""
                    brand1 = carViewModel.mTrailerInfo.brand ?: ""
                    vehiclelicenseregistertime1 = carViewModel.mTrailerInfo.vehiclelicenseregistertime ?: ""
                    vehiclelicenseissuetime1 = carViewModel.mTrailerInfo.vehiclelicenseissuetime ?: ""

                    Log.d(TAG, "standardvehicletype=$standardvehicletype")
                }

                // Writes into the view model's map without clearing it first, so optional keys set
                // by an earlier attempt stay in it. The map is sent as the JSON "trailer" field,
                // with cartype "2" marking the trailer against "1" for the vehicle.
                carViewModel.trailer["trailerno"] = trailerno
                carViewModel.trailer["standardvehicletype"] = standardvehicletype1
                carViewModel.trailer["vehicleidentitycode"] = vehicleidentitycode1
                carViewModel.trailer["ownerP"] = ownerP1
                carViewModel.trailer["usageP"] = usageP
                carViewModel.trailer["brand"] = brand1
                carViewModel.trailer["vehiclelicenseregistertime"] = vehiclelicenseregistertime1
                carViewModel.trailer["vehiclelicenseissuetime"] = vehiclelicenseissuetime1
                carViewModel.trailer["cartype"] = "2"

                if (trailerVehicleLicenseEndTime.isNotEmpty()){
                    carViewModel.trailer["trailerVehicleLicenseEndTime"] = trailerVehicleLicenseEndTime
                }

                if(!trailerTransportLicenseUrl.isNullOrEmpty()){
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

            // These road transport checks run only for lengths above 4.2. Each date is checked
            // both for empty text and for the view model's DEFAULE_SELECT_NAME text.
            if (transportationcerturl.isEmpty()) {
                showToast("请上传道路运输证照片")
                return
            } else if (transportlicenseno.isEmpty()) {
                showToast("道路运输证不能为空!")
                return
            } else if (transportlicensestarttime.isEmpty()) {
                showToast("道路运输证开始时间不能为空!")
                return
            } else if (transportlicensestarttime == carViewModel.DEFAULE_SELECT_NAME) {
                showToast("请选择道路运输证开始时间!")
                return
            } else if (transportlicenseendtime.isEmpty()) {
                showToast("道路运输证结束时间不能为空!")
                return
            } else if (transportlicenseendtime == carViewModel.DEFAULE_SELECT_NAME) {
                showToast("请选择道路运输证结束时间!")
                return
            } else if (transportbusinesslicenceno.isEmpty()) {
                showToast("企业道路运输经营许可证号不能为空!")
                return
            } else if (carowneruscc.isEmpty()) {
                showToast("企业社会信用代码不能为空!")
                return
            }

        }

        // 显示车牌确认提示
        showCphTips(mutableMapOf("clfl" to clfl,
            "cplx" to cplx,
            "carLen" to carLen,
            "ownerP" to ownerP,
            "licenseplateno" to editMachineNo,
            "vehicleidentitycode" to vehicleidentitycode,
            "enginenumber" to enginenumber,
            "brand" to brand,
            "standardvehicletype" to standardvehicletype,
            "vehiclelicenseissueorg" to vehiclelicenseissueorg,
            "vehiclelicenseregistertime" to vehiclelicenseregistertime,
            "vehiclelicenseissuetime" to vehiclelicenseissuetime,
            "drivermobile" to drivermobile,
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
            "trailer" to Gson().toJson(carViewModel.trailer)))


    }

    /**
     * Adds the bearer token header and sends the confirmed map. The cast to Map<String, String> is
     * unchecked, so null values from showCphTips's map stay as they are. The result arrives in
     * updateCarinfoLiveData.
     */
    private fun update(params: Map<String, String?>) {
        val headMap = mapOf("Authorization" to "bearer " + carViewModel.token)

        loadingView.show()
        carViewModel.updateCarinfo(RequestEntity(headMap, params as Map<String, String>))
    }

    /**
     * Sends only the plate. toString on a null plate yields the text "null". The outcome is
     * handled by deleteCarinfoLiveData.
     */
    private fun doDelCar() {

        val headMap = mapOf("Authorization" to "bearer " + carViewModel.token)

        val params = mutableMapOf("licenseplateno" to carViewModel.mCarInfo.licenseplateno.toString())

        loadingView.show()
        carViewModel.deleteCarinfo(RequestEntity(headMap, params))
    }

    /**
     * selectImgType is set here because saveImgPath uses it to decide where the returned path
     * goes. The local file is previewed in its slot right away, with both Glide caches bypassed so
     * the newest file is read. A type missing from the when below gets no preview but is still
     * uploaded.
     */
    private fun upLoadImg(cph: String, filePath: String, imageType: Int) {

        /**
         * <li> 4.行驶证主页</li>
         * <li> 5.道路运输证主页</li>
         * <li> 7.行驶证副页正</li>
         * <li> 8.行驶证副页反</li>
         * <li> 9.挂车证照片-主页</li>
         * <li> 10.挂车证照片-副页正</li>
         * <li> 11.挂车证照片-副页反</li>
         * <li> 12.道路运输经营许可证</li>
         * <li> 14.挂车道路运输证</li>
         */

        carViewModel.selectImgType = imageType
        when (imageType) {
            4 -> {
                this.img_xsz_zy.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_xsz_zy)
            }
            7 -> {
                this.img_xsz_z.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_xsz_z)
            }
            5 -> {
                this.img_dlysz.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_dlysz)
            }
            9 -> {
                this.img_gcz_zy.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_gcz_zy)
            }
            10 -> {
                this.img_gcz_z.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_gcz_z)
            }
            11 -> {
                this.img_gcz_f.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_gcz_f)
            }

            8 -> {
                this.img_xsz_f.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_xsz_f)
            }

            14 -> {
                this.img_gcz_dlysz.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_gcz_dlysz)
            }

            12 -> {
                this.img_dlysjyxkz.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_dlysjyxkz)
            }
        }

        val headMap = mapOf("Authorization" to "bearer " + carViewModel.token)

        // The request carries the document type, the vehicle plate and the local file path. The
        // stored URL comes back later in upLoadRzImgLiveData.
        val params = mapOf(
            "imgType" to imageType.toString(),
            "licensePlateNo" to cph,
            "path" to filePath
        )

        loadingView.show()
        carViewModel.upLoadRzImg(RequestEntity(headMap, params))

    }

    /**
     * Confirming runs doDelCar. Cancelling does nothing and leaves the screen open.
     */
    private fun showDelCarView(message: String) {

        DialogView.showView(message,
            supportFragmentManager,
            "DelCarView", object : OnAcceptAgreListener {
                override fun onSelect() {
                    //确定删除操作
                    doDelCar()
                }

                override fun onCancel() {

                }
            })
    }

    private fun showCphTips(map: MutableMap<String, String?>){
        // Shows the plate from the map for a last check. Confirming sends the map through update,
        // while cancelling leaves the form open so the user can correct the plate and tap update
        // again.
        val message = "您的车牌号为：${map["licenseplateno"]},请确认是否正确？"
        DialogView.showView("提示",message,"有误","正确", supportFragmentManager, "showCphTips", object : OnAcceptAgreListener {
            override fun onSelect() {
                this@CarInfoDetailsActivity.update(map)
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Stores the returned path in the mCarInfo field for the current type: 4, 7 and 8 are the
     * vehicle licence pages; 5 and 12 are the road transport documents; 14 is the trailer
     * transport licence; 9, 10 and 11 are the trailer pages. These are the fields doUpdate checks.
     * It also shows the photo, hides the example and marks the slot as passed. Any other type is
     * ignored.
     */
    private fun saveImgPath(imgUrl: String) {

        when (carViewModel.selectImgType) {

            4 -> {
                carViewModel.mCarInfo.xszUrl = imgUrl
                this.img_xsz_zy.visibility = View.VISIBLE
                this.layout_xsz_zy_example.visibility = View.GONE
                this.img_xsz_zy_statu.visibility = ImageView.VISIBLE
                this.tv_xsz_zy_tips.text = "已通过"
            }


            7 -> {
                carViewModel.mCarInfo.xszzyurl = imgUrl
                this.img_xsz_z.visibility = View.VISIBLE
                this.layout_xsz_z_example.visibility = View.GONE
                this.img_xsz_z_statu.visibility = ImageView.VISIBLE
                this.tv_xsz_z_tips.text = "已通过"
            }

            8 -> {
                carViewModel.mCarInfo.xszfyurl = imgUrl
                this.img_xsz_f.visibility = View.VISIBLE
                this.layout_xsz_f_example.visibility = View.GONE
                this.img_xsz_f_statu.visibility = ImageView.VISIBLE
                this.tv_xsz_f_tips.text = "已通过"
            }

            5 -> {
                carViewModel.mCarInfo.transportationcerturl = imgUrl
                this.img_dlysz.visibility = View.VISIBLE
                this.layout_dlysz_example.visibility = View.GONE
                this.img_dlysz_statu.visibility = ImageView.VISIBLE
                this.tv_dlysz_tips.text = "已通过"
            }

            12 -> {
                carViewModel.mCarInfo.transportbusinesslicenceurl = imgUrl
                this.img_dlysjyxkz.visibility = View.VISIBLE
                this.layout_dlysjyxkz_example.visibility = View.GONE
                this.img_dlysjyxkz_statu.visibility = ImageView.VISIBLE
                this.tv_dlysjyxkz_tips.text = "已通过"
            }

            14 ->{
                carViewModel.mCarInfo.trailerTransportLicenseUrl = imgUrl
                this.img_gcz_dlysz.visibility = View.VISIBLE
                this.layout_gcz_dlysz_example.visibility = View.GONE
                this.img_gcz_dlysz_statu.visibility = ImageView.VISIBLE
                this.tv_gcz_dlysz_tips.text = "已通过"
            }

            9 -> {
                carViewModel.mCarInfo.trailerlicensehomeurl = imgUrl
                this.img_gcz_zy.visibility = View.VISIBLE
                this.layout_gcz_zy_example.visibility = View.GONE
                this.img_gcz_zy_statu.visibility = ImageView.VISIBLE
                this.tv_gcz_zy_tips.text = "已通过"
            }

            10 -> {
                carViewModel.mCarInfo.trailerlicensesubpositiveurl = imgUrl
                this.img_gcz_z.visibility = View.VISIBLE
                this.layout_gcz_z_example.visibility = View.GONE
                this.img_gcz_z_statu.visibility = ImageView.VISIBLE
                this.tv_gcz_z_tips.text = "已通过"
            }

            11 -> {
                carViewModel.mCarInfo.trailerlicensesubnegativeurl = imgUrl
                this.img_gcz_f.visibility = View.VISIBLE
                this.layout_gcz_f_example.visibility = View.GONE
                this.img_gcz_f_statu.visibility = ImageView.VISIBLE
                this.tv_gcz_f_tips.text = "已通过"
            }

        }

    }


    /**
     * Makes the given object the view model's mCarInfo and fills only the fields that are not
     * empty, so views for empty fields keep their current text or placeholder. It is called on
     * start and again when a plate search succeeds.
     */
    private fun setData(carInfo: CarInfo) {
        carViewModel.mCarInfo = carInfo
        val mCarInfo = carViewModel.mCarInfo

        if (!mCarInfo.trailerno.isNullOrEmpty()){
            this.editTrailerNo.setText(mCarInfo.trailerno)
            // A trailer plate ending in 超 marks an over-limit trailer. Checking the box also fires
            // its listener, which swaps the trailer tip labels.
            if(mCarInfo.trailerno!!.endsWith("超")){
                this.checkBox.isChecked=true
            }
        }

        if (!mCarInfo.trailer.isNullOrEmpty()){
            try {
                // The trailer comes as JSON text. If parsing fails, the stack trace is printed and
                // mTrailerInfo keeps its previous value.
                this.carViewModel.mTrailerInfo = Gson().fromJson(mCarInfo.trailer, CarInfo::class.java)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }


        if (!mCarInfo.clfl.isNullOrEmpty()) {
            // Stored ids are turned back into display text through CarInfoUtils. If getInstance()
            // is null, the safe call gives null as the text.
            val clflValue = CarInfoUtils.getInstance()?.getFlById(mCarInfo.clfl)
            this.tv_clfl.text = clflValue
            this.tv_clfl.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.cplx.isNullOrEmpty()) {
            val cplxValue = CarInfoUtils.getInstance()?.getLxById(mCarInfo.cplx)
            this.tv_cplx.text = cplxValue
            this.tv_cplx.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.carLen.isNullOrEmpty()) {
            this.tv_cd.text = mCarInfo.carLen
            this.tv_cd.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))

            val tempStr = mCarInfo.carLen!!.substring(0, (mCarInfo.carLen!!.length - 1))
            carViewModel.selectCarLen = tempStr.toDouble()
            setInvitData()
        }

        if (mCarInfo.axesNum != null) {
            this.tv_axes_num.text = "${mCarInfo.axesNum} 轴"
            this.tv_axes_num.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.licenseplateno.isNullOrEmpty()) {
            this.editLicenseNo.setText(mCarInfo.licenseplateno)
        }

        if (!mCarInfo.drivermobile.isNullOrEmpty()) {
            this.editTel.setText(mCarInfo.drivermobile)
        }

        if (!mCarInfo.loadP.isNullOrEmpty()) {
            this.editZz.setText(mCarInfo.loadP)
        }

        if (!mCarInfo.transportlicenseno.isNullOrEmpty()) {
            this.editDlysz.setText(mCarInfo.transportlicenseno)
        }

        if (!mCarInfo.transportlicensestarttime.isNullOrEmpty()) {
            this.tv_dlysz_start.text = mCarInfo.transportlicensestarttime
            this.tv_dlysz_start.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.transportlicenseendtime.isNullOrEmpty()) {
            this.tv_dlysz_end.text = mCarInfo.transportlicenseendtime
            this.tv_dlysz_end.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.vehicleLicenseEndTime.isNullOrEmpty()) {
            this.tv_vehicle_license_end_time.text = mCarInfo.vehicleLicenseEndTime
            this.tv_vehicle_license_end_time.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerVehicleLicenseEndTime.isNullOrEmpty()) {
            this.tv_trailer_vehicle_license_end_time.text = mCarInfo.trailerVehicleLicenseEndTime
            this.tv_trailer_vehicle_license_end_time.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.vehicleregistrationcertificateno.isNullOrEmpty()) {
            this.editJdcdjh.setText(mCarInfo.vehicleregistrationcertificateno)
        }

        if (!mCarInfo.transportbusinesslicenceno.isNullOrEmpty()) {
            this.editJyxkz.setText(mCarInfo.transportbusinesslicenceno)
        }

        if (!mCarInfo.carowneruscc.isNullOrEmpty()) {
            this.editShxydm.setText(mCarInfo.carowneruscc)
        }

        if (!mCarInfo.xszUrl.isNullOrEmpty()) {
            // Stored paths are turned into preview URLs by PhotoUtils. Unlike saveImgPath, this
            // does not show the status icon or change the tip text.
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszUrl)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_xsz_zy)
            this.img_xsz_zy.visibility = View.VISIBLE
            this.layout_xsz_zy_example.visibility = View.GONE
        }

        if (!mCarInfo.xszzyurl.isNullOrEmpty()) {
            Glide.with(this).load( PhotoUtils.getPicPreviewUrl(mCarInfo.xszzyurl)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_xsz_z)
            this.img_xsz_z.visibility = View.VISIBLE
            this.layout_xsz_z_example.visibility = View.GONE
        }

        if (!mCarInfo.xszfyurl.isNullOrEmpty()) {
            Glide.with(this).load( PhotoUtils.getPicPreviewUrl(mCarInfo.xszfyurl)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_xsz_f)
            this.img_xsz_f.visibility = View.VISIBLE
            this.layout_xsz_f_example.visibility = View.GONE
        }

        if (!mCarInfo.trailerlicensehomeurl.isNullOrEmpty()) {
            Glide.with(this).load( PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensehomeurl)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_gcz_zy)
            this.img_gcz_zy.visibility = View.VISIBLE
            this.layout_gcz_zy_example.visibility = View.GONE
        }

        if (!mCarInfo.trailerlicensesubpositiveurl.isNullOrEmpty()) {
            Glide.with(this).load( PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensesubpositiveurl)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_gcz_z)
            this.img_gcz_z.visibility = View.VISIBLE
            this.layout_gcz_z_example.visibility = View.GONE
        }

        if (!mCarInfo.trailerlicensesubnegativeurl.isNullOrEmpty()) {
            Glide.with(this).load( PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensesubnegativeurl)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_gcz_f)
            this.img_gcz_f.visibility = View.VISIBLE
            this.layout_gcz_f_example.visibility = View.GONE
        }


        if (!mCarInfo.transportationcerturl.isNullOrEmpty()) {
            Glide.with(this).load( PhotoUtils.getPicPreviewUrl(mCarInfo.transportationcerturl)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_dlysz)
            this.img_dlysz.visibility = View.VISIBLE
            this.layout_dlysz_example.visibility = View.GONE
        }

        if (!mCarInfo.transportbusinesslicenceurl.isNullOrEmpty()) {
            Glide.with(this).load( PhotoUtils.getPicPreviewUrl(mCarInfo.transportbusinesslicenceurl)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.img_dlysjyxkz)
            this.img_dlysjyxkz.visibility = View.VISIBLE
            this.layout_dlysjyxkz_example.visibility = View.GONE
        }

        if(!mCarInfo.trailerTransportLicenseUrl.isNullOrEmpty()){
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerTransportLicenseUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(this.img_gcz_dlysz)
            this.img_gcz_dlysz.visibility = View.VISIBLE
            this.layout_gcz_dlysz_example.visibility = View.GONE
        }

        if(!mCarInfo.trailerTransportLicenseVehicleTime.isNullOrEmpty()){
            this.tv_tarlier_dlysz_end_time.text=mCarInfo.trailerTransportLicenseVehicleTime
            this.tv_tarlier_dlysz_end_time.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }

        if(!mCarInfo.trailerTransportLicenseStartTime.isNullOrEmpty()){
            this.tv_tarlier_dlysz_start.text=mCarInfo.trailerTransportLicenseStartTime
            this.tv_tarlier_dlysz_start.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }

        if(!mCarInfo.trailerTransportLicenseEndTime.isNullOrEmpty()){
            this.tv_tarlier_dlysz_end.text=mCarInfo.trailerTransportLicenseEndTime
            this.tv_tarlier_dlysz_end.setTextColor(this.resources.getColor(R.color.login_account_text_clolor))
        }
    }


    private fun setInvitData() {

        // Below 4.5, for example 4.2, the trailer, extra photo and hidden info sections are
        // collapsed and the more button is shown. At 4.5 or above, for example 6.8, they are shown
        // and the more button is hidden.
        if (carViewModel.selectCarLen < 4.5) {
            this.layout_trailer.visibility = View.GONE
            this.layout_other_img.visibility = View.GONE
            this.layout_more.visibility = RelativeLayout.VISIBLE
            this.layout_hideinfo.visibility = View.GONE

        } else {
            this.layout_trailer.visibility = View.VISIBLE
            this.layout_other_img.visibility = View.VISIBLE
            this.layout_more.visibility = RelativeLayout.GONE
            this.layout_hideinfo.visibility = View.VISIBLE
        }
    }


    companion object {

        @JvmStatic
        fun startAction(activity: Activity, carInfo: CarInfo) {
            // Puts the CarInfo under the "carInfo" key that initData reads back with
            // getSerializableExtra, so CarInfo must be Serializable. The slide-in animation pairs
            // with the slide-out used on every exit from this screen.
            activity.startActivity<CarInfoDetailsActivity>("carInfo" to carInfo)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

}
