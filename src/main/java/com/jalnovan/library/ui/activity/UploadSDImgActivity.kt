/*
 * Collects an unloading photo and a receipt photo for one waybill destination, uploads each one to
 * the server, and returns the updated destination to the caller. Tapping an image slot sets
 * selectType and opens the picker. The chosen file is shown, downsampled, JPEG-encoded to Base64,
 * cached in map and posted by doSave, whose success writes the returned path into entity and sets
 * that slot's flag. The confirm button needs both flags; for a last stop it then chains the unload
 * upload, the receipt upload and the result reports through alctManager before toFinish. A missing
 * token, a missing entity or a 401 reply all go through showMsgView.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.beltara.mdp.model.Image
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.CspsWaybillDestination
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.jalnovan.library.ui.view.ImageExampleDialog
import com.quamero.jalnovan.view.SelectDialog
import com.jalnovan.library.utils.JalnoVanAlctManager
import com.quamero.jalnovan.utils.GlideImageLoader
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView

import java.io.ByteArrayOutputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONObject

class UploadSDImgActivity : CBaseActivity(),JalnoVanAlctManager.OnAlctResultListener {
    /**
     * Request code passed to the image grid; onActivityResult accepts picked items only when they
     * come back with this code.
     */
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    /**
     * Slot ids for the unloading photo and the receipt photo; they serve as selectType values, as
     * the keys of map and as the tag passed to doSave.
     */
    val XHZ = 1
    val HDZ = 2
    /**
     * Stays -1 until an image slot is tapped; setImage and uploadImg do nothing for any value
     * other than XHZ or HDZ.
     */
    private var selectType = -1
    /**
     * Set only by a code-200 reply with a non-empty requestPath in doSave; the confirm button
     * checks both flags.
     */
    private var isSuccessXHZ = false//是否上传成功 卸货照
    private var isSuccessHDZ = false//是否上传成功 回单照
    private var mImgXHZ: ImageView? = null
    private var mImgHDZ: ImageView? = null
    private var token: String? = null
    private var entity: CspsWaybillDestination? = null
    /**
     * Base64 JPEG of the latest picked image per slot. uploadUnloadImage and uploadPODImage read
     * it again, so both entries must exist before a last-stop confirm.
     */
    private val map = HashMap<Int, String>()
    /**
     * One loading dialog, shown at the start of each doSave and dismissed in both its success and
     * error callbacks.
     */
    val loadingView: CLoadingDialogFragment = CLoadingDialogFragment.getInstance()
    private var alctManager: JalnoVanAlctManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_upload_sd_img)
        init()
    }

    /**
     * Reads the destination from the launching intent, then checks the stored token and the
     * destination. On either failure it returns early after showMsgView, which leaves the image
     * views null and initEvent unregistered, so only the back button is wired.
     */
    fun init(){
        entity = intent.getSerializableExtra("entity") as CspsWaybillDestination?
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        token = SPreference.getInstance(this).token
        if(token.isNullOrEmpty()){
            showMsgView("Token为空，请重新登陆！")
            return
        }
        if(entity == null){
            showMsgView("地址信息为空！")
            return
        }
        mImgXHZ = findViewById<ImageView>(R.id.img_xhz)
        mImgHDZ = findViewById<ImageView>(R.id.img_hdz)
        // Registers this activity as the result listener, so the platform uploads report back
        // through onSuccess and onError.
        alctManager = JalnoVanAlctManager.newInstance(this).apply { setOnAlctResultListener(this@UploadSDImgActivity) }
        initImagePicker()
        initEvent()
    }

    fun initEvent(){
        findViewById<TextView>(R.id.tv_xhz_example).setOnClickListener {
            showDialogView(1,"xhzDialog")
        }
        findViewById<TextView>(R.id.tv_hdz_example).setOnClickListener {
            showDialogView(2,"hdzDialog")
        }
        // Each slot sets selectType before opening the picker, because the picked image is routed
        // by this value when the result comes back.
        mImgHDZ!!.setOnClickListener {
            selectType = HDZ
            setImg()
        }
        mImgXHZ!!.setOnClickListener {
            selectType = XHZ
            setImg()
        }
        findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // Checks run in order: unloading photo first (its flag and the path stored in entity),
            // then the receipt photo, then whether this is the last stop. Example: with both
            // photos uploaded and isLast "Y", the platform chain starts; with isLast anything
            // else, result 1003 is returned at once with the updated entity.
            if(isSuccessXHZ && !entity!!.unloadImg.isNullOrEmpty()){
                if(isSuccessHDZ){
                    if(entity!!.isLast == "Y"){
                        uploadUnloadImage(map[XHZ]!!)//最后一站卸货照片
                    }else{
                        //不是最后一站直接返回结果
                        val intent = Intent()
                        intent.putExtra("entity", entity)
                        setResult(1003, intent)
                        finish()
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                    }
                }else{
                    Toast.makeText(this, "请上传回单照", Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(this, "请上传卸货照片", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Type 11 arrives after the unloading photo succeeded; it starts the receipt upload and
     * reports with isFinish false, so the activity stays open. Type 13 reports with isFinish true,
     * which closes the screen once the report call returns.
     */
    override fun onSuccess(type: Int, uWaybill: CspsWaybill?) {
        if(type == 11){
            //卸货照上传成功
            uploadPODImage(map[HDZ]!!)//上传回单照
            Toast.makeText(this,"税务平台卸货照上传成功！",Toast.LENGTH_SHORT).show()
            //上报卸货照 结果
            uploadAlctResult(uWaybill!!.id,type.toString(),"Y","卸货照上传成功！",false)
        }else if(type == 13){
            //回单照上传成功
            Toast.makeText(this,"税务平台回单照上传成功！",Toast.LENGTH_SHORT).show()
            //上报回单照 结果
            uploadAlctResult(uWaybill!!.id,type.toString(),"Y","回单照上传成功！",true)
        }
    }

    /**
     * Mirrors onSuccess for failures. Type 12 still goes on to the receipt upload, so a failed
     * unloading upload does not stop the chain, and type 14 reports and then finishes. The failure
     * reason is appended to the message text.
     */
    override fun onError(type: Int, uWaybill: CspsWaybill?, msg: String?) {
        if(type == 12){
            //卸货照上传失败
            uploadPODImage(map[HDZ]!!)//上传回单照
            Toast.makeText(this,"税务平台卸货照上传失败！",Toast.LENGTH_SHORT).show()
            //上报卸货照 结果
            uploadAlctResult(uWaybill!!.id,type.toString(),"N","卸货照上传失败！原因："+msg,false)
        }else if(type == 14){
            //回单照上传失败
            Toast.makeText(this,"税务平台回单照上传失败！",Toast.LENGTH_SHORT).show()
            //上报回单照 结果
            uploadAlctResult(uWaybill!!.id,type.toString(),"N","回单照上传失败！原因："+msg,true)
        }
    }

    /**
     * Hands the destination, now carrying the uploaded image paths, back to the caller with result
     * code 1003 and closes with the slide-back animation.
     */
    private fun toFinish() {
        val intent = Intent()
        intent.putExtra("entity", entity)
        setResult(1003, intent)
        finish()
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    /**
     * Posts one platform outcome as JSON with waybillId, type, isSuccess ("Y" or "N") and the
     * result text. When isFinish is true, the screen closes in both the success and the error
     * callback, so a failed report does not keep the user on this screen.
     */
    private fun uploadAlctResult(waybillId : String?, type : String, isSuccess : String, result : String, isFinish : Boolean){
        val jsonObject = JSONObject()
        jsonObject.put("waybillId",waybillId)
        jsonObject.put("type",type)
        jsonObject.put("isSuccess",isSuccess)
        jsonObject.put("result",result)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        val apiService = RetrofitManager.getService()
        apiService!!.alctResult(token!!,body).compose(SchedulerUtils.ioToMain())
                .subscribe({
                    try {
                        // Reading the body can throw, so it sits inside try; if it throws,
                        // toFinish is skipped.
                        Log.e("alctResult", "alctResult==" + it.string())
                        if(isFinish){
                            this.toFinish()
                        }
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                } , { t: Throwable? ->
                    Log.e("alctResult", "alctResult==" + t!!.message)
                    if(isFinish){
                        this.toFinish()
                    }
                })
    }

    /**
     * Builds an Image tagged "unload" from the Base64 data and the destination's coordinates and
     * place name, then hands it with the waybill to alctManager. The outcome comes back through
     * onSuccess or onError.
     */
    fun uploadUnloadImage(buffer: String){
        val image: Image = alctManager!!.getImage(buffer,"unload",entity!!.toLat,entity!!.toLong,entity!!.toPlaceName)
        alctManager!!.uploadUnloadImage(entity!!.waybill,buffer,image)
    }

    /**
     * Works like uploadUnloadImage but tags the image "pod"; it is called only from the type 11
     * and type 12 callbacks.
     */
    fun uploadPODImage(buffer: String){
        val image: Image = alctManager!!.getImage(buffer,"pod",entity!!.toLat,entity!!.toLong,entity!!.toPlaceName)
        alctManager!!.uploadPODImage(entity!!.waybill,buffer,image)
    }

    /**
     * 显示示例图
     */
    fun showDialogView(type: Int, tag: String) {
        // Called with 1 from the unloading example link and with 2 from the receipt example link;
        // the dialog's button only dismisses it.
        val dialog = ImageExampleDialog.getInstance(type)
        dialog.showF(supportFragmentManager, tag)
        dialog.setOnButtonClickListener {
            dialog.dismissAllowingStateLoss()
        }
    }
    /**
     * Configures the shared picker singleton to return a single image with cropping turned off.
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()   //设置图片加载器
        imagePicker.isShowCamera = true  //是否显示相机
        imagePicker.isCrop = false
        imagePicker.isSaveRectangle = true  //裁剪后保存图片是方的
        imagePicker.selectLimit = 1//最大选择图片数量
        imagePicker.style = CropImageView.Style.RECTANGLE  //裁剪框的形状
        imagePicker.focusWidth = 800  //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000  //保存文件的宽度。单位像素
        imagePicker.outPutY = 1000  //保存文件的高度。单位像素
    }

    private fun setImg(){
        //图片选择
        val names = ArrayList<String>()
        names.add("拍照")
        // Position 0 opens the grid straight into the camera, and position 1 opens the grid for
        // choosing from the album. Both use REQUEST_CODE_SELECT.
        showDialog(SelectDialog.SelectDialogListener { _, _, position, _ ->
            when(position){
                0 -> {
                    //拍照
                    val intent = Intent(this@UploadSDImgActivity, ImageGridActivity::class.java)
                    intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                    startActivityForResult(intent, REQUEST_CODE_SELECT)
                }
                1 -> {
                    //相册
                    val intent = Intent(this@UploadSDImgActivity, ImageGridActivity::class.java)
                    startActivityForResult(intent, REQUEST_CODE_SELECT)
                }
            }
        }, names)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picked items arrive with RESULT_CODE_ITEMS and the select request, and preview returns
        // arrive with RESULT_CODE_BACK and the preview request. In either case only the first item
        // is used, in line with the select limit of one.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images != null && images.size > 0) {
                    setImage(images[0])
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images != null && images.size > 0) {
                    setImage(images[0])
                }
            }
        }
    }

    /**
     * Picks the slot view from selectType; when no slot has been chosen, nothing is shown or
     * uploaded.
     */
    private fun setImage(item: ImageItem?){
        if(item == null){
            return
        }
        var img: ImageView? = null
        if(selectType == XHZ){
            img = mImgXHZ
        }else if(selectType == HDZ){
            img = mImgHDZ
        }
        img?.let {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            //显示图片
            val imageLoader = ImagePicker.getInstance().imageLoader
            imageLoader.displayImage(this,item.path,it,0,0)

            // The upload starts as soon as the image is displayed, so picking again for the same
            // slot replaces its map entry and uploads again.
            uploadImg(item.path)
        }
    }

    /**
     * The downsampled bitmap is re-encoded as JPEG at quality 50. The bytes are then turned into
     * Base64 with the DEFAULT flag, which inserts line breaks into the string.
     */
    private fun uploadImg(imgpath: String){
        val bitmap = compressImg(imgpath)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG,50, baos)
        val base64 : String = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT)
        if(selectType == XHZ){
            map.put(XHZ,base64)
            doSave(XHZ,base64)
        }else if(selectType == HDZ){
            map.put(HDZ,base64)
            doSave(HDZ,base64)
        }
    }

    /**
     * Reads only the bounds first, then decodes with a sample size; note that w holds the height
     * and h holds the width. Example: outWidth 3000 and outHeight 2000 give h 3000 > w 2000 and h
     * > 720, so be = 3000/720 truncated to 4, about 750x500. Example: outWidth 1080 and outHeight
     * 1920 give be = 1920/1280 truncated to 1, so no scaling.
     */
    private fun compressImg(imagePath: String): Bitmap {

        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, opts)
        var be = 1//be=1表示不缩放
        val w = opts.outHeight
        val h = opts.outWidth
        if (h > w && h > 720f) {
            be = (opts.outWidth / 720f).toInt()
        } else if (h < w && w > 1280f) {
            be = (opts.outHeight / 1280f).toInt()
        }
        if (be <= 0) be = 1
        opts.inJustDecodeBounds = false
        // The decoder may round this down to a power of two, so a be of 3 decodes like 2.
        opts.inSampleSize = be //设置缩放比例
        return BitmapFactory.decodeFile(imagePath, opts)

    }

    /**
     * Posts the Base64 image under "app/waybill/" plus the destination id. A 401 code triggers the
     * re-login prompt. Code 200 with a non-empty data.requestPath stores that path in entity
     * (receiptImg for HDZ, unloadImg for XHZ) and sets that slot's flag; any other code shows msg.
     * Parse errors and network errors only show a toast and leave the flag unchanged.
     */
    fun doSave(tag: Int,buffer: String){
        loadingView.showF(supportFragmentManager,"loadingView")
        val jsonObject = JSONObject()
        jsonObject.put("path","app/waybill/"+entity!!.id)
        jsonObject.put("base64",buffer)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        val apiService = RetrofitManager.getService()
        apiService!!.uploadImg(token!!,body).compose(SchedulerUtils.ioToMain())
                .subscribe({
                    loadingView.dismissAllowingStateLoss()
                    try {
                        val json = it.string()
                        Log.e("getWaybillListByType", "getWaybillListByType==" + json)
                        val jsonObject = JSONObject(json)
                        if(jsonObject.getInt("code") == 401){
                            showMsgView("Token过期，请重新登陆！")
                        }else{
                            val jsonObject = JSONObject(json)
                            val code = jsonObject.getInt("code")
                            val msg = jsonObject.getString("msg")
                            if(code == 200){
                                val subObject = jsonObject.getJSONObject("data")
                                val requestPath = subObject.getString("requestPath")
                                if(requestPath.isNullOrEmpty()){
                                    Toast.makeText(this,"图片地址为空",Toast.LENGTH_SHORT).show()
                                    return@subscribe
                                }else{
                                    if(tag == HDZ){
                                        isSuccessHDZ = true
                                        entity!!.receiptImg = requestPath
                                        Toast.makeText(this,"回单照上传成功！",Toast.LENGTH_SHORT).show()
                                    }else if(tag == XHZ){
                                        entity!!.unloadImg = requestPath
                                        isSuccessXHZ = true
                                        Toast.makeText(this,"卸货照上传成功！",Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }else{
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }catch (e : Exception){
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                } , { t: Throwable? ->
                    loadingView.dismissAllowingStateLoss()
                    Log.e("getWaybillListByType", "getWaybillListByType==" + t!!.message)
                    Toast.makeText(this, t.message.toString(), Toast.LENGTH_SHORT).show()
                })
    }
    /**
     * Shows the choice dialog only while the activity is not finishing, but returns it in either
     * case.
     */
    private fun showDialog(
        listener: SelectDialog.SelectDialogListener,
        names: List<String>
    ): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        if (!this.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * Used for a missing token, a missing destination or a 401 reply. Confirming clears the stored
     * token, user id and user info, routes to "/app/login" and closes this screen; cancelling only
     * dismisses the alert.
     */
    private fun showMsgView(msg : String){
        alert(msg,"提示"){
            positiveButton(android.R.string.yes){
                SPreference.getInstance(this@UploadSDImgActivity).setToken(null)
                SPreference.getInstance(this@UploadSDImgActivity).setUserId(null)
                SPreference.getInstance(this@UploadSDImgActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no){

            }
        }.show()
    }
}
