/*
 * Lets the user attach a health-code image and a nucleic acid test report, uploading each as soon
 * as it is picked, and returns the waybill to the caller once both uploads have stored a file
 * path. Tapping a slot records select type 1 or 2 in HealthyViewModel. A camera permission check
 * then either prompts (resumed in onPermissionsGranted) or opens PhotoSelectDialog. The picker's
 * result reaches onActivityResult, and setImg shows the image while doUpLoadImg posts it. The
 * LiveData observers in initView store the returned paths, which tv_upload checks before
 * finishing. The select type lives in the view model because permission and activity-result
 * callbacks arrive later and must read it back.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.healthy.HealthyViewModel
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.PhotoSelectDialog
import com.quamero.jalnovan.view.RoundImageView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView

import kotlinx.android.synthetic.main.layout_healthy_img.*

import org.jetbrains.anko.internals.AnkoInternals

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements PermissionCallbacks so EasyPermissions can route permission outcomes back to
 * onPermissionsGranted and onPermissionsDenied on this activity.
 */
class HealthyActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private val TAG: String = HealthyActivity::class.java.simpleName
    /**
     * Identifies the camera permission request in both permission callbacks.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE = 1014
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    /**
     * Used for both camera and gallery launches, so onActivityResult treats the two sources alike.
     */
    private val REQUEST_CODE_SELECT = 100
    private val REQUEST_CODE_PREVIEW = 101
    /**
     * Holds the select type, waybill, token and uploaded paths across callbacks;
     * ViewModelProviders scopes it to this activity, so it survives configuration changes.
     */
    private val healthyViewModel by lazy { ViewModelProviders.of(this).get(HealthyViewModel::class.java) }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * Called from onCreate after setContentView, so the synthetic view references used in initView
     * already resolve.
     */
    override fun init() {
        initMenu()
        initImagePicker()
        initView()
    }

    /**
     * Configures the shared ImagePicker singleton for every later ImageGridActivity launch;
     * selectLimit 1 is why onActivityResult reads only the first returned item.
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance().apply {
            imageLoader = GlideImageLoader()
            isShowCamera = true  //显示拍照按钮
            isCrop = false        //是否允许裁剪
            isSaveRectangle = true //是否按矩形区域保存
            selectLimit = 1    //选中数量限制
            style = CropImageView.Style.RECTANGLE  //裁剪框的形状
            focusWidth = 800   //裁剪框的宽度。单位像素
            focusHeight = 800  //裁剪框的高度。单位像素
            outPutX = 1000//保存文件的宽度。单位像素
            outPutY = 1000      //保存文件的高度。单位像素
        }
    }

    private fun initView() {
        img_healthy_code_example.setOnClickListener {
            showExampleImg(R.drawable.img_healthy_code_example, img_healthy_code_example)
        }

        img_nucleicacid_example.setOnClickListener {
            showExampleImg(R.drawable.img_nucleicacid_example, img_nucleicacid_example)
        }

        // Select type 1 means the health-code slot and 2 the nucleic acid slot; setImg and
        // doUpLoadImg branch on the same numbers.
        img_healthy_code.setOnClickListener {
            checkCameraPermis(1)
        }

        img_nucleicacid.setOnClickListener {
            checkCameraPermis(2)
        }

        // Sends nothing itself: it only requires both paths that the observers stored, then hands
        // the waybill back.
        tv_upload.setOnClickListener {
            if (healthyViewModel.getHealthyCodeUrl().isNullOrEmpty()) {
                showToast("请上传健康码图片！")
                return@setOnClickListener
            }
            if (healthyViewModel.getNucleicacidUrl().isNullOrEmpty()) {
                showToast("请上传核酸检测报告！")
                return@setOnClickListener
            }
            doFinish()
        }

        // Code 0 with a non-empty filepath stores the path. Code 0 with an empty filepath shows
        // nothing and leaves the path unset, so tv_upload still blocks. Otherwise the server
        // message is preferred over the exception text. The loading view is dismissed in every
        // branch, ending the show() in doUpLoadImg.
        healthyViewModel.getCovidHealthLiveData().observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val data = result.getOrNull()
            if (data?.code == 0) {
                val filepath = data.data.filepath
                if (!filepath.isNullOrEmpty()) {
                    showToast("健康码上传成功！")
                    healthyViewModel.setHealthyCodeUrl(filepath)
                }
            } else {
                val msg = data?.msg
                if (!msg.isNullOrEmpty()) {
                    showToast(msg)
                } else {
                    result.exceptionOrNull()?.message?.let { showToast(it) }
                }
            }
            loadingView.dismiss()
        })
        // Same handling as the health-code observer, but stores the nucleic acid report path.
        healthyViewModel.getCovidNucleinLiveData().observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val data = result.getOrNull()
            if (data?.code == 0) {
                val filepath = data.data.filepath
                if (!filepath.isNullOrEmpty()) {
                    showToast("核酸检测报告上传成功！")
                    healthyViewModel.setNucleicacidUrl(filepath)
                }
            } else {
                val msg = data?.msg
                if (!msg.isNullOrEmpty()) {
                    showToast(msg)
                } else {
                    result.exceptionOrNull()?.message?.let { showToast(it) }
                }
            }
            loadingView.dismiss()
        })
    }

    /**
     * Opens a full-screen viewer of the sample drawable, animated from the tapped thumbnail; the
     * popup is destroyed on dismiss.
     */
    private fun showExampleImg(srcid: Int, image: ImageView) {
        XPopup.Builder(this).isDestroyOnDismiss(true)
            .asImageViewer(image, srcid, true, Color.parseColor("#f1f1f1"), -1, 0, false, Color.BLACK,
                SmartGlideImageLoader(srcid), { pos, _ ->

                }).show()
    }

    private fun checkCameraPermis(selecttype: Int) {
        // Must be stored before any prompt, because onPermissionsGranted later reads it back
        // instead of receiving it.
        healthyViewModel.setSelectType(selecttype)
        val cameraPermis: Array<String> = PermisDatas.getCameraPermis()
        if (!EasyPermissions.hasPermissions(this, *cameraPermis)) {
            // After an earlier denial, no request is made; the user only gets a toast asking them
            // to grant the permission in settings.
            if (!EasyPermissions.somePermissionDenied(this, *cameraPermis)) {
                EasyPermissions.requestPermissions(this,
                    resources.getString(R.string.app_name) + "应用需要申请拍照权限",
                    CAMERA_PERMISSION_REQUEST_CODE,
                    *cameraPermis)
            } else {
                //获取权限失败提示
                showToast("请设置" + resources.getString(R.string.app_name) + "拍照权限")
            }
        } else {
            selectPhoto(selecttype)
        }
    }

    private fun selectPhoto(selecttype: Int) {
        // Dialog choice 0 opens the camera and 1 the gallery; any other value launches nothing.
        PhotoSelectDialog.showView(supportFragmentManager, "selectView", object : OnPhotoSelectListener {
            override fun onSelect(type: Int) {
                when (type) {
                    0 -> {
                        //相机拍照
                        val intent = Intent(this@HealthyActivity, ImageGridActivity::class.java)
                        // Makes ImageGridActivity open the camera directly instead of showing the
                        // grid first.
                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) //是否是直接打开相机
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                    1 -> {
                        //从图库选择
                        val intent = Intent(this@HealthyActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                }
            }
        })
    }

    private fun initMenu() {
        // The starting intent may carry a UWaybill under "waybill"; a push opens this screen
        // without one.
        healthyViewModel.setMWaybill(intent.getSerializableExtra("waybill") as UWaybill?)

        // Back finishes without setResult, so the caller receives the default RESULT_CANCELED and
        // no waybill.
        titleMenu("上传健康码,核酸结果", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Resumes the flow from checkCameraPermis with the slot saved before the prompt.
            selectPhoto(healthyViewModel.getSelectType())
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            showToast("${resources.getString(R.string.app_name)}获取拍照和读取权限失败")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, since initView touches views from it.
        setContentView(R.layout.layout_healthy_img)
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked image arrives as RESULT_CODE_ITEMS with EXTRA_RESULT_ITEMS; a return from
        // preview arrives as RESULT_CODE_BACK with EXTRA_IMAGE_ITEMS. An empty list, a null intent
        // or any other code is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val path = images[0].path
                    setImg(path)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val path = images[0].path
                    setImg(path)
                }
            }
        }
    }

    private fun setImg(path: String) {
        // Any select type other than 1 or 2 gives null, which skips both the display and the
        // upload.
        val img: RoundImageView? = when (healthyViewModel.getSelectType()) {
            1 -> {
                img_healthy_code
            }
            2 -> {
                img_nucleicacid
            }
            else -> null
        }
        img?.let {
            // Skipping the memory and disk caches makes the thumbnail load from the path itself,
            // so a new pick is never replaced by a cached bitmap.
            Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img)

            doUpLoadImg(path)
        }
    }

    private fun doUpLoadImg(path: String) {
        val token = healthyViewModel.getToken()
        // Stops before any request when no token is available; the header below is then "bearer "
        // followed by the token.
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        val header = mapOf("Authorization" to "bearer ${healthyViewModel.getToken()}")
        // With no waybill, the safe call yields null and toString() sends the text "null" as
        // waybillId.
        val body = mapOf("waybillId" to healthyViewModel.getMWaybill()?.waybillid.toString(), "path" to path)

        when (healthyViewModel.getSelectType()) {
            1 -> {
                // Hides the slot's take-photo prompt and shows the loading view, which the
                // matching observer dismisses when the result arrives.
                layout_healthy_take.visibility = View.GONE
                loadingView.show()
                healthyViewModel.covidHealth(RequestEntity(header, body))
            }
            2 -> {
                layout_nuclein_take.visibility = View.GONE
                loadingView.show()
                healthyViewModel.covidNuclein(RequestEntity(header, body))
            }
        }
    }

    private fun doFinish() {
        val intent = Intent()
        // Returns the same waybill that came in with the starting intent, with RESULT_OK, after
        // both uploads succeeded.
        intent.putExtra("waybill", healthyViewModel.getMWaybill())
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Starts the screen with no extras, so getMWaybill stays null on this path. The
            // slide-in transition here mirrors the slide-out used on back and finish.
            AnkoInternals.internalStartActivity(activity, HealthyActivity::class.java, arrayOf())
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }

    }

}
