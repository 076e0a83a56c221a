package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.MainActivity
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.logic.model.BusinessLicenseResult
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.TransportLicenseResult
import com.quamero.jalnovan.utils.CarInfoUtils
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.RoundImageView
import com.quamero.jalnovan.view.TipsView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lzy.imagepicker.bean.ImageItem
import org.jetbrains.anko.startActivity

/**
 * @description 车辆资质认证
 */
class CertificationCarActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * 打开车辆资质认证页面
         */
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<CertificationCarActivity>()
            // Must run right after startActivity so the slide animation applies to this
            // transition.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    /**
     * 行驶证识别
     */
    private val REQUEST_CODE_VEHICLE_LICENSE = 120

    /**
     * 大挂车行驶证识别
     */
    private val REQUEST_CODE_GCVEHICLE_LICENSE = 121

    /**
     * 本地选择照片
     */
    private val REQUEST_CODE_SELECT = 100

    /**
     * 照片预览
     */
    private val REQUEST_CODE_PREVIEW = 101

    /**
     * 设置参运卡信息
     */
    private fun setTransCardInfo(data: TransportLicenseResult?) {
        // Null data changes nothing. Each field is written only when it is non-null, so any field
        // left null keeps its current text.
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
            // A licence number that is empty or the literal text "null" is skipped, so the field
            // keeps what it had.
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
        XPopup.Builder(this).isDestroyOnDismiss(true).maxHeight(800).asCenterList(
                "车辆长度", carViewModel.ccItems, null, -1
        ) { position: Int, s: String ->
            carViewModel.mCarInfo.carLen = carViewModel.ccItems[position]
            // The last character of the chosen item is cut off and the rest parsed as a number, so
            // an item "4.2m" gives 4.2. A non-numeric remainder throws NumberFormatException.
            // setInvitData runs after this, so it already sees the new length.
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
        // If CarInfoUtils.getInstance() or the lookup returns null, toString stores the text
        // "null" as the class id.
        XPopup.Builder(this).isDestroyOnDismiss(true).maxHeight(800).asCenterList(
                "车辆分类", carViewModel.clflItems, null, -1
        ) { position: Int, s: String ->
            carViewModel.mCarInfo.clfl = CarInfoUtils.getInstance()?.getFlIdByValue(carViewModel.clflItems[position]).toString()
            carViewModel.mCarInfo.standardvehicletype = s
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
        val title = "提示"
        // The plate number is read from the map under "licenseplateno".
        val content = "您的车牌号为：${b["licenseplateno"]},请确认是否正确？"
        DialogView.showView(title, content, "有误", "正确", supportFragmentManager, "showCphTips",
                object : OnAcceptAgreListener {
                    // Only "正确" saves. "有误" closes the dialog and does nothing.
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
        // Same lookup rule as the vehicle class: a null result is stored as the text "null".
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
        TipsView.showView(msg, supportFragmentManager, "successView", object : OnButtonClickListener {
            override fun onPositiveClick() {
                // The event is sent before MainActivity is opened.
                RxBus.getInstance().send(EventEntity(11))
                MainActivity.startAction(this@CertificationCarActivity)
            }
        })
    }

    /**
     * 上传图片
     */
    private fun upLoadImg(cph: String, filePath: String, imageType: Int) {
        // Stored before the request starts, so it always holds the type of the latest upload.
        carViewModel.selectImgType = imageType
        var imgView: RoundImageView? = null
        // Types with no branch here, such as 6 or 13, show no preview but are still uploaded.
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
            // Both caches are skipped so an image written again to a path used before is not
            // replaced by an older cached copy.
            Glide.with(this).load(filePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE) // 禁用磁盘缓存
                    .skipMemoryCache(true) // 跳过内存缓存
                    .into(it)
        }
        val params = mapOf("imgType" to imageType.toString(),
                "licensePlateNo" to cph, "path" to filePath)
        val header = mapOf("Authorization" to "bearer ${carViewModel.token}")
        // The loading view is shown before the request starts.
        loadingView.show()
        val requestEntity = RequestEntity(header, params)
        carViewModel.upLoadRzImg(requestEntity)
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * initData runs last, after the pickers, token, menu and listeners have been set up.
     */
    override fun init() {
        initImagePicker()
        initTimePicker()
        initAccessToken()
        initMenu()
        initEvent()
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both recognition branches run only on RESULT_OK and read the image from the fixed path
        // given by FileUtil.getSaveFile.
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            recognizeVehicleLicense(filePath)
        } else if (requestCode == REQUEST_CODE_GCVEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            recognizeGCVehicleLicense(filePath)
        } else if (resultCode == 1004) {
            // 图片选择返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(
                        "extra_result_items"
                ) as ArrayList<ImageItem>
                if (images.size > 0) {
                    // Only the first image is used, and an empty list uploads nothing. The slot
                    // comes from selectImgType, so it must be set before the picker opens. A
                    // missing plate number is sent as an empty string.
                    val imagePath = images[0]
                    upLoadImg(
                            carViewModel.mCarInfo.licenseplateno ?: "", imagePath.path,
                            carViewModel.selectImgType
                    )
                }
            }
        } else if (resultCode == 1005) {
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


}
