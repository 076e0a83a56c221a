/*
 * Lets the user take or pick one photo for a waybill passed in the launching intent, previews it,
 * uploads it as Base64 JSON and returns the waybill with the server's image path to the caller.
 * init checks the stored token and the waybill first, and only when both exist does it configure
 * the picker and make the photo view clickable. setImg starts the picker for a result,
 * onActivityResult passes the first returned image to upLoadImg, and upLoadImg previews it and
 * hands the encoded text to doSave. doSave posts through Retrofit and handles the reply on the
 * main thread, finishing with result code 1002 on success. A missing token, a missing waybill or a
 * 401 reply opens an alert whose confirm button clears the session and routes to login.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import java.io.File
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.quamero.jalnovan.view.SelectDialog
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.PhotoUtils
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView

import java.io.Serializable

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.jetbrains.anko.alert
import org.json.JSONObject

//拍照上传
class UploadPSImgActivity : CBaseActivity(){

    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    /**
     * This field hides Activity.RESULT_OK (-1) inside this class, so the caller must test for
     * 1002, the value doSave passes through this.RESULT_OK.
     */
    val RESULT_OK = 1002

    private var mImg_thz: ImageView? = null
    private var mTextTips: TextView? = null
    private var token:String? = null
    private var entity: CspsWaybill? = null
    private var isSuccess:Boolean = false
    /**
     * Shown when doSave starts a request and dismissed in both its success and error callbacks.
     */
    val loadingView: CLoadingDialogFragment = CLoadingDialogFragment.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_ps_img)
        init()
    }

    fun init() {
        // The nullable cast yields null when the extra is absent, and that case is caught by the
        // check below.
        entity = intent.getSerializableExtra("entity") as CspsWaybill?
        findViewById<ImageView>(R.id.img_back).setOnClickListener{
            finish()
            overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right)
        }
        token = SPreference.getInstance(this@UploadPSImgActivity).token
        // Returning here skips the picker setup and the click handler, so mImg_thz stays null; the
        // !! uses in upLoadImg depend on this method having run to the end.
        if(token.isNullOrEmpty()){
            showMsgView("Token为空，请重新登陆！")
            return
        }
        if(entity == null){
            showMsgView("运单信息为空！")
            return
        }
        initImagePicker()
        mImg_thz = findViewById<ImageView>(R.id.img_thz)
        mImg_thz!!.setOnClickListener {
            setImg()
        }
        mTextTips = findViewById<TextView>(R.id.tv_tips)
    }

    //初始化ImagePicker
    private fun initImagePicker(){
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.setShowCamera(true)  //显示拍照按钮
        imagePicker.setCrop(false)        //不裁剪
        imagePicker.setSaveRectangle(true) //是否按矩形区域保存
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)  //裁剪框的形状
        imagePicker.setFocusWidth(800)   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800)  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000); //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000); //保存文件的高度。单位像素
    }

    private fun setImg(){

        val items = ArrayList<String>()
        items.add("拍照")
        items.add("相册")
        showDialog(object : SelectDialog.SelectDialogListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, l: Long) {
                // Both choices use REQUEST_CODE_SELECT, so their results go through the same
                // branch of onActivityResult; only the first item adds the TAKE extra for the
                // picker.
                when(position){
                    0 -> {
                        val intent = Intent(this@UploadPSImgActivity, ImageGridActivity::class.java)
                        intent.putExtra("TAKE",true)
                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                    }
                    1 -> {
                        val intent = Intent(this@UploadPSImgActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                    }
                }
            }
        },items)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's own result codes pick the branch, and each branch also requires its
        // matching request code and its own extra key; only the first image is uploaded, since the
        // select limit is 1.
        if(resultCode == ImagePicker.RESULT_CODE_ITEMS){
            //添加图片返回
            if(data != null && requestCode == REQUEST_CODE_SELECT){
                val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                if(images.size > 0){
                    upLoadImg(images[0])
                }
            }
        }else if(resultCode == ImagePicker.RESULT_CODE_BACK){
            //预览图片返回
            if(data != null && requestCode == REQUEST_CODE_PREVIEW){
                val images = data.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>
                if(images.size > 0){
                    upLoadImg(images[0])
                }
            }
        }
    }

    //选择图片后 上传
    private fun upLoadImg(imgItem: ImageItem?){
        if(imgItem == null){
            Toast.makeText(this,"请选择照片！",Toast.LENGTH_SHORT).show()
            return
        }
        mImg_thz!!.scaleType = ImageView.ScaleType.CENTER_CROP
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader.displayImage(this,imgItem.path,mImg_thz,0,0)
        val s = PhotoUtils.getBase64(File(imgItem.path))
        // Every '+' in the Base64 text becomes '-' before upload, so "ab+c" is sent as "ab-c"; the
        // escaped regex matches a literal plus sign.
        doSave(s.replace("\\+".toRegex(),"-"))
    }

    /**
     * 图片保存到服务器
     * */
    fun doSave(buffer :String){
        // dismissAllowingStateLoss in both callbacks lets the dialog close even after the
        // activity's state has been saved.
        loadingView.showF(supportFragmentManager,"loadingView")
        // For a waybill with id 42 the JSON path field is "app/waybill/42".
        val formBody = JSONObject().put("path","app/waybill/${entity!!.id}").put("base64",buffer)
        val requestBodyObject = RequestBody.create(MediaType.parse("application/json"), formBody.toString())
        // init already returned early on a null or empty token, so this line is only reached with
        // a token present.
        RetrofitManager.getService().uploadImg(token!!,requestBodyObject)
            .compose(SchedulerUtils.ioToMain<ResponseBody>())
            .subscribe(
                { t: ResponseBody ->
                    loadingView.dismissAllowingStateLoss()
                    try {
                        // ResponseBody.string() can be read only once, so the body is kept in this
                        // string and parsed from it twice below.
                        val it = t.string()
                        Log.e("getWaybillListByType", "getWaybillListByType==" + it)
                        val json = JSONObject(it)
                        // The 401 check runs before msg is read, so an expired-session reply needs
                        // no msg field.
                        if(json.getInt("code") == 401){
                            showMsgView("Token过期，请重新登陆！")
                            return@subscribe
                        }
                        val baseObject = JSONObject(it)
                        val code = baseObject.getInt("code")
                        val msg = baseObject.getString("msg")
                        if (code == 200) {
                            // getJSONObject and getString throw if data or requestPath is absent,
                            // and the catch below shows that error as a toast.
                            val path = baseObject.getJSONObject("data").getString("requestPath")
                            if(!path.isNullOrEmpty()){
                                val intent = Intent()
                                entity!!.pickImg = path
                                intent.putExtra("entity", entity as Serializable)
                                // Sends back the same waybill with pickImg set to the returned
                                // path, under the key it arrived with.
                                setResult(this.RESULT_OK, intent)
                                finish()
                                overridePendingTransition(R.anim.slide_from_left,
                                    R.anim.slide_to_right)
                            }else{
                                Toast.makeText(this@UploadPSImgActivity,"图片地址为空",Toast.LENGTH_SHORT).show()
                            }
                        }else{
                            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@UploadPSImgActivity,"${e.message}",Toast.LENGTH_SHORT).show()
                    }
                },
                {
                    // Network or HTTP errors arrive here; the loading dialog is closed and the
                    // error message is logged and shown.
                    loadingView.dismissAllowingStateLoss()
                    Log.e("getWaybillListByType", "getWaybillListByType==" + it.message)
                    Toast.makeText(this,"${it.message}",Toast.LENGTH_SHORT).show()
                }
            )
    }

    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        // The dialog is shown only while the activity is not finishing, but it is returned either
        // way.
        if (!this@UploadPSImgActivity.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    private fun showMsgView(msg:String){
        // Called for a missing token, a missing waybill and a 401 reply; confirm clears token,
        // userId and userinfo, opens the "/app/login" route and finishes, while cancel leaves the
        // screen open.
        alert  (msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@UploadPSImgActivity).token = null
                SPreference.getInstance(this@UploadPSImgActivity).userId = null
                SPreference.getInstance(this@UploadPSImgActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {
                // Do nothing
            }
        }.show()

    }
}
