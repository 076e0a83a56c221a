/*
 * Lets a driver attach a pickup photo and a weighbridge-slip photo to a waybill received through
 * the intent. Each photo is uploaded through WaybillViewModel, and for business type 9 the screen
 * also loads container records and checks their quantities. Control flows from a tapped image
 * through PhotoSelectDialog, checkCameraPermis and doClick to ImageGridActivity, then back through
 * onActivityResult to setImg, which uploads the photo and previews it. The upload observers report
 * the outcome and set isPickUp, which doBack requires before it returns RESULT_OK with the
 * container list and waybill. Shared state lives in waybillViewMode: mWaybill, token, imgType,
 * isPickUp and mList.
 */
package com.quamero.jalnovan.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.DPoint
import com.bumptech.glide.Glide
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.ContainerListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.waybill.ContainerInfoViewModel
import com.quamero.jalnovan.ui.waybill.WaybillViewModel
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.MapUtils
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.PhotoSelectDialog
import com.quamero.jalnovan.view.RoundImageView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView

import java.math.BigDecimal

import pub.devrel.easypermissions.EasyPermissions

class PickUpImgActivity: BaseActivity(), EasyPermissions.PermissionCallbacks {
    private val TAG = PickUpImgActivity::class.java.simpleName
    /**
     * Request code for the ImageGridActivity launches in doClick, matched again in
     * onActivityResult together with RESULT_CODE_ITEMS.
     */
    private val REQUEST_CODE_SELECT = 100
    private val REQUEST_CODE_PREVIEW = 101
    private val CAMERA_PERMISSION_REQUEST_CODE = 1004
    private val BACKGROUND_LOCATION_REQUEST_CODE = 1005

    /**
     * Created on first use; setImg shows it before an upload and the two upload observers dismiss
     * it.
     */
    private val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(this) }

    /**
     * Activity-scoped, so the same instance holds mWaybill, token, imgType, isPickUp and mList
     * across the picker round trip and configuration changes.
     */
    private val waybillViewMode by lazy {
        ViewModelProviders.of(this).get(WaybillViewModel::class.java)
    }

    private val containerInfoViewModel by lazy {
        ViewModelProviders.of(this).get(ContainerInfoViewModel::class.java)
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * The picker singleton is configured before any view can launch it, and initViews must run
     * before anything touches adapter.
     */
    override fun init() {
        initImagePicker()
        initMenu()
        initViews()
        getPersimmions()
    }

    /**
     * The layout is set before init because initViews looks up its views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_pickup_img)
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker reports a selection with RESULT_CODE_ITEMS and a return from preview with
        // RESULT_CODE_BACK, each carrying the items under a different extra key.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // The picker is expected to supply this extra; the non-null cast throws if it is
                // absent.
                val images: ArrayList<ImageItem> =
                    data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    // Only the first item is used, which matches selectLimit = 1 in
                    // initImagePicker.
                    val selectBitmap = images[0]
                    setImg(selectBitmap.path)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images: ArrayList<ImageItem> =
                    data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val selectBitmap = images[0]
                    setImg(selectBitmap.path)
                }
            }
        }
    }

    /**
     * The hardware back key goes through the same check as the title bar back arrow.
     */
    override fun onBackPressed() {
        backActivity()
    }

    private fun backActivity() {
        // Without a successful pickup upload the user must confirm leaving; otherwise doBack
        // applies the remaining checks.
        if (!waybillViewMode.isPickUp) {
            showBackTipsView()
        } else {
            //返回
            doBack()
        }
    }

    private fun checkCameraPermis(imgType: Int, type: Int) {
        // Type 0 (camera) needs the camera and storage set; any other type (gallery) needs storage
        // only. imgType (1 pickup, 2 weigh slip) is passed through unchanged.
        val permissions = if (type == 0) {
            PermisDatas.cameraPermis
        } else {
            PermisDatas.externalPermis
        }
        val typeName = if (type == 0) "相机和存储权限" else "存储权限"
        if (!EasyPermissions.hasPermissions(this, *permissions)) {
            val message: String =
                resources.getString(R.string.app_name) + "应用需要申请" + typeName + "，选取提货照片作为提货凭证"
            // When permissions are missing, an explanation dialog opens, and its confirm button
            // goes on to doClick.
            showPersimmionsView(message, type, imgType)
        } else {
            doClick(imgType, type)
        }
    }

    /**
     * Returns false at the first container whose quality is null or numerically zero. An empty
     * list returns true, so doBack tests for emptiness separately.
     */
    private fun checkContainerQuality(): Boolean {
        adapter.mDatas.forEach {
            if (it.quality == null) {
                return false
            } else {
                it.quality?.apply {
                    // compareTo ignores scale, so 0.00 is also rejected, whereas equals would
                    // treat 0.00 and 0 as different. For example, 0.00 gives 0 and fails the
                    // check, while 3.5 gives 1 and passes.
                    if (compareTo(BigDecimal.ZERO) == 0) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Checks run in order: a pickup upload must have succeeded, and for business type 9 the
     * container list must be non-empty and every quantity filled before doFinish runs.
     */
    private fun doBack() {
        val waybill = waybillViewMode.mWaybill
        val businesstype = waybill?.businesstype
        if (!waybillViewMode.isPickUp) {
            showToast("请上传提货照片")
        } else {
            if (businesstype == 9) {
                if (adapter.mDatas.isEmpty()) {
                    showToast("集装箱信息为空")
                } else {
                    if (checkContainerQuality()) {
                        doFinish()
                    } else {
                        showToast("请填写数量信息")
                    }
                }
            } else {
                //返回
                doFinish()
            }
        }
    }

    private fun doClick(imgType: Int, type: Int) {
        // Stored on the ViewModel so setImg can later tell which image the result belongs to.
        waybillViewMode.imgType = imgType
        when (type) {
            0 -> {//拍照
                val intent = Intent(this, ImageGridActivity::class.java)
                // 标记是否是从拍照进入的
                intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
            1 -> {//相册选取
                val intent = Intent(this, ImageGridActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
        }
    }

    private fun doFinish() {
        val intent = Intent()
        // The caller receives the container list under "list" and the waybill under "waybill".
        intent.putParcelableArrayListExtra("list", adapter.mDatas)
        intent.putExtra("waybill", waybillViewMode.mWaybill)
        setResult(RESULT_OK, intent)
        finish()
        // Called after finish so the closing activity slides out to the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    /**
     * Assigned in initViews after the token check; checkContainerQuality, doBack, doFinish and the
     * bind-info observer all require that assignment.
     */
    private lateinit var adapter: ContainerListAdapter

    /**
     * 权限申请
     */
    private fun getPersimmions() {
        // Proceeds only when fine or coarse location is already granted. On Android 10 (Q) and
        // later background location is a separate permission, so the dialog appears if it is still
        // missing.
        if (EasyPermissions.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION") || EasyPermissions.hasPermissions(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!PermisDatas.ACCESS_BACKGROUND_LOCATION.isNullOrEmpty()) {
                    if (!EasyPermissions.hasPermissions(this, PermisDatas.ACCESS_BACKGROUND_LOCATION)) {
                        showPersimmionsView()
                    }
                }
            }
        }
    }

    private fun initImagePicker() {
        val imagePicker: ImagePicker = ImagePicker.getInstance()
        // Settings go on the shared ImagePicker instance, so they apply to every ImageGridActivity
        // launched afterwards.
        imagePicker.imageLoader = GlideImageLoader() //设置图片加载器
        imagePicker.isShowCamera = true //显示拍照按钮
        // Cropping is off, and the crop-frame and output sizes below are set alongside it.
        imagePicker.isCrop = false //是否裁剪
        imagePicker.isSaveRectangle = true //是否按矩形区域保存
        imagePicker.selectLimit = 1 //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE //裁剪框的形状
        imagePicker.focusWidth = 800 //裁剪框的宽度
        imagePicker.focusHeight = 800 //裁剪框的高度
        imagePicker.outPutX = 1000 //保存文件的宽度
        imagePicker.outPutY = 1000 //保存文件的高度
    }

    private fun initMenu() {
        titleMenu("提货照", false, object : TitleMenuLayout.OnMenuClickListener {
            // The right menu has no action here.
            override fun onRightMenuClick() {
            }

            override fun onBackClick() {
                backActivity()
            }
        })
    }

    private fun initViews() {
        //获取传入的运单数据
        val waybillDatas = intent.getSerializableExtra("waybill") as UWaybill
        waybillViewMode.mWaybill = waybillDatas
        val token = waybillViewMode.token
        // The early return happens before any listener, adapter or observer is set up, leaving the
        // screen without interaction.
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        findViewById<RoundImageView>(R.id.img_pickup).setOnClickListener {
            // 1 marks the pickup photo and 2 the weigh slip, the same codes setImg switches on.
            showDialogView(1)
        }
        findViewById<RoundImageView>(R.id.img_bdz).setOnClickListener {
            showDialogView(2)
        }
        findViewById<RoundImageView>(R.id.img_pickup_example).setOnClickListener {
            showExampleImg(1, R.drawable.img_pickup_example)
        }
        findViewById<RoundImageView>(R.id.img_thbd_example).setOnClickListener {
            showExampleImg(2, R.drawable.img_hdz)
        }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            doBack()
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@PickUpImgActivity)
            val containerCode = waybillViewMode.mWaybill?.taskunit
            val ucreditid = waybillViewMode.mWaybill?.ucreditid
            // Written with a qualified this because inside apply a bare adapter means
            // RecyclerView.adapter. The adapter is built over the same mList that the bind-info
            // observer refills.
            this@PickUpImgActivity.adapter = ContainerListAdapter(waybillViewMode.mList, containerCode, ucreditid)
            adapter = this@PickUpImgActivity.adapter
        }

        val businesstype = waybillViewMode.mWaybill?.businesstype
        // Only business type 9 shows the container section and requests its bind info by
        // waybillid.
        if (businesstype == 9) {
            findViewById<LinearLayout>(R.id.layout_container_info).visibility = View.VISIBLE
            val headers = mapOf("Authorization" to "bearer ${waybillViewMode.token}")
            val paramsMap = mapOf("waybillId" to waybillViewMode.mWaybill?.waybillid.toString())
            val request = RequestEntity(headers, paramsMap)
            containerInfoViewModel.getContainerBindInfo(request)
        }else {
            findViewById<LinearLayout>(R.id.layout_container_info).visibility = View.GONE
        }

        //提货照
        waybillViewMode.pickupImgLiveData.observe(this, Observer {
            val entity = it.getOrNull()
            LogUtil.d(TAG, it.toString())
            when {
                // Code 0 sets isPickUp, and doBack requires that flag before the screen can return
                // a result.
                entity?.code == 0 -> {
                    showToast("保存成功")
                    waybillViewMode.isPickUp = true
                }
                else -> it.exceptionOrNull()?.message?.let { msg -> showToast(msg) }
            }

            // Dismissed on every outcome, balancing the show() in setImg.
            loadingView.dismiss()
        })
        //磅单照
        waybillViewMode.pickupPundWeighImgLiveData.observe(this, Observer {
            val entity = it.getOrNull()
            LogUtil.d(TAG, it.toString())
            when {
                entity?.code == 0 -> {
                    showToast("保存成功")
                }
                else -> it.exceptionOrNull()?.message?.let { msg -> showToast(msg) }
            }

            loadingView.dismiss()
        })

        containerInfoViewModel.bindInfoLiveData.observe(this, Observer {
            val entity = it.getOrNull()
            LogUtil.d(TAG, it.toString())
            when {
                entity?.code == 0 -> {
                    val data = entity?.data
                    // The list is replaced only when the response has data; an empty or null
                    // payload keeps the current rows.
                    if (data != null && data.isNotEmpty()) {
                        waybillViewMode.mList.clear()
                        waybillViewMode.mList.addAll(data)
                        adapter.setData(waybillViewMode.mList)
                    }
                }
                else -> it.exceptionOrNull()?.message?.let { msg -> showToast(msg) }
            }
        })
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Denying background location leads to a dialog that offers the app's system settings
        // page.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            showToast(resources.getString(R.string.app_name) + "获取拍照和读取权限失败")
        } else if (requestCode == BACKGROUND_LOCATION_REQUEST_CODE) {
            showToast("后台定位权限申请失败")
            showToSettingView()
        }

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == BACKGROUND_LOCATION_REQUEST_CODE) {
            showToast("后台定位权限申请成功")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to EasyPermissions so it dispatches onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this
        )
    }

    /**
     * 申请后台定位权限
     */
    private fun requestBackgroundPermissions() {
        // The rationale text is shown by EasyPermissions before the system prompt when needed, and
        // the outcome returns under BACKGROUND_LOCATION_REQUEST_CODE.
        EasyPermissions
            .requestPermissions(
                this,
                resources.getString(R.string.app_name) + "应用需要申请后台始终定位权限，否则可能会影响某些功能正常使用。",
                BACKGROUND_LOCATION_REQUEST_CODE,
                PermisDatas.ACCESS_BACKGROUND_LOCATION
            )
    }

    private fun setImg(path: String) {
        // Builds the upload request: the waybill id, the local file path, and the waybill's
        // departure coordinates converted by MapUtils.converterToBaidu.
        val request = let {
            //图片上传请求实体构建
            val headers = mapOf("Authorization" to "bearer ${waybillViewMode.token}")
            val paramsMap = mutableMapOf<String, String>()
            paramsMap["id"] = waybillViewMode.mWaybill?.id.toString()
            paramsMap["path"] = path
            // 转换成百度地图坐标
            val sourceLatLng = DPoint(
                waybillViewMode.mWaybill?.fromlat!!.toDouble(),
                waybillViewMode.mWaybill?.fromlong!!.toDouble()
            )
            val converter = MapUtils.converterToBaidu(this, sourceLatLng)
            paramsMap["baiduLatitude"] = converter.latitude.toString()
            paramsMap["baiduLongitude"] = converter.longitude.toString()
            RequestEntity(headers, paramsMap)
        }

        // imgType 1 uploads a pickup photo and 2 a weigh slip. In each case the placeholder layout
        // is hidden and the image view is returned to show the picture. Any other value uploads
        // nothing and previews nothing.
        val iv_pickup = when (waybillViewMode.imgType) {
            1 -> {
                loadingView.show()
                waybillViewMode.pickupImg(request)
                findViewById<RelativeLayout>(R.id.layout_picup_take).visibility = View.GONE
                findViewById<RoundImageView>(R.id.img_pickup).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.img_pickup)
            }
            2 -> {
                loadingView.show()
                waybillViewMode.pickupPundWeighImg(request)
                findViewById<RelativeLayout>(R.id.layout_thbd_take).visibility = View.GONE
                findViewById<RoundImageView>(R.id.img_bdz).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.img_bdz)
            }
            else -> {
                null
            }
        }

        if (iv_pickup != null) {
            // Glide loads the local file straight into the revealed view, independent of the
            // upload result.
            Glide.with(this).load(path).into(iv_pickup)
        }
    }

    /**
     * 返回提示框
     */
    private fun showBackTipsView() {
        // Confirming finishes without calling setResult, so the caller receives the default
        // cancelled result and no container list.
        DialogView.showView(
            "提示", "未上传提货照片，返回后无法自动执行配送操作，确定要返回？", "取消", "确定",
            supportFragmentManager, "RZTips",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * 图片选择弹窗
     */
    private fun showDialogView(b: Int) {
        // b is the image kind (1 pickup, 2 weigh slip); the dialog supplies type (0 camera, 1
        // gallery).
        PhotoSelectDialog.showView(
            supportFragmentManager,
            "selectView",
            object : OnPhotoSelectListener {
                override fun onSelect(type: Int) {
                    checkCameraPermis(b, type)
                }
            })
    }

    /**
     * 显示示例图片
     */
    private fun showExampleImg(type: Int, srcid: Int) {
        // Picks the tapped thumbnail so the full-screen viewer can animate from it; an unknown
        // type opens nothing.
        val imageView = when(type){
            1 -> {
                findViewById<RoundImageView>(R.id.img_pickup_example)
            }
            2-> {
                findViewById<RoundImageView>(R.id.img_thbd_example)
            }
            else -> null
        }
        imageView?.apply {
            this@PickUpImgActivity.let {
                // The viewer is destroyed on dismiss, and its long-press listener does nothing.
                XPopup.Builder(it)
                    .isDestroyOnDismiss(true)
                    .asImageViewer(
                        this,
                        srcid,
                        true,
                        Color.parseColor("#f1f1f1"),
                        Color.WHITE,
                        0,
                        false,
                        Color.BLACK,
                        SmartGlideImageLoader(srcid),
                        OnImageViewerLongPressListener { //长按不做处理
                                v, pos ->

                        })
                    .show()
            }
        }
    }

    /**
     * 权限授权弹窗
     */
    private fun showPersimmionsView() {
        val message: String = resources.getString(R.string.app_name) + "应用需要申请后台始终定位权限,用于获取实时的运输轨迹。"
        // Confirming triggers the system request for background location.
        DialogView.showView(message, supportFragmentManager, "PersimmionsView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    requestBackgroundPermissions()
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * 授权弹窗
     */
    private fun showPersimmionsView(msg: String, c: Int, b: Int) {
        // Overload used by checkCameraPermis. Confirming calls doClick(b, c), so b is the image
        // kind and c is the source type.
        DialogView.showView(
            msg, supportFragmentManager, "PersimmionsView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    doClick(b, c)
                }

                override fun onCancel() {
                }
            })

    }

    /**
     * 前往授权弹窗
     */
    private fun showToSettingView() {
        DialogView.showView(
            "你可以在【权限管理】-> 【位置信息】中设置应用定位权限【始终允许】，" +
                    "否则可能会影响某些功能使用",
            supportFragmentManager,
            "ToAppSettingView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    try {
                        // Opens this app's system details page, identified by the package URI.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts(
                            "package", packageName,
                            null
                        )
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                }

                override fun onCancel() {
                }

            })
    }

}
