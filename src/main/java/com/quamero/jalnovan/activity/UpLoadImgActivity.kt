/*
 * Runs a screen where the driver attaches two photos to a waybill and saves them: an unloading
 * photo (slot 1, XHZ) and a receipt photo (slot 2, HDZ). On start it reads the waybill and token
 * held in the view model. It previews any photo URLs the waybill already has and fetches their
 * data into imgMap. It also asks the server whether the waybill's company may use the electronic
 * receipt row. Picking a photo runs this chain: permission check, then the picker, then
 * onActivityResult, setImg and doUpLoadImg, which stores the base64 and posts the upload. The
 * orderImgLiveData observer then records the returned path, sets the success flag and either
 * copies alct fields into the waybill or reports through updateOrderAlctMsg. selectType in the
 * view model is the shared state that ties a picker result, and a failed upload, to its slot.
 * Saving needs both base64 entries and both URLs, and back navigation leaves directly only when
 * both success flags are set.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.amap.api.location.DPoint
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.logic.UpLoadLocation
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.waybill.UpLoadImgViewModel
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.MapUtils
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.RoundImageView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.util.ArrayList

/**
 * Implements EasyPermissions.PermissionCallbacks so that permission results forwarded in
 * onRequestPermissionsResult arrive in onPermissionsDenied and onPermissionsGranted.
 */
class UpLoadImgActivity :BaseActivity(),EasyPermissions.PermissionCallbacks{
    companion object{
        @JvmStatic
        fun startAction(activity: Activity, waybill:UWaybill) {
            // Passes the waybill under the "waybill" key; init casts that extra to UWaybill, so
            // every caller must supply it.
            activity.startActivity<UpLoadImgActivity>("waybill" to waybill)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
    private val TAG=UpLoadImgActivity::class.java.simpleName
    /**
     * Only compared against in onPermissionsDenied, where a match shows a toast.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE=1004
    /**
     * onActivityResult handles picker results only when they come back with this code.
     */
    private val REQUEST_CODE_SELECT=100
    /**
     * Created on first use with this activity; after each successful upload it reports against the
     * waybill id with UpLoadLocation.XHZ or HDZ.
     */
    private val uploadLocation by lazy {
        UpLoadLocation(this)
    }
    private val loadingView by lazy {
        LoadingViewUtil.init(this)
    }

    /**
     * Scoped to this activity, so waybill, token, imgMap, the URLs, the success flags and
     * selectType outlive a configuration change while the observers are registered again.
     */
    private val upLoadImgViewMode by lazy {
        ViewModelProviders.of(this).get(UpLoadImgViewModel::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_upload_img)
        init()
    }

    override fun init() {
        // Must run first because every later init step reads waybill; the cast throws if the extra
        // is missing or is not a UWaybill.
        upLoadImgViewMode.waybill =intent.getSerializableExtra("waybill") as UWaybill
        initMenu()
        initImagePicker()
        initDatas()
        initEvent()

    }

    override fun getTitleMenu(): TitleMenuLayout? =findViewById<TitleMenuLayout>(R.id.titleLayout)

    //设置标题栏
    private fun initMenu(){
        titleMenu("拍照",false,object :TitleMenuLayout.OnMenuClickListener{
            override fun onBackClick() {
                onBackPressed()
            }

            override fun onRightMenuClick() {
            }

        })
    }

    /**
     * Reverts the receipt slot to the placeholder icon. Putting "" into imgMap, rather than
     * leaving the old base64, makes doSave's isNullOrEmpty check reject the receipt until a new
     * one is set. Clearing isSuccessHDZ makes back navigation ask for confirmation again.
     */
    private fun resetPodImg(){
        findViewById<RoundImageView>(R.id.img_hdz).setBackgroundResource(R.drawable.dialog_gray_bg)
        findViewById<RoundImageView>(R.id.img_hdz).scaleType=ImageView.ScaleType.CENTER
        findViewById<RoundImageView>(R.id.img_hdz).setImageResource(R.mipmap.icon_photo_yao)
        upLoadImgViewMode.hdzUrl=null
        upLoadImgViewMode.imgMap.put(upLoadImgViewMode.HDZ, "")
        upLoadImgViewMode.isSuccessHDZ=false
    }

    //初始化图片加载器
    private fun initImagePicker(){
        // ImagePicker is a singleton, so these settings stay in force for any later picker use in
        // the process.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()   //设置图片加载器
        imagePicker.isShowCamera = true  //显示拍照按钮
        imagePicker.isCrop = false        //允许裁剪（单选才有效）
        imagePicker.isSaveRectangle = true //是否按矩形区域保存
        // One selection matches onActivityResult, which reads only the first returned item.
        imagePicker.selectLimit = 1    //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE  //裁剪框的形状
        imagePicker.focusWidth = 800   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000 //保存文件的宽度。单位像素
        imagePicker.outPutY = 1000 //保存文件的高度。单位像素
    }
    //初始化数据
    private fun initDatas(){
        // With no token nothing is fetched: existing photos stay empty in imgMap and layout_dzhd
        // keeps its layout default, so doSave will refuse until photos are uploaded.
        if(upLoadImgViewMode.token.isNullOrEmpty()){
            showToast("token为空，请重新登陆！")
            return
        }
        val mobile=upLoadImgViewMode.user.mobile
        val token=upLoadImgViewMode.token
        // Existing photos are requested before the electronic receipt authorisation; each answer
        // arrives through its own LiveData observer.
        getPicInfo()
        getElectronicPod()
    }

    private fun checkCameraPermis(type:Int){
        // The slot is stored before branching, so the direct path and the dialog path both fill
        // the same slot.
        upLoadImgViewMode.selectType=type
        val permissions = PermisDatas.cameraPermis
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            takePhoto(type)
        } else {
            // Accepting this dialog calls takePhoto directly; this method makes no permission
            // request itself.
            showPersimmionsView(type)
        }
    }
    //初始化图片获取问题
    private fun initEvent(){
        //卸货照示例
        findViewById<RoundImageView>(R.id.img_xhz_example).setOnClickListener {
            showExampleImg(R.drawable.img_unload,findViewById<RoundImageView>(R.id.img_xhz_example))
        }
        //回单照示例
        findViewById<RoundImageView>(R.id.img_hdz_example).setOnClickListener {
            showExampleImg(R.drawable.img_hdz,findViewById<RoundImageView>(R.id.img_hdz_example))
        }
        //卸货照
        findViewById<RoundImageView>(R.id.img_xhz).setOnClickListener {
            // Slot numbers 1 and 2 must equal the view model's XHZ and HDZ. setImg matches the
            // literals 1 and 2, while doUpLoadImg and the observers compare against XHZ and HDZ.
            checkCameraPermis(1)
        }
        //回单照
        findViewById<RoundImageView>(R.id.img_hdz).setOnClickListener {
            checkCameraPermis(2)
        }
        findViewById<TextView>(R.id.tv_upload).setOnClickListener {
            doSave()
        }
        //点击电子回单
        findViewById<RelativeLayout>(R.id.layout_dzhd).setOnClickListener {
            // Checking the box fires the listener below only when the state changes, so tapping
            // the row while it is already checked does not fetch again.
            findViewById<CheckBox>(R.id.checkBox).isChecked=true

        }
        //设置单选框监听事件
        findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                // Checking asks the server for this waybill's electronic receipt image; unchecking
                // clears the receipt slot through resetPodImg.
                getElectronicPodImg()
            }else{
                resetPodImg()
            }
        }

        //获取电子回单
        upLoadImgViewMode.ereceiptLiveData.observe(this, Observer {
            LogUtil.d(TAG,it.toString())
            val piLiveData=it.getOrNull()
            // getOrNull already yields null on failure; either way a failed Result makes data
            // null, so the else branch handles it.
            val data=if(it.isFailure) null else piLiveData
            var errMsg:String?=null
            if(data!=null&&data.code==0){
                if(!data.data.isNullOrEmpty()){
                    setPosImg(data.data)
                }
            }else{
                errMsg= it.exceptionOrNull()?.message
                if(errMsg!=null)showToast(errMsg)
            }
            loadingView.dismiss()
        })
        //判断网络货运是否被授权
        upLoadImgViewMode.electronicPodLiveData.observe(this, Observer {
            LogUtil.d(TAG,it.toString())
            val piLiveData=it.getOrNull()
            val data=if(it.isFailure) null else piLiveData
            var errMsg:String?=null
            //返回的companyid列表中包含运单的companyid，则允许签收电子回单
            if(data!=null&&data.code==0){
                if(!data.data.isNullOrEmpty()) {
                    val companyidList=ArrayList<Int?>().apply {
                        for (e in data.data!!){
                            add(e.companyid)
                        }
                    }
                    val order=upLoadImgViewMode.waybill
                    if(companyidList.contains(order?.companyid)){
                        findViewById<RelativeLayout>(R.id.layout_dzhd).visibility= View.VISIBLE
                    }else{
                        findViewById<RelativeLayout>(R.id.layout_dzhd).visibility= View.GONE
                    }
                }else{
                    findViewById<RelativeLayout>(R.id.layout_dzhd).visibility= View.GONE
                }
            }else{
                findViewById<RelativeLayout>(R.id.layout_dzhd).visibility= View.GONE
                //失败
                errMsg= it.exceptionOrNull()?.message
                if(errMsg!=null)showToast(errMsg)

            }

        })
        //监听上传照片（卸货照|途经点图片）
        upLoadImgViewMode.orderImgLiveData.observe(this, Observer {
            LogUtil.d(TAG,it.toString())
            val piLiveData=it.getOrNull()
            val data=if(it.isFailure) null else piLiveData
            var remark="" //上传失败备注信息
            if(data!=null&&data.res!=null){
                //成功
                showToast("上传成功")
                data.res?.apply {
                    if(type==upLoadImgViewMode.XHZ.toString()){
                        upLoadImgViewMode.isSuccessXHZ=true
                        upLoadImgViewMode.xhzUrl=path
                        val base64=upLoadImgViewMode.imgMap[upLoadImgViewMode.XHZ]
                        val order=upLoadImgViewMode.waybill
                        if(order!=null){
                            order.waybillid?.let {
                                uploadLocation.upLoad(it,UpLoadLocation.XHZ)
                            }

                            // When businesstype is not 5 and the waybill already has an alctcode,
                            // the alct fields returned with the upload are copied, but only if
                            // this slot's base64 is in imgMap. In every other case the result is
                            // reported with type 3 through updateOrderAlctMsg instead.
                            if(5!=order.businesstype&&!order.alctcode.isNullOrEmpty()){
                                //已有alctcode时更新通行令牌信息
                                if(!base64.isNullOrEmpty()){
                                    val alctEntity=data.alctEntity
                                    if(alctEntity!=null){
                                        // Writes to the same waybill instance that order refers
                                        // to, so later uploads and saves send the new alctcode.
                                        upLoadImgViewMode.waybill?.alctcode=alctEntity.alctcode
                                        upLoadImgViewMode.waybill?.alctkey=alctEntity.alctkey
                                        upLoadImgViewMode.waybill?.alctsecret=alctEntity.alctsecret
                                    }
                                }
                            }else{
                                //更新图片信息
                                updateOrderAlctMsg(3,"卸货照上传成功！",order)
                            }
                        }

                    }else if(type==upLoadImgViewMode.HDZ.toString()){
                        upLoadImgViewMode.isSuccessHDZ=true
                        upLoadImgViewMode.hdzUrl=path
                        val base64=upLoadImgViewMode.imgMap[upLoadImgViewMode.HDZ]
                        val order=upLoadImgViewMode.waybill
                        if(order!=null){
                            order.waybillid?.let {
                                uploadLocation.upLoad(it,UpLoadLocation.HDZ)
                            }
                            // Same rule as for the unloading photo, with report type 4 for the
                            // receipt.
                            if(5!=order.businesstype&&!order.alctcode.isNullOrEmpty()){
                                if(!base64.isNullOrEmpty()){
                                    //更新alct等相关属性
                                    val alctEntity=data.alctEntity
                                    if(alctEntity!=null){
                                        upLoadImgViewMode.waybill?.alctcode=alctEntity!!.alctcode
                                        upLoadImgViewMode.waybill?.alctkey=alctEntity!!.alctkey
                                        upLoadImgViewMode.waybill?.alctsecret=alctEntity!!.alctsecret
                                    }

                                }
                            }else{
                                updateOrderAlctMsg(4,"回单照上传成功！",order)
                            }
                        }

                    }
                }

            }else{
                //失败
                val errMsg= it.exceptionOrNull()?.message
                // Keeps the text after "msg=" when the message contains both "code" and "msg=" and
                // splits into exactly two parts. Example: "code=500, msg=timeout" gives "timeout";
                // a message with "msg=" twice splits into three parts and gives "".
                remark=if(!errMsg.isNullOrEmpty()&&errMsg.contains("code")&&errMsg.contains("msg=")){
                    //截取错误信息中msg=之后的内容
                    val msgData=errMsg.split("msg=")
                    if(msgData!=null&&msgData.size==2){
                        msgData[1]
                    }else{
                        ""
                    }
                }else{
                    ""
                }
                if(errMsg!=null)showToast(errMsg)

                // A failed upload carries no type, so the slot comes from selectType. If
                // selectType is neither XHZ nor HDZ, msgType stays -1 and the remark has no
                // prefix.
                val type=  upLoadImgViewMode.selectType
                 var msgType=-1
                if(type==upLoadImgViewMode.XHZ){
                    msgType=3
                    remark="卸货照上传失败！$remark"
                }else if(type==upLoadImgViewMode.HDZ){
                    remark="回单照上传失败！$remark"
                    msgType=4
                }
                val order=upLoadImgViewMode.waybill
                if(order!=null){
                    // Failures are reported under the same condition as the report-type branch on
                    // success: businesstype 5 or no alctcode.
                    if(5==order.businesstype||order.alctcode.isNullOrEmpty()){
                        updateOrderAlctMsg(msgType,remark,order)
                    }
                }
            }
            // Pairs with loadingView.show in doUpLoadImg and runs on success and failure alike.
            loadingView.dismiss()

        })
        //监听保存图片信息
        upLoadImgViewMode.upLoadOrderImgLiveData.observe(this, androidx.lifecycle.Observer {
            LogUtil.d(TAG,it.toString())
            val piLiveData=it.getOrNull()
            val data=if(it.isFailure) null else piLiveData
            var errMsg:String?=null

            if(data!=null&&data.code==0){
                val order=upLoadImgViewMode.waybill
                if(order!=null){
                    if(5!=order.businesstype&&!order.alctcode.isNullOrEmpty()){

                    }
                }
                showToast("保存成功！")
                onBackPressed()

            }else{
                //失败
                errMsg= it.exceptionOrNull()?.message
                if(errMsg!=null)showToast(errMsg)
            }
            loadingView.dismiss()

        })
        //更新alct上传信息和alct通行令牌信息
        upLoadImgViewMode.updateAlctMsgLiveData.observe(this, androidx.lifecycle.Observer {
            LogUtil.d(TAG,it.toString())
        })

        //获取卸货照片（初始化）
        upLoadImgViewMode.getXHZPicInfoLiveData.observe(this, Observer {
            LogUtil.d(TAG,it.toString())
            val piLiveData=it.getOrNull()
            val data=if(it.isFailure) null else piLiveData
            var errMsg:String?=null
            if(data!=null&&data.code==0){
                //成功
                upLoadImgViewMode.imgMap.put(upLoadImgViewMode.XHZ,data.data)
                upLoadImgViewMode.isSuccessXHZ=true
            }else{
                //失败
                errMsg= it.exceptionOrNull()?.message
                if(errMsg!=null)showToast(errMsg)
            }
        })

        //获取回单信息(初始化)
        upLoadImgViewMode.getHDZPicInfoLiveData.observe(this, Observer {
            LogUtil.d(TAG,it.toString())
            val piLiveData=it.getOrNull()
            val data=if(it.isFailure) null else piLiveData
            var errMsg:String?=null
            if(data!=null&&data.code==0){
                //成功
                upLoadImgViewMode.isSuccessHDZ=true
                upLoadImgViewMode.imgMap.put(upLoadImgViewMode.HDZ,data.data)
                if(upLoadImgViewMode.isUptoAlct){
                    val order=upLoadImgViewMode.waybill
                    if(order!=null&&5!=order.businesstype){
                        if(order.alctcode!=null){

                        }
                    }

                }

            }else{
                //失败
                errMsg= it.exceptionOrNull()?.message
                if(errMsg!=null)showToast(errMsg)
            }
        })
    }
    /**
     * Parameter b is the slot number passed on to takePhoto; cancelling leaves the slot unchanged.
     */
    private fun showPersimmionsView(b:Int) {
        val msg=resources.getString(R.string.app_name) + "应用需要申请拍照和存储权限，选取照片作为卸货凭证"
        DialogView.showView(msg,supportFragmentManager,"PersimmionsView",object: OnAcceptAgreListener {
            override fun onCancel() {}

            override fun onSelect() {
                takePhoto(b)
            }
        })
    }

    /**
     * selectType is set again here because the dialog path reaches takePhoto without passing
     * through checkCameraPermis. The picker's result returns to onActivityResult under
     * REQUEST_CODE_SELECT.
     */
    private fun takePhoto(type:Int){
        upLoadImgViewMode.selectType=type
        val intent = Intent(this, ImageGridActivity::class.java)
        intent.putExtra("TAKE", true)
        startActivityForResult(intent, REQUEST_CODE_SELECT)
    }
    private fun showExampleImg(srcid:Int,image:ImageView){


        // Opens a full-screen viewer of the drawable srcid, animated from the tapped thumbnail,
        // and destroys it on dismiss.
        XPopup.Builder(this)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .asImageViewer(
                image, srcid, true
                , Color.parseColor("#f1f1f1"), -1, 0, false, Color.BLACK,
                SmartGlideImageLoader(srcid)
            ) { popupView, position ->

            }
            .show()
    }
    @RequiresApi(Build.VERSION_CODES.R)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
         super.onActivityResult(requestCode, resultCode, data)
        LogUtil.d(TAG,"resultCode=$resultCode,requestCode=$requestCode")
        val imagePicker = ImagePicker.getInstance()
        LogUtil.d(TAG,"path=${imagePicker.takeImageFile}")
        // Only RESULT_CODE_ITEMS with data is handled; a cancelled picker leaves the slot and
        // imgMap as they were.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == REQUEST_CODE_SELECT) {
                // Only the first item is used, matching selectLimit 1.
                val images = data?.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                LogUtil.d(TAG,"imgs size=${images.size}")
                if(images.size>0){
                    val ipath=images[0].path
                    setImg(ipath)
                }

            }
        }
    }

    //设置需要上传的照片
    private fun setImg(path:String){
        LogUtil.d(TAG,"ipath=$path")
        // Maps the slot to its image view and hides that slot's "take" overlay. Any other
        // selectType yields null, so nothing is shown or uploaded.
        val view=when(upLoadImgViewMode.selectType){
            1->{
                findViewById<RelativeLayout>(R.id.layout_xhz_take).visibility= View.GONE
                findViewById<RoundImageView>(R.id.img_xhz)
            }
            2->{
                findViewById<RelativeLayout>(R.id.layout_hdz_take).visibility= View.GONE
                findViewById<RoundImageView>(R.id.img_hdz)
            }
            else->{
                null
            }
        }

        if(view!=null){
            // Skipping Glide's disk and memory caches means a new photo at a reused file path is
            // loaded fresh and not served from cache. The upload starts immediately after the
            // preview is requested.
            Glide.with(this).load(path)
                .diskCacheStrategy( DiskCacheStrategy.NONE )//禁用磁盘缓存
                .skipMemoryCache( true )
                .into(view)
            doUpLoadImg(path)
        }
    }
    //设置图片（电子回单中获取的回单照）
    private fun setPosImg(path: String){
        // Shows the receipt from its preview URL, then fetches its data via getHDZPicInfo so
        // imgMap gets the HDZ entry. hdzUrl is set right away, so doSave can pass once that fetch
        // succeeds.
        val view=findViewById<RoundImageView>(R.id.img_hdz)
        Glide.with(this).load(PhotoUtils.getPicPreviewUrl(path))
            .diskCacheStrategy( DiskCacheStrategy.NONE )//禁用磁盘缓存
            .skipMemoryCache( true )
            .into(view)

        downLoadHDZImg(path,upLoadImgViewMode.HDZ,true)
        upLoadImgViewMode.hdzUrl=path
        findViewById<RelativeLayout>(R.id.layout_hdz_take).visibility= View.GONE
    }

    private fun doSave(){
        // Both base64 entries are checked before both URLs. Example: the unloading photo is
        // uploaded, and a receipt was picked but failed to upload. imgMap already holds the
        // receipt's base64, stored before the request, but hdzUrl is null, so the user sees
        // "请上传回单照！".
        val xhzBase64=upLoadImgViewMode.imgMap[upLoadImgViewMode.XHZ]
        if(xhzBase64.isNullOrEmpty()){
            showToast("卸货照信息为空！")
            return
        }

        val hdzBase64=upLoadImgViewMode.imgMap[upLoadImgViewMode.HDZ]
        if(hdzBase64.isNullOrEmpty()){
            showToast("回单照信息为空！")
            return
        }

        if(upLoadImgViewMode.xhzUrl.isNullOrEmpty()){
            showToast("请上传卸货照！")
            return
        }

        if(upLoadImgViewMode.hdzUrl.isNullOrEmpty()){
            showToast("请上传回单照！")
            return
        }
        // The button is disabled before the request so that a second tap cannot submit twice.
        findViewById<TextView>(R.id.tv_upload).isEnabled=false
        findViewById<TextView>(R.id.tv_upload).setBackgroundResource(R.color.btn_unable_bg_color)
        save()
    }

    //执行保存操作
    private fun save(){
        //保存
        val header= mapOf("Authorization" to "bearer ${upLoadImgViewMode.token}")
        val order=upLoadImgViewMode.waybill
        // The string templates turn a null into the text "null"; the URLs are non-empty here
        // because doSave checked them, while order?.id can still read "null".
        val parms= mapOf("id" to "${order?.id}"
            ,"unloadUrl" to "${upLoadImgViewMode.xhzUrl}"
            ,"podUrl" to "${upLoadImgViewMode.hdzUrl}")


        loadingView.show()
        upLoadImgViewMode.upLoadOrderImg(RequestEntity(header,parms))
    }

    //上传照片
    private fun doUpLoadImg(filePath:String){
        // The base64 is stored in imgMap before the request, so it stays there even if the upload
        // fails. The success observer reads it to decide whether to copy alct fields.
        val base64=PhotoUtils.getBase64(File(filePath))
        if(base64.isNullOrEmpty()){
            showToast("图片信息为空！")
            return
        }
        //存储base64对应类型（1：卸货照 2:回单照）
        when(upLoadImgViewMode.selectType){
            upLoadImgViewMode.XHZ->{
                upLoadImgViewMode.imgMap.put(upLoadImgViewMode.XHZ,base64)
            }
            upLoadImgViewMode.HDZ->{
                upLoadImgViewMode.imgMap.put(upLoadImgViewMode.HDZ,base64)
            }
        }

        val header= mapOf("Authorization" to "bearer ${upLoadImgViewMode.token}")
        val order=upLoadImgViewMode.waybill
        // The alctcode template sends the text "null" when the waybill has none.
        val parms= mutableMapOf("id" to "${order?.id}"
            ,"path" to filePath
            ,"type" to "${upLoadImgViewMode.selectType}"
            ,"alctcode" to "${order?.alctcode}")
        // The waybill's from coordinates are converted through MapUtils.converterToBaidu and sent.
        // The !! throws if the waybill or either coordinate is null, before the loading view is
        // shown.
        val baiduPos=MapUtils.converterToBaidu(this, DPoint(order?.fromlat!!.toDouble(),order?.fromlong!!.toDouble()))
        parms["baiduLatitude"]=baiduPos.latitude.toString()
        parms["baiduLongitude"]=baiduPos.longitude.toString()
        loadingView.show()
        upLoadImgViewMode.orderImg(RequestEntity(header,parms))

    }
    //获取卸货照信息
    private fun downLoadXHZImg(filePath: String,type:Int,isUptoAlct:Boolean){
        // isUptoAlct is stored before the request so the getXHZPicInfoLiveData observer sees the
        // value for this call.
        upLoadImgViewMode.isUptoAlct=isUptoAlct
        upLoadImgViewMode.getXHZPicInfo(filePath)
    }
    //获取回单信息
    private fun downLoadHDZImg(filePath: String,type:Int,isUptoAlct:Boolean){
        upLoadImgViewMode.isUptoAlct=isUptoAlct
        upLoadImgViewMode.getHDZPicInfo(filePath)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only CAMERA_PERMISSION_REQUEST_CODE produces a toast; denials under any other code are
        // ignored.
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST_CODE -> {
                showToast("${resources.getString(R.string.app_name)}获取拍照权限失败")
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    //获取电子回单
    private fun getElectronicPod(){
        // Sends an empty parameter map; the answer decides whether layout_dzhd is visible.
        val header= mapOf("Authorization" to "bearer ${upLoadImgViewMode.token}")
        val parms= emptyMap<String,String>()
        upLoadImgViewMode.getElectronicPod(RequestEntity(header,parms))
    }
    //电子回单中获取回单照
    private fun getElectronicPodImg(){
        val header= mapOf("Authorization" to "bearer ${upLoadImgViewMode.token}")
        val orderInfo=upLoadImgViewMode.waybill
        // Identifies the waybill by waybillid, which becomes the text "null" if the waybill is
        // missing.
        val parms= mapOf("waybillid" to "${orderInfo?.waybillid}")

        loadingView.show()
        upLoadImgViewMode.ereceipt(RequestEntity(header,parms))
    }

    //获取已上传的图片
    private fun getPicInfo(){
        // For each photo URL already on the waybill, it shows a preview, fetches its data into
        // imgMap, records the URL and hides the slot's overlay. With both photos present and both
        // fetches successful, the user can save or leave directly without taking new photos.
        val order=upLoadImgViewMode.waybill
        //判断是否有卸货照，有则下载图片
        val xhzUrl=order?.unloadurl
        if(!xhzUrl.isNullOrEmpty()){
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(xhzUrl))
                .diskCacheStrategy( DiskCacheStrategy.NONE )//禁用磁盘缓存
                .skipMemoryCache( true )
                .into(findViewById<RoundImageView>(R.id.img_xhz))
            // isUptoAlct false marks these fetches as initial loads, unlike the electronic receipt
            // path in setPosImg.
            downLoadXHZImg(xhzUrl,upLoadImgViewMode.XHZ,false)
            upLoadImgViewMode.xhzUrl=xhzUrl
            findViewById<RelativeLayout>(R.id.layout_xhz_take).visibility= View.GONE
        }
        //判断是否有回单照，有则下载图片
        val hdzUrl=upLoadImgViewMode.waybill?.podurl
        if(!hdzUrl.isNullOrEmpty()){
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(hdzUrl))
                .diskCacheStrategy( DiskCacheStrategy.NONE )//禁用磁盘缓存
                .skipMemoryCache( true )
                .into(findViewById<RoundImageView>(R.id.img_hdz))
            downLoadHDZImg(hdzUrl,upLoadImgViewMode.HDZ,false)
            upLoadImgViewMode.hdzUrl=hdzUrl
            findViewById<RelativeLayout>(R.id.layout_hdz_take).visibility= View.GONE
        }
    }
    private fun sendRefreshWaybill() {
        // Posts EventEntity(7) on the RxBus so any subscriber can refresh its waybill data.
        RxBus.getInstance().send(EventEntity(7))
    }
    private fun confirmFinish(msg:String){
        // The dialog's cancel callback, not its select callback, refreshes listeners and closes
        // the screen with the reverse slide; select keeps the user here.
        DialogView.showView(msg,supportFragmentManager,"finishView",object :OnAcceptAgreListener{
            override fun onSelect() {
            }

            override fun onCancel() {
                sendRefreshWaybill()
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

        })
    }

    override fun onBackPressed() {
        // Both success flags are needed to leave directly. With both set but no waybill, nothing
        // happens; otherwise the confirmation dialog decides. The title back button and a
        // successful save both go through here.
        if(upLoadImgViewMode.isSuccessXHZ&&upLoadImgViewMode.isSuccessHDZ){
            //关闭界面并发出通知刷新订单
            if(upLoadImgViewMode.waybill!=null){
                sendRefreshWaybill()
                super.onBackPressed()
            }
        }else{
            confirmFinish("照片未上传，请选择后重新上传")
        }

    }

    /**
     * Posts the waybill id, a report type (3 unloading, 4 receipt, or -1 from an unknown slot on
     * failure) and a message. It does nothing when uWaybill is null.
     */
    private fun updateOrderAlctMsg(updateType:Int,msg:String,uWaybill: UWaybill?){
        if(uWaybill!=null){
            val header= mapOf("Authorization" to "bearer ${upLoadImgViewMode.token}")

            val parms= mapOf(
                "id" to "${uWaybill.id}",
                "type" to "${updateType}",
                "msg" to msg)
            upLoadImgViewMode.updateAlctMsg(RequestEntity(header,parms))
        }

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
