/*
 * Collects two photos for a waybill destination: the XHZ slot, sent as an "unload" image, and the
 * HDZ slot, sent as a "pod" image. Each photo is stored on the app server and then forwarded
 * through JalnoVanAlctManager. Existing photos from the destination are shown with Glide, and
 * BitmapThread downloads them again so their Base64 text fills map. Newly picked photos are
 * compressed, Base64-encoded, put in map and sent by doSave. Pressing OK starts a chain: the
 * unload image goes out first, its success or error callback sends the pod image if map has one,
 * and uploadAlctResult reports each outcome. The isSuccess flags track server uploads and the
 * isAlctUpload flags track manager uploads; onBackPressed and toFinish read them to decide whether
 * the screen may close.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jalnovan.library.R
import com.jalnovan.library.api.Cons
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.CspsWaybillDestination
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
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONObject

/**
 * Implements OnAlctResultListener so the manager created in init reports each upload outcome back
 * through onSuccess and onError, with a numeric type code.
 */
class TakePicActivity : CBaseActivity(), JalnoVanAlctManager.OnAlctResultListener {

    private var token: String? = null
    private var mImgXHZ: ImageView? = null
    private var mImgHDZ: ImageView? = null
    /**
     * Request code for the picker launched from setImg; onActivityResult accepts picker items only
     * under this code.
     */
    val REQUEST_CODE_SELECT = 100
    /**
     * Accepted only together with ImagePicker.RESULT_CODE_BACK in onActivityResult.
     */
    val REQUEST_CODE_PREVIEW = 101
    /**
     * File-name tags passed to BitmapThread so it knows which slot a download belongs to.
     */
    private val TYPE_HDZ = "HDZ.jpg"
    private val TYPE_XHZ = "XHZ.jpg"
    private var entity: CspsWaybillDestination? = null
    /**
     * Slot ids, used both as values of selectType and as keys of map.
     */
    val XHZ = 1
    val HDZ = 2
    /**
     * Stays -1 until an image slot is tapped; setImage and uploadImg do nothing while it matches
     * neither slot.
     */
    private var selectType = -1
    private var alctManager: JalnoVanAlctManager? = null
    /**
     * Set true when the server holds this slot's photo, either after doSave succeeds or after
     * BitmapThread downloads an existing one; no code here sets them back to false.
     */
    private var isSuccessHDZ = false
    private var isSuccessXHZ = false
    /**
     * Track manager uploads; isAlctUploadHDZ only turns true inside toFinish, after the pod result
     * report returns.
     */
    private var isAlctUploadHDZ = false
    private var isAlctUploadXHZ = false
    /**
     * Base64 JPEG text per slot, keyed by XHZ or HDZ; the OK button and the unload callbacks read
     * it to decide what to send.
     */
    private val map = HashMap<Int, String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_upload_sd_img)
        init()
    }

    fun init() {

        entity = intent.getSerializableExtra("entity") as CspsWaybillDestination?

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

        // Both checks below return early and leave the image views, the manager and all click
        // handlers except back unset; confirming either message logs the user out.
        token = SPreference.getInstance(this@TakePicActivity).getToken()
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }

        if(entity == null){
            showMsgView("地址信息为空！")
            return
        }

        mImgXHZ = findViewById<ImageView>(R.id.img_xhz)
        mImgHDZ = findViewById<ImageView>(R.id.img_hdz)

        alctManager = JalnoVanAlctManager.newInstance(this@TakePicActivity)
        alctManager!!.setOnAlctResultListener(this)
        initImagePicker()
        initEvent()
        getPicInfo()
    }

    private fun getPicInfo() {
        // Each stored path is appended to Cons.WEBSERVICE_URL; an empty or null path leaves the
        // slot on its placeholder and skips the download.
        var unloadImg: String? = entity!!.unloadImg
        if(!TextUtils.isEmpty(unloadImg)){
            // Memory and disk caching are both off, so the slot always loads the server copy
            // again.
            Glide.with(this@TakePicActivity)
                .load(Cons.WEBSERVICE_URL + unloadImg)
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .circleCrop().skipMemoryCache(true).centerCrop())
                .into(mImgXHZ!!)
            // The download runs off the main thread and feeds map, so OK can resend an existing
            // photo without a new pick.
            BitmapThread(Cons.WEBSERVICE_URL + unloadImg, TYPE_XHZ).start()
        }

        var receiptImg = entity!!.receiptImg
        if(!TextUtils.isEmpty(receiptImg)){
            Glide.with(this@TakePicActivity)
                .load(Cons.WEBSERVICE_URL + receiptImg)
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .circleCrop().skipMemoryCache(true).centerCrop())
                .into(mImgHDZ!!)
            BitmapThread(Cons.WEBSERVICE_URL + receiptImg, TYPE_HDZ).start()
        }

    }

    fun initEvent() {
        findViewById<TextView>(R.id.tv_xhz_example).setOnClickListener {
            showDialogView(XHZ, "xhzDialog")
        }
        findViewById<TextView>(R.id.tv_hdz_example).setOnClickListener {
            showDialogView(HDZ, "hdzDialog")
        }

        // Tapping a slot records which slot the next picked image belongs to before the picker
        // opens.
        mImgHDZ!!.setOnClickListener {
            selectType = HDZ
            setImg()
        }

        mImgXHZ!!.setOnClickListener {
            selectType = XHZ
            setImg()
        }

        // Needs map[XHZ] to be filled first, either by a new pick or by BitmapThread. If it is
        // absent, nothing is uploaded.
        findViewById<Button>(R.id.btn_ok).setOnClickListener {
            map[XHZ]?.let { uploadUnloadImage(it) }
        }
    }

    override fun onBackPressed() {
        // Leaving needs both server uploads first, then both manager uploads; otherwise showTips
        // offers to stay or to leave anyway.
        if(!isSuccessXHZ || !isSuccessHDZ){
            showTips("照片未上传，请选择后重新上传")
            return
        }
        if(isAlctUploadHDZ && isAlctUploadXHZ){
            super.onBackPressed()
        }else{
            showTips("税务平台未上传，点击上传")
        }
    }

    /**
     * Type 11 is handled as the unload success; the pod upload is chained from here, so the two go
     * out one after another.
     */
    override fun onSuccess(type: Int, uWaybill: CspsWaybill?) {
        if(type == 11){
            isAlctUploadXHZ = true
            var toast = Toast.makeText(this@TakePicActivity, "卸货照片上传成功！", Toast.LENGTH_SHORT)
            toast.show()
            map[HDZ]?.let { uploadPODImage(it) }
            // isFinish is false, so the screen stays open until the pod outcome arrives.
            uploadAlctResult(uWaybill!!.id, type.toString(), "Y", "卸货照上传成功！", false)
        }else if(type == 13){
            var toast = Toast.makeText(this@TakePicActivity, "回单照片上传成功！", Toast.LENGTH_SHORT)
            toast.show()
            uploadAlctResult(uWaybill!!.id, type.toString(), "Y", "回单照上传成功！", true)
        }
    }

    override fun onError(type: Int, uWaybill: CspsWaybill?, msg: String?) {
        // An unload error still sends the pod image, so one failure does not stop the other
        // upload.
        if(type == 12){
            isAlctUploadXHZ = false
            var toast = Toast.makeText(this@TakePicActivity, "卸货照片上传失败！", Toast.LENGTH_SHORT)
            toast.show()
            map[HDZ]?.let { uploadPODImage(it) }
            uploadAlctResult(uWaybill!!.id, type.toString(), "N", "卸货照上传失败！原因："+msg, false)
        }else if(type == 14){
            var toast = Toast.makeText(this@TakePicActivity, "回单照片上传失败！", Toast.LENGTH_SHORT)
            toast.show()
            // With isFinish false after a pod error, the screen stays open and onBackPressed keeps
            // asking for the upload.
            isAlctUploadHDZ = false
            uploadAlctResult(uWaybill!!.id, type.toString(), "N", "回单照上传失败！原因："+msg, false)
        }
    }

    /**
     * Finishes only if the unload upload also succeeded; otherwise it just marks the pod upload
     * done. Example: unload error (12) followed by pod success (13) leaves isAlctUploadXHZ false,
     * so the screen stays open.
     */
    private fun toFinish(){
        isAlctUploadHDZ = true
        if(isAlctUploadXHZ){
            finish();
            overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
        }
    }

    /**
     * When isFinish is true, toFinish runs whether or not the report request succeeds, so a failed report
     * never keeps the screen open.
     */
    private fun uploadAlctResult(waybillId: String?, type: String, isSuccess: String, result:String, isFinish:Boolean){
        // The type field carries the callback code as text, for example "11", and isSuccess is "Y"
        // or "N".
        var jsonObject = JSONObject()
        jsonObject.put("waybillId", waybillId)
        jsonObject.put("type", type)
        jsonObject.put("isSuccess", isSuccess)
        jsonObject.put("result", result)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        RetrofitManager.getService().alctResult(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                try {
                    val result = it.string()
                    Log.e("alctResult", "alctResult==" + result)
                    if (isFinish) {
                        toFinish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },{
                Log.e("alctResult", "alctResult==" + it.message)
                if(isFinish){
                    toFinish()
                }
            })
    }

    /**
     * Tags the image as "unload" with the destination's latitude, longitude and place name; the
     * result comes back later through onSuccess or onError.
     */
    fun uploadUnloadImage(buffer: String){
        val entity = entity!!
        val image = alctManager!!.getImage(buffer, "unload", entity.toLat, entity.toLong, entity.toPlaceName)
        alctManager!!.uploadUnloadImage(entity.waybill, buffer, image)
    }

    /**
     * Same as uploadUnloadImage but tagged "pod"; it is called only from the unload callbacks,
     * never directly by a click.
     */
    fun uploadPODImage(buffer: String){
        val entity = entity!!
        val image = alctManager!!.getImage(buffer, "pod", entity.toLat, entity.toLong, entity.toPlaceName)
        alctManager!!.uploadPODImage(entity.waybill, buffer, image)
    }

    /**
     * Dismissing with state loss allowed lets the button close the dialog even after the activity
     * state has been saved.
     */
    fun showDialogView(type: Int, tag: String){
        val instance = ImageExampleDialog.getInstance(type)
        instance.showF(supportFragmentManager, tag)
        instance.setOnButtonClickListener(object : ImageExampleDialog.OnButtonClickListener{
            override fun onClick() {
                instance.dismissAllowingStateLoss()
            }
        })
    }

    /**
     * The picker is a shared singleton, so these settings apply to every later pick: at most one
     * image, camera shown, cropping off.
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())
        imagePicker.setShowCamera(true)
        imagePicker.setCrop(false)
        imagePicker.setSaveRectangle(true)
        imagePicker.setSelectLimit(1)
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)
        imagePicker.setFocusWidth(800)
        imagePicker.setFocusHeight(800)
        imagePicker.setOutPutX(1000)
        imagePicker.setOutPutY(1000)
    }

    /**
     * Offers one option, "拍照", at position 0, which opens the picker straight into the camera.
     */
    private fun setImg() {
        var photoTypeList = ArrayList<String>()
        photoTypeList.add("拍照")
        showDialog(object : SelectDialog.SelectDialogListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        val intent = Intent(this@TakePicActivity, ImageGridActivity::class.java)
                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                        startActivityForResult(
                            intent,
                            REQUEST_CODE_SELECT
                        )
                    }
                    1 -> {
                        val intent = Intent(this@TakePicActivity, ImageGridActivity::class.java)
                        startActivityForResult(
                            intent,
                            REQUEST_CODE_SELECT
                        )
                    }
                }

            }
        }, photoTypeList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both result paths use only the first returned item, matching the picker's limit of one.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {

                val result =
                    data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>

                if (result.size > 0) {
                    setImage(result[0])
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images =
                    data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    setImage(images[0])
                }
            }
        }
    }

    /**
     * The target view comes from selectType; if it matches neither slot, nothing is shown or
     * uploaded.
     */
    private fun setImage(item: ImageItem?) {
        if(item == null) return
        var view: ImageView? = null
        if(selectType == XHZ){
            view = mImgXHZ
        }else if(selectType == HDZ){
            view = mImgHDZ
        }
        if(view != null){
            view!!.scaleType = ImageView.ScaleType.CENTER_CROP
            val imagePicker = ImagePicker.getInstance()
            imagePicker.getImageLoader().displayImage(this@TakePicActivity, item.path, view, 0, 0)
            uploadImg(item.path)
        }
    }

    /**
     * map is filled as soon as the photo is encoded, before doSave answers, so OK sends the new
     * photo even if the server upload later fails.
     */
    private fun uploadImg(path: String) {

        var bitmap = compressImg(path)
        val baos = ByteArrayOutputStream()
        // Quality 50 gives a smaller Base64 body; photos downloaded in BitmapThread are re-encoded
        // at 100 instead.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)

        var base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
        if(selectType == XHZ){
            map[XHZ] = base64
            doSave(XHZ, base64)
        }else if(selectType == HDZ){
            map[HDZ] = base64
            doSave(HDZ, base64)
        }
    }

    /**
     * Reads only the size first, then decodes with a whole-number sample size. Example: 4000x3000
     * is wider than 720, so be = (4000/720).toInt() = 5; 3000x4000 is taller than 1280, so be = 3;
     * a square image matches neither branch and stays at 1.
     */
    private fun compressImg(imagePath: String): Bitmap{
        val newOpts = BitmapFactory.Options()
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true
        var bitmap = BitmapFactory.decodeFile(imagePath, newOpts)
        newOpts.inJustDecodeBounds = false
        val w = newOpts.outWidth
        val h = newOpts.outHeight
        val hh = 1280f//这里设置高度为1280f
        val ww = 720f//这里设置宽度为720f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        var be = 1//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (newOpts.outWidth / ww).toInt()
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (newOpts.outHeight / hh).toInt()
        }
        if (be <= 0) be = 1
        // The decoder may round this down to a power of two, so a value of 5 yields about a
        // quarter of each side.
        newOpts.inSampleSize = be//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(imagePath, newOpts)
        return bitmap
    }

    /**
     * Posts the Base64 image under a path built from the waybill's id. On code 200 with a
     * non-empty requestPath, it stores that path back into entity and sets the slot's success
     * flag. Code 401 sends the user to log in; other outcomes only show a toast.
     */
    fun doSave(tag: Int, buffer: String) {
        var jsonObject = JSONObject()
        jsonObject.put("path", "app/waybill/${entity!!.id}")
        jsonObject.put("base64", buffer)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        RetrofitManager.getService().uploadImg(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                try {
                    val result = it.string()
                    Log.e("getWaybillListByType", "getWaybillListByType==" + result)
                    // 401 is checked before anything else and leads to the login flow through
                    // showMsgView.
                    if (JSONObject(result).getInt("code") == 401) {
                        showMsgView("Token过期，请重新登陆！")
                    } else {
                        var resultJson = JSONObject(result)
                        var code = resultJson.getInt("code")
                        var msg = resultJson.getString("msg")
                        if(code == 200){
                            var model =  resultJson.getJSONObject("data")
                            var requestPath = model.getString("requestPath")
                            if(!requestPath.isNullOrEmpty()){
                                if(tag == HDZ){
                                    isSuccessHDZ = true
                                    entity!!.receiptImg = requestPath
                                    var toast = Toast.makeText(this@TakePicActivity, "回单照上传成功！", Toast.LENGTH_SHORT)
                                    toast.show()
                                }else if(tag == XHZ){
                                    entity!!.unloadImg = requestPath
                                    isSuccessXHZ = true
                                    var toast = Toast.makeText(this@TakePicActivity, "卸货照上传成功！", Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                            }else{
                                var toast = Toast.makeText(this@TakePicActivity, "图片地址为空", Toast.LENGTH_SHORT)
                                toast.show()
                                return@subscribe
                            }
                        }else{
                            var toast = Toast.makeText(this@TakePicActivity, msg, Toast.LENGTH_SHORT)
                            toast.show()
                            return@subscribe
                        }
                    }
                } catch (e: Exception) {
                    var toast = Toast.makeText(this@TakePicActivity, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            },{
                Log.e("getWaybillListByType", "getWaybillListByType==" + it.message)
                var toast = Toast.makeText(this@TakePicActivity, it.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            })
    }

    /**
     * The dialog is shown only while the activity is not finishing, but it is returned either way.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this@TakePicActivity, R.style.transparentFrameWindowStyle,
            listener, names)
        if (!this@TakePicActivity.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * Confirming clears the stored token, user id and user info and routes to "/app/login";
     * cancelling only closes the dialog.
     */
    private fun showMsgView(msg: String){
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@TakePicActivity).setToken(null)
                SPreference.getInstance(this@TakePicActivity).setUserId(null)
                SPreference.getInstance(this@TakePicActivity).setUserinfo(null)
                ARouter.getInstance().build("/app/login").navigation()
                this@TakePicActivity.finish()
            }
            negativeButton(android.R.string.no) {

            }
        }.show()
    }

    /**
     * The positive button keeps the screen open; the negative one leaves without the missing
     * uploads, using the same slide animation as toFinish.
     */
    private fun showTips(msg: String){
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
            }
            negativeButton(android.R.string.no) {
                this@TakePicActivity.finish()
                overridePendingTransition(R.anim.slide_from_left,
                    R.anim.slide_to_right)
            }
        }.show()
    }

    /**
     * Downloads an existing photo and re-encodes it as Base64 for the slot named by type, TYPE_HDZ
     * or TYPE_XHZ.
     */
    inner class BitmapThread(private val bitmapUrl: String, private val type: String) : Thread() {

        override fun run() {
            var conn: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var bitmap: Bitmap? = null
            try {
                val url = URL(bitmapUrl)
                conn = url.openConnection() as HttpURLConnection
                // Only the connect phase has a 5 s limit; a non-200 response leaves bitmap null,
                // so nothing is stored.
                conn!!.connectTimeout = 5000
                conn!!.requestMethod = "GET"
                if (conn!!.responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn!!.inputStream
                    bitmap = BitmapFactory.decodeStream(inputStream)
                }

                if (bitmap != null) {
                    this@TakePicActivity.runOnUiThread {

                    }
                    if (TYPE_HDZ == type) {
                        val baos = ByteArrayOutputStream()
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        var base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                        base64 = base64.replace(" ".toRegex(), "")
                        // Writes go through the main thread, and the null check keeps a photo
                        // picked during the download from being replaced.
                        this@TakePicActivity.runOnUiThread {
                            isSuccessHDZ = true
                            if (map[HDZ] == null) map[HDZ] = base64
                        }
                    } else if (TYPE_XHZ == type) {
                        val baos = ByteArrayOutputStream()
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        var base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                        base64 = base64.replace(" ".toRegex(), "")
                        this@TakePicActivity.runOnUiThread {
                            isSuccessXHZ = true
                            if (map[XHZ] == null) map[XHZ] = base64
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on every path, including failure, so the connection and stream are
                // released.
                conn?.disconnect()
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }
}
