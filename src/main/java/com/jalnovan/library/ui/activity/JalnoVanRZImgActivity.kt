/*
 * Lets a logged-in driver attach photos of both identity card sides, the driver's license, the
 * vehicle license (main, front and back) and the road transport permit, then save them. init reads
 * the token and stored user JSON and asks mPresenter for the server copy, which getUserInfo hands
 * to setDatas to show existing photos. Tapping a slot records selectType and opens the picker. Its
 * result runs through setImage, saveDataToMap and upLoadImg, and the reply in upLoadUserImg stores
 * the returned path by uploadType. The OK button runs doSave, which sends the driver record and
 * then the car record. mCpmttDriverInfo and mCarInfo hold every URL between these steps.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import java.io.File
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jalnovan.library.R
import com.jalnovan.library.api.Cons
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverCar
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.mvp.contract.RZCarContract
import com.jalnovan.library.mvp.presenter.RZCarPresenter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.quamero.jalnovan.view.SelectDialog
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.PhotoUtils
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as the view for RZCarPresenter, which calls back into getUserInfo, upLoadUserImg,
 * saveDriverCarInfo and the loading and error hooks, and as the click listener for every photo
 * slot and the OK button.
 */
class JalnoVanRZImgActivity : CBaseActivity(), View.OnClickListener, RZCarContract.View {
    private var mImgBack: ImageView? = null
    private var mImgCard_Z: ImageView? = null
    private var mImgCard_F: ImageView? = null
    private var mImgJsz: ImageView? = null
    private var mBtnOk: Button? = null
    private var mImgXSZ: ImageView? = null
    private var mImgXSZ_Z: ImageView? = null
    private var mImgXSZ_F: ImageView? = null
    /**
     * Built on first use in init, where attachView runs before any request; onDestroy detaches it.
     */
    private val mPresenter: RZCarPresenter by lazy {
        RZCarPresenter()
    }
    /**
     * Holds the identity, driver's license and road permit URLs that setPicUrl writes and doSave
     * checks; setDatas replaces the whole object with the server copy.
     */
    private var mCpmttDriverInfo = CpmttDriverInfo()
    /**
     * Holds the three vehicle license URLs; setDatas takes it from the first entry of the driver's
     * car list.
     */
    private var mCarInfo = CpmttDriverCar()
    /**
     * Slot codes 1, 2, 3, 4, 7, 8 and 12 are shared by selectType, uploadType, setImage,
     * saveDataToMap and setPicUrl, so each must stay distinct and match across all of them.
     */
    val SFZ_Z = 1//身份证 正面
    val SFZ_F = 2//身份证 反面
    val JSZ = 3//驾驶证
    val XSZ = 4//行驶证
    val XSZ_Z = 7//行驶证 正面
    val XSZ_F = 8//行驶证 反面
    val DLYSZ_GS = 12//道路运输经营许可证
    /**
     * The token comes from SPreference in init. userId is set only when the stored user JSON
     * parses, and it goes into every save and upload body.
     */
    private var token: String? = null
    private var userId: String? = null
    /**
     * Kept so onDestroy can dispose the driver save and stop its reply from touching a destroyed
     * screen.
     */
    private var saveDriverInfoDisposable: Disposable? = null
    /**
     * Stays -1 until the first upload; upLoadImg sets it just before the presenter request, and
     * upLoadUserImg reads it when the reply arrives.
     */
    private var uploadType = -1
    val IMAGE_ITEM_ADD = -1
    /**
     * Both the camera and the album choice in setImg launch with this code, so onActivityResult
     * treats them the same way.
     */
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101

    /**
     * The one dialog that showLoading shows and that dismissLoading, showEmpty, showError and
     * tokenTimeOut dismiss.
     */
    internal val loadingDialogFragment: CLoadingDialogFragment = CLoadingDialogFragment.getInstance()
 private val loadView: CLoadingDialogFragment = CLoadingDialogFragment.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_rz_img)
        init()
    }

    /**
     * ImagePicker is a process-wide singleton, so these settings hold for every later launch;
     * setImg sets the select limit of 1 again before each launch.
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.setShowCamera(true)  //显示拍照按钮
        imagePicker.setCrop(false)        //不允许裁剪
        imagePicker.setSaveRectangle(true) //是否按矩形区域保存
        imagePicker.setSelectLimit(1)    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁减框的形状
        imagePicker.setFocusWidth(800);                         //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                       //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                          //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                          //保存文件的高度。单位像素
    }

    /**
     * attachView must come before any presenter call, and initViews must come before initEvent,
     * because initEvent dereferences the views with !!.
     */
    private fun init() {
        mPresenter.attachView(this)
        initImagePicker()
        initViews()
        initEvent()
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        token = SPreference.getInstance(this).token
        // An empty token shows the re-login dialog and returns, so no user request is sent and
        // userId stays null.
        if (token.isNullOrEmpty()){
            showMsgView("Token为空，请重新登陆！")
            return
        }
        // userinfo must not be null here. An empty string, like a missing parse, ends in the
        // re-login dialog.
        SPreference.getInstance(this).userinfo!!.let {
            if (it.isNotEmpty()) {
                // This local copy shadows the field and supplies only the id; the field is filled
                // later from the server reply in getUserInfo.
                val mCpmttDriverInfo: CpmttDriverInfo? = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create().fromJson(it, CpmttDriverInfo::class.java)
                if (mCpmttDriverInfo != null) {
                    userId = mCpmttDriverInfo.id
                    val map = JSONObject()
                    map.put("userId", mCpmttDriverInfo.id)
                    mPresenter.getUserInfo(map, token!!)
                } else {
                    showMsgView("用户信息为空，请重新登陆！")
                }
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        }

    }

    /**
     * Must run before initEvent and setDatas, which use these views with !!. The road permit view
     * is declared further down the class.
     */
    fun initViews() {
        mImgBack = findViewById(R.id.img_back)
        mImgXSZ_Z = findViewById(R.id.img_xsz_z)
        mImgXSZ_F = findViewById(R.id.img_xsz_f)
        mImgXSZ = findViewById(R.id.img_xsz)
        mImgCard_Z = findViewById(R.id.img_card_z)
        mImgCard_F = findViewById(R.id.img_card_f)
        mImgJsz = findViewById(R.id.img_jsz)
        mBtnOk = findViewById(R.id.btn_ok)
        mImgDLYSJYXKZ_GS = findViewById(R.id.img_dlysxkz_gs)
    }

    fun initEvent() {
        mImgCard_Z!!.setOnClickListener(this)
        mImgCard_F!!.setOnClickListener(this)
        mImgJsz!!.setOnClickListener(this)
        mImgXSZ!!.setOnClickListener(this)
        mBtnOk!!.setOnClickListener(this)
        mImgXSZ_Z!!.setOnClickListener(this)
        mImgXSZ_F!!.setOnClickListener(this)
        mImgDLYSJYXKZ_GS!!.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        saveDriverInfoDisposable?.dispose()
    }

    /**
     * Set by onClick before the picker opens and read by setImage and saveDataToMap after it
     * returns, so it always names the slot tapped last.
     */
    private var selectType = -1
    override fun onClick(v: View?) {
        // Each photo view sets its slot code and opens the camera or album choice; btn_ok starts
        // the save, and other ids are ignored.
        when (v!!.id) {
          R.id.img_card_z  -> {
                selectType = SFZ_Z
                setImg()
            }
          R.id.img_card_f  -> {
              selectType = SFZ_F
                setImg()
            }
           R.id.img_jsz -> {
               selectType = JSZ
                setImg()
            }
          R.id.img_xsz  -> {
              selectType = XSZ
                setImg()
            }
         R.id.btn_ok  -> doSave()
           R.id.img_xsz_z -> {
               selectType = XSZ_Z
                setImg()
            }
            R.id.img_xsz_f -> {
                selectType = XSZ_F
                setImg()
            }
           R.id.img_dlysxkz_gs -> {
                selectType = DLYSZ_GS
                setImg()
            }
            else -> {
            }
        }
    }

    /**
     * Checks the six required URLs in order and stops at the first empty one with a toast. The
     * road transport permit is not checked, so a save can go ahead without it.
     */
    fun doSave() {
        if (TextUtils.isEmpty(mCpmttDriverInfo.identityUpImg)) {
            Toast.makeText(this@JalnoVanRZImgActivity, "请选择身份证正面照！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(mCpmttDriverInfo.identityDownImg)) {
            Toast.makeText(this@JalnoVanRZImgActivity, "请选择身份证反面照！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(mCpmttDriverInfo.linceseImg)) {
            Toast.makeText(this@JalnoVanRZImgActivity, "请选择驾驶证照片！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(mCarInfo.linceseMainImg)) {
            Toast.makeText(this@JalnoVanRZImgActivity, "请选择行驶证照片！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(mCarInfo.linceseUpImg)) {
            Toast.makeText(this@JalnoVanRZImgActivity, "请选择行驶证正面照片！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(mCarInfo.linceseDownImg)) {
            Toast.makeText(this@JalnoVanRZImgActivity, "请选择行驶证反面照片！", Toast.LENGTH_SHORT).show()
            return
        }
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
        // This sends the driver info first. The car info is sent only after the driver save
        // returns 200, and the car reply decides whether the screen closes.
        saveUserInfo(gson)
    }

    /**
     * Sends {"userId": userId, "driverInfo": {...}} through RetrofitManager directly rather than
     * through mPresenter, serializing dates as "yyyy-MM-dd HH:mm:ss". Failures of the request
     * itself show the throwable's message.
     */
    @Throws(JSONException::class)
    fun saveUserInfo(gson: Gson) {
        val info = JSONObject(gson.toJson(mCpmttDriverInfo))
        Log.e("rezimg", "rezimg params==$info")
        val params = JSONObject()
        params.put("userId", userId)
        params.put("driverInfo", info)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), params.toString())
        val service = RetrofitManager.getService()
        saveDriverInfoDisposable = service.saveDriverInfo(token!!, requestBody)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    try {
                        // The response body is read once into a string and then parsed; a missing
                        // "code" key throws into the catch below.
                        val result = it.string()
                        val json = JSONObject(result)
                        val code = json.getInt("code")
                        // A 401 prompts for a new login. Any other code except 200 shows the
                        // server's "msg", and a 200 sends the car info. A failed parse shows the
                        // exception message.
                        if (code == 401){
                            showMsgView("token过期，请重新登陆")
                            return@subscribe
                        }else if (code != 200) {
                            Toast.makeText(this@JalnoVanRZImgActivity, json.getString("msg"), Toast.LENGTH_SHORT).show()
                        } else {
                            val car = JSONObject(gson.toJson(mCarInfo))
                            val carParams = JSONObject()
                            carParams.put("userId", userId)
                            carParams.put("carInfo", car)
                            mPresenter.saveDriverCarInfo(carParams, token!!)
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@JalnoVanRZImgActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }) {
                    Toast.makeText(this@JalnoVanRZImgActivity, it.message.toString(), Toast.LENGTH_SHORT).show()
                }

    }

    /**
     * A reply with code 200 has its "data" object turned into CpmttDriverInfo and passed to
     * setDatas, and any other code toasts "msg". Because getString runs before the code check, a
     * reply with no "msg" key is dropped with only a stack trace, even when its code is 200.
     */
    override fun getUserInfo(data: String) {

        Log.e("getUserInfo", "getUserInfo===" + data)
        try {
            val json = JSONObject(data)
            val code = json.getInt("code")
            val msg = json.getString("msg")
            if (code == 200) {
                val mData = json.getJSONObject("data")
                val gson =  GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create().fromJson(mData.toString(), CpmttDriverInfo::class.java)
                // JSONObject.toString() gives at least "{}", so this holds for any data object
                // that was found.
                if (mData.toString().isNotEmpty()) {
                    val mCpmttDriverInfo: CpmttDriverInfo? = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create().fromJson(mData.toString(), CpmttDriverInfo::class.java)
                    if (mCpmttDriverInfo != null) {
                       setDatas( mCpmttDriverInfo)
                    }
                }
            } else {
                Toast.makeText(this@JalnoVanRZImgActivity, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Replaces the driver record first and then returns early if the car list is null or empty. In
     * that case no photo is loaded and mCarInfo keeps its previous value, the empty default on
     * first load. With one or more cars, only the first car is used.
     */
    fun setDatas(cpmttDriverInfo : CpmttDriverInfo){
        mCpmttDriverInfo = cpmttDriverInfo
        if (mCpmttDriverInfo!!.cpmttDriverCarList!=null&& mCpmttDriverInfo!!.cpmttDriverCarList.size>0){
            mCarInfo = mCpmttDriverInfo!!.cpmttDriverCarList.get(0)
        }else{
            return
        }
        if (!mCpmttDriverInfo.identityUpImg.isNullOrEmpty()){
            // Both the disk and memory caches are off, so each load fetches the image from the
            // server again.
            Glide.with(this).load(getUrl(mCpmttDriverInfo.identityUpImg))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .circleCrop()
                            .skipMemoryCache(true)
                            .centerCrop()).into(mImgCard_Z!!)
        }
        if (!mCpmttDriverInfo.identityDownImg.isNullOrEmpty()){
            Glide.with(this).load(getUrl(mCpmttDriverInfo.identityDownImg))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .circleCrop()
                            .skipMemoryCache(true)
                            .centerCrop()).into(mImgCard_F!!)
        }
        if (!mCpmttDriverInfo.linceseImg.isNullOrEmpty()){
            Glide.with(this).load(getUrl(mCpmttDriverInfo.linceseImg))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .circleCrop()
                            .skipMemoryCache(true)
                            .centerCrop()).into(mImgJsz!!)
        }
        if (!mCarInfo.linceseMainImg.isNullOrEmpty()){
            Glide.with(this).load(getUrl(mCarInfo.linceseMainImg))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .circleCrop()
                            .skipMemoryCache(true)
                            .centerCrop()).into(mImgXSZ!!)
        }
        if (!mCarInfo.linceseUpImg.isNullOrEmpty()){
            Glide.with(this).load(getUrl(mCarInfo.linceseUpImg))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .circleCrop()
                            .skipMemoryCache(true)
                            .centerCrop()).into(mImgXSZ_Z!!)
        }
        if (!mCarInfo.linceseDownImg.isNullOrEmpty()){
            Glide.with(this).load(getUrl(mCarInfo.linceseDownImg))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .circleCrop()
                            .skipMemoryCache(true)
                            .centerCrop()).into(mImgXSZ_F!!)
        }
        if (!mCpmttDriverInfo.roadTransportLinceseImg.isNullOrEmpty()){
            Glide.with(this).load(getUrl(mCpmttDriverInfo.roadTransportLinceseImg))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .circleCrop()
                            .skipMemoryCache(true)
                            .centerCrop()).into(mImgDLYSJYXKZ_GS!!)
        }
    }

    /**
     * Plain concatenation with no separator added: a path "a/b.jpg" becomes WEBSERVICE_URL
     * followed directly by "a/b.jpg". A null path becomes the text "null", which is why callers
     * check for empty first.
     */
    fun getUrl(path: String?): String {
        return Cons.WEBSERVICE_URL + path
    }

    /**
     * The driver save reply is handled inside the subscriber in saveUserInfo, not here.
     */
    override fun saveDriverInfo(data: String) {

    }

    /**
     * Only a code-200 reply yields data.requestPath and the success toast. Other codes store
     * nothing and show nothing, although setImage already shows the local photo. Malformed JSON
     * throws JSONException to the caller.
     */
    @Throws(JSONException::class)
    override fun upLoadUserImg(url: String) {
        var picUrl:String? = null
        JSONObject(url).let {
            val code = it.getInt("code")
            if (code == 200) {
                picUrl = it.getJSONObject("data").getString("requestPath")
                Toast.makeText(this, "上传成功！", Toast.LENGTH_SHORT).show()
            }
        }
        picUrl?.takeIf {
            it.isNullOrEmpty()==false
        }?.let {
            // The URL is stored under the slot whose photo was sent for upload, so tapping another
            // slot before the reply arrives does not move it.
            setPicUrl(uploadType,it)
        }
    }

    /**
     * Identity, driver's license and road permit URLs go into the driver record, and the three
     * vehicle license URLs go into the car record, so each is sent with the matching save request.
     * Unknown codes, including the initial -1, are ignored.
     */
    fun setPicUrl(imgType: Int, url: String) {
        when (imgType) {
            SFZ_Z  -> mCpmttDriverInfo.identityUpImg = url//身份证 正面
            SFZ_F  -> mCpmttDriverInfo.identityDownImg = url//身份证 反面
            JSZ  -> mCpmttDriverInfo.linceseImg = url//驾驶证
            XSZ  -> mCarInfo.linceseMainImg = url//行驶证
            XSZ_Z  -> mCarInfo.linceseUpImg = url//行驶证 正面
            XSZ_F  -> mCarInfo.linceseDownImg = url//行驶证 反面
            DLYSZ_GS -> mCpmttDriverInfo.roadTransportLinceseImg = url
            else -> {
            }
        }
    }

    /**
     * A 200 reply opens JalnoVanMainActivity and finishes this screen, and any other code only
     * toasts, so the user can retry. A reply with no "msg" throws before the code is checked.
     */
    @Throws(JSONException::class)
    override fun saveDriverCarInfo(data: String) {
        val json = JSONObject(data)
        val code = json.getInt("code")
        val msg = json.getString("msg")
        if (code == 200) {
            Toast.makeText(this@JalnoVanRZImgActivity, "保存成功", Toast.LENGTH_SHORT).show()
            val intent = Intent(this@JalnoVanRZImgActivity, JalnoVanMainActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            finish()
        } else {
            Toast.makeText(this@JalnoVanRZImgActivity, "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoading() {
       loadingDialogFragment.showF(supportFragmentManager, "reLoadingView")
    }

    override fun dismissLoading() {
       loadingDialogFragment.dismissAllowingStateLoss()
    }

    override fun showEmpty() {
        loadingDialogFragment.dismissAllowingStateLoss()
    }

    override fun showError(errorMsg: String) {
        loadingDialogFragment.dismissAllowingStateLoss()
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Dismisses the loader first so the re-login alert is not hidden behind it.
     */
    override fun tokenTimeOut() {
        loadingDialogFragment.dismissAllowingStateLoss()
        showMsgView("token过期，请重新登陆")
    }

    /**
     * Only the first returned item is used, in line with the select limit of 1. Results with
     * another result code, such as a cancel, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images!=null&&images.size>0){
                    setImage(images?.get(0))
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images!=null&&images.size>0){
                    setImage(images?.get(0))
                }
            }
        }
    }

    /**
     * Gives only the day, so every photo picked on the same day gets the same file name, which is
     * passed along with the upload data.
     */
    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * A null item or empty path stops here. The target view comes from selectType, and an unknown
     * type gives null, so nothing is shown or uploaded. The local file is shown at once, before
     * the upload reply.
     */
    private fun setImage(item: ImageItem?) {
        if (item==null){
            return
        }
        if (TextUtils.isEmpty(item?.path)){
            return
        }
        val imageView: ImageView?
        val filename = getTime(Date()) + ".jpg"
        imageView = if (selectType == SFZ_Z) {
            mImgCard_Z
        } else if (selectType == SFZ_F) {
            mImgCard_F
        } else if (selectType == JSZ) {
            mImgJsz
        } else if (selectType == XSZ) {
            mImgXSZ
        } else if (selectType == XSZ_Z) {
            mImgXSZ_Z
        } else if (selectType == XSZ_F) {
            mImgXSZ_F
        } else if (selectType == DLYSZ_GS) {
           mImgDLYSJYXKZ_GS
        } else {
            null
        }
        imageView?.let {
            it.setScaleType(ImageView.ScaleType.CENTER_CROP)
            val imagePicker = ImagePicker.getInstance()
            imagePicker.getImageLoader().displayImage(this,item.path,it,0,0)
            saveDataToMap( filename,item.path)
        }

    }
    private var mImgDLYSJYXKZ_GS: ImageView? = null

    /**
     * Builds {"path": "app/driver/<userId>", "base64": data}. uploadType is set only after the
     * token check, so a failed check leaves the previous slot in place.
     */
    private fun upLoadImg( filename : String, imgType: Int, uploadBuffer: String) {
        val params = JSONObject()
        params.put("path", "app/driver/$userId")
        params.put("base64", uploadBuffer)
        val currentToken = token
        if (currentToken == null) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        uploadType = imgType
        mPresenter.upLoadUserImg(params, currentToken)
    }

    private fun uploadImg( filename : String, imgType: Int, uploadBuffer: String)
    {
        upLoadImg(filename,imgType,uploadBuffer)
    }

    /**
     * The file is read into Base64 and each "+" becomes "-", so "a+b+" is sent as "a-b-". Each
     * branch passes selectType through unchanged, and a value outside the seven codes skips the
     * upload.
     */
    private fun saveDataToMap( filename : String, path: String) {
        val base = PhotoUtils.getBase64(File(path))
        val uploadBuffer = base.replace(Regex("\\+"),"-")
        if (TextUtils.isEmpty(uploadBuffer)) {
            Toast.makeText(this@JalnoVanRZImgActivity, "照片为空，请重新选择！", Toast.LENGTH_SHORT).show()
            return
        }
        if (selectType == SFZ_Z) {
            uploadImg( filename,SFZ_Z, uploadBuffer)
        } else if (selectType == SFZ_F) {
            uploadImg( filename, SFZ_F, uploadBuffer)
        } else if (selectType == JSZ) {
            uploadImg( filename, JSZ, uploadBuffer)
        } else if (selectType == XSZ) {
            uploadImg( filename, XSZ, uploadBuffer)
        } else if (selectType == XSZ_Z) {
            uploadImg( filename, XSZ_Z, uploadBuffer)
        } else if (selectType == XSZ_F) {
            uploadImg( filename, XSZ_F, uploadBuffer)
        } else if (selectType == DLYSZ_GS) {
            uploadImg( filename, DLYSZ_GS, uploadBuffer)
        }
    }

    /**
     * Position 0 opens the camera directly through EXTRAS_TAKE_PICKERS, and position 1 opens the
     * album grid; both go back through onActivityResult with REQUEST_CODE_SELECT.
     */
    fun setImg() {
        var names = ArrayList<String>()
        names.add("拍照")
        names.add("相册")
        showDialog(object : SelectDialog.SelectDialogListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, l: Long) {
                when (position) {
                    0 ->  {
                        val imagePicker = ImagePicker.getInstance()
                        imagePicker.selectLimit = 1    //选中数量限制
                        val intent = Intent(this@JalnoVanRZImgActivity, ImageGridActivity::class.java)
                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                    1 -> {
                        val imagePicker = ImagePicker.getInstance()
                        imagePicker.selectLimit = 1
                        val intent = Intent(this@JalnoVanRZImgActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                }
            }
        }, names)
    }

    /**
     * The dialog is not shown while the activity is finishing, so there is no window on a closing
     * screen; it is still returned to the caller.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        if (!this!!.isFinishing()) {
            dialog.show()
        }
        return dialog
    }
    /**
     * Confirming clears the stored token, userId and userinfo, routes to "/app/login" and closes
     * this screen; declining leaves the screen as it is. It is used for an empty token, missing
     * user info and an expired token.
     */
    private fun showMsgView(msg : String){
        alert (msg,"提示"){
            positiveButton(android.R.string.yes){
                SPreference.getInstance(this@JalnoVanRZImgActivity).token = null
                SPreference.getInstance(this@JalnoVanRZImgActivity).userId = null
                SPreference.getInstance(this@JalnoVanRZImgActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no){

            }
        }.show()
    }
}
