/*
 * Runs the screen for adding a bank card: it loads the user's profile and the list of bank names,
 * scans a card with the OCR camera to fill in the account number, takes ID photos through an image
 * picker, uploads each image and then submits the card. Clicks start requests on
 * BankCardViewModel, and the results come back through LiveData observers that initEvent registers
 * before initData fires the first requests. All of these share view-model state: paramsMap
 * collects the form fields and uploaded image paths, and selectType records which image an upload
 * belongs to. Name edits are debounced for 800 ms before the screen decides whether the ID-photo
 * section is shown.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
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
import com.baidu.ocr.sdk.model.BankCardParams
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.AutoCompleteAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.BankNameEntity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.bankcard.BankCardViewModel
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.PhotoSelectDialog
import com.quamero.jalnovan.view.RoundImageView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import org.jetbrains.anko.startActivity
import java.io.File
import java.util.ArrayList

/**
 * 添加银行卡
 */
class AddBankCardActivity : BaseActivity(), View.OnClickListener {
    private val TAG = AddBankCardActivity::class.java.simpleName
    /**
     * Request code shared by both image-picker launches in showSelectItem; onActivityResult
     * matches it with ImagePicker.RESULT_CODE_ITEMS.
     */
    private val REQUEST_CODE_SELECT = 100
    private val REQUEST_CODE_PREVIEW = 101
    /**
     * Request code for the OCR CameraActivity; only a RESULT_OK reply with this code triggers
     * recognition.
     */
    private val REQUEST_CODE_CAMERA = 102
    private val CAMERA_PERMISSION_REQUEST_CODE = 1004
    /**
     * Message code posted by mRunnable and checked in mHandler.handleMessage.
     */
    private val EDIT_OK = 1001
    /**
     * One loading view shared by the network requests: each request calls show and its observer
     * calls dismiss. The user and bank-name requests both show it, so whichever answers first
     * hides it.
     */
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    /**
     * Holds the token, form params, selectType, bank lists and user info. ViewModelProviders ties
     * it to this activity, so the data outlives configuration changes.
     */
    private val bankCardViewModel by lazy {
        ViewModelProviders.of(this).get(BankCardViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bankcard)
        init()
    }

    /**
     * Order matters: initEvent registers the LiveData observers before initData starts the
     * requests whose results they consume.
     */
    override fun init() {
        initMenu()
        initEvent()
        initData()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    private fun initMenu() {
        titleMenu(
            "添加银行卡",
            false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(
                        R.anim.slide_from_left,
                        R.anim.slide_to_right
                    )
                }

                override fun onRightMenuClick() {

                }
            }
        )
    }

    /**
     * The three image keys are preset to empty strings. The isNullOrEmpty checks in doSave
     * therefore treat a missing photo as not uploaded, and bankcardimg is sent empty if no card
     * was scanned. Without a token nothing is loaded and only a toast appears.
     */
    private fun initData() {
        val token = bankCardViewModel.token
        if (!token.isNullOrEmpty()) {
            bankCardViewModel.paramsMap["useridentityZImg"] = ""
            bankCardViewModel.paramsMap["useridentityFImg"] = ""
            bankCardViewModel.paramsMap["bankcardimg"] = ""
            getUserInfo()
            getBankNameInfo()
            initImagePicker()
            initAccessToken()
        } else {
            showToast("用户信息为空，请重新登陆！")
        }
    }

    /**
     * Fetches the OCR access token asynchronously. Only a successful result sets hasGotToken,
     * which checkTokenStatus reads; after an error the flag stays false and every OCR tap only
     * shows a toast.
     */
    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(
            object : OnResultListener<AccessToken> {
                override fun onResult(accessToken: AccessToken) {
                    val token = accessToken.accessToken
                    bankCardViewModel.hasGotToken = true
                }

                override fun onError(error: OCRError) {
                    error.printStackTrace()
                    Log.e("initAccessToken",error.message.toString())
                }

            },
            this
        )
    }
    private fun initEvent() {
        findViewById<LinearLayout>(R.id.layout_ocr).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_yhk_example).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_sfz_z_example).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_sfz_f_example).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add).setOnClickListener(this)
        findViewById<EditText>(R.id.editusername).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Debounce: each change cancels the pending runnable and posts it again, so EDIT_OK
            // fires 800 ms after the last change. For example, three keystrokes 200 ms apart give
            // one check 800 ms after the third. The setText in the user observer also passes
            // through here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mHandler.removeCallbacks(mRunnable)
                mHandler.postDelayed(mRunnable, 800L) //加入延时

            }
        })
        // Fills the bank-name list on a success result with code 0. A failure shows the exception
        // message if there is one, and both cases dismiss the shared loader.
        bankCardViewModel.bankNamesLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG,result.toString())
            val userEntity = result.getOrNull()
            if (userEntity != null && userEntity.code == 0) {
                // The response data is cast to ArrayList<BankNameEntity> before the adapter and
                // lookup map are built.
                setBankNamesDatas(userEntity.data as ArrayList<BankNameEntity>)
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })
        bankCardViewModel.userLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG,result.toString())
            val userEntity = result.getOrNull()
            val user = userEntity?.data
            // The fetched user is stored for mHandler, which compares the typed name with
            // drivername and checks identityno; the stored driver name also pre-fills the name
            // field.
            if (userEntity != null && userEntity.code == 0 && user!=null) {
                bankCardViewModel.userInfo = user
                bankCardViewModel.userName = user.drivername
                bankCardViewModel.userName?.let {
                    findViewById<EditText>(R.id.editusername).setText(it)
                }
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })
        // The returned server path is routed by setImgPath according to selectType, which
        // upLoadImg set when the request started. selectType is then reset to -1 so that a later
        // result matches no branch until a new upload sets the type again.
        bankCardViewModel.uploadBankImgLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG,result.toString())
            val upLoadImgEntity = result.getOrNull()
            if (upLoadImgEntity != null && upLoadImgEntity.code == 0) {
                val bean = upLoadImgEntity.data
                val path = bean.path
                showToast("上传成功")
                setImgPath(path)
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            bankCardViewModel.selectType = -1
            loadingView.dismiss()
        })
        // On success it posts EventEntity(10) on RxBus for other subscribers and closes the screen
        // with the same slide animation as the back button.
        bankCardViewModel.addBanlCardLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG,result.toString())
            val addBankCardEntity = result.getOrNull()
            if (addBankCardEntity != null && addBankCardEntity.code == 0) {
                showToast("添加成功")
                RxBus.getInstance().send(EventEntity(10))
                finish()
                overridePendingTransition(
                    R.anim.slide_from_left,
                    R.anim.slide_to_right
                )
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })
    }

    private fun getBankNameInfo() {
        // Each request sends the stored token as a bearer Authorization header; this call has no
        // body parameters.
        val headMap = mapOf("Authorization" to "bearer ${bankCardViewModel.token}")
        val params = emptyMap<String, String>()
        loadingView.show()
        bankCardViewModel.getBankNamesList(RequestEntity(headMap, params))
    }

    /**
     * Builds bankMap from display name to bank code, which doSave uses to check the chosen name.
     * If a name appears twice, the map keeps the later code while bankNames lists the name twice.
     */
    private fun setBankNamesDatas(list: ArrayList<BankNameEntity>) {
        bankCardViewModel.bankList = list
        bankCardViewModel.bankNames.clear()
        list.forEach {
            bankCardViewModel.bankMap[it.bankName] = it.bankCode
            bankCardViewModel.bankNames.add(it.bankName)
        }
        val adapter = AutoCompleteAdapter(this, bankCardViewModel.bankList, 100)
        findViewById<AutoCompleteTextView>(R.id.editbankname).setAdapter(adapter)
    }

    private fun getUserInfo() {
        val headMap = mapOf("Authorization" to "bearer ${bankCardViewModel.token}")
        val params = emptyMap<String, String>()
        loadingView.show()
        bankCardViewModel.getUserInfo(RequestEntity(headMap, params))
    }

    /**
     * Both the OCR button and the bank-card example area start card scanning; the two ID areas
     * open the photo dialog with their own type.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_ocr, R.id.layout_yhk_example -> {
                doOCRBank()
            }
            R.id.layout_sfz_z_example -> {
                showSelectItem(bankCardViewModel.SFZ_Z)
            }
            R.id.layout_sfz_f_example -> {
                showSelectItem(bankCardViewModel.SFZ_F)
            }
            R.id.img_select -> {
                doSelect()
            }
            R.id.tv_add -> {
                doSave()
            }
        }
    }

    /**
     * selectType is set when the user chooses an option, so setImage and the later upload know
     * which ID side the picked image fills. Option 0 opens the camera directly through the TAKE
     * extra, option 1 opens the gallery, and both reply on REQUEST_CODE_SELECT.
     */
    private fun showSelectItem(type: Int) {
        PhotoSelectDialog.showView(
            supportFragmentManager,
            "selectPhoto",
            object : OnPhotoSelectListener {
                override fun onSelect(position: Int) {
                    bankCardViewModel.selectType = type
                    when (position) {
                        0 -> {
                            //去拍照
                            val intent = Intent(this@AddBankCardActivity, ImageGridActivity::class.java)
                            intent.putExtra("TAKE", true) // 是否是直接打开相机
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }

                        1 -> {
                            //去相册选择
                            val intent = Intent(this@AddBankCardActivity, ImageGridActivity::class.java)
                            startActivityForResult(intent, REQUEST_CODE_SELECT)

                        }
                    }
                }
            })
    }

    /**
     * 选择开户银行
     */
    private fun doSelect() {
        // Shows bank names in a centered list of up to 1000 px high; the selection is written into
        // the autocomplete field, and doSave later looks that text up in bankMap.
        val pop = XPopup.Builder(this).isDestroyOnDismiss(true) //对于只使用一次的弹窗，建议设置这个
            .maxHeight(1000)
            .asCenterList(
                "银行名称", bankCardViewModel.bankNames.toTypedArray(), null, -1
            ) { i, s ->
                findViewById<AutoCompleteTextView>(R.id.editbankname).setText(s)
            }
        pop.show()
    }

    /**
     * 姓名输入停止后，根据用户信息判断是否需要上传身份证照片
     */
    val mHandler = object : Handler(Looper.getMainLooper()) {
        // Decides whether ID photos are needed. With no ID number on file the section is always
        // shown; otherwise it is shown only when the typed name differs from drivername. For
        // example, stored "A" with an ID number: typing "A" hides it and typing "B" shows it.
        // doSave reads this visibility.
        override fun handleMessage(msg: Message) {
            if (msg.what == EDIT_OK) {
                val name = findViewById<EditText>(R.id.editusername).text.toString()
                val userInfo = bankCardViewModel.userInfo
                val localName = userInfo.drivername
                val userNum = userInfo.identityno

                if(userNum.isNullOrEmpty()){
                    val layout = findViewById<LinearLayout>(R.id.layout_user)
                    if (layout.visibility == View.GONE) {
                        layout.visibility = View.VISIBLE
                    }
                } else {
                    if (!name.equals(localName)) {
                        val layout = findViewById<LinearLayout>(R.id.layout_user)
                        if (layout.visibility == View.GONE) {
                            layout.visibility = View.VISIBLE
                        }
                    } else {
                        val layout = findViewById<LinearLayout>(R.id.layout_user)
                        if (layout.visibility == View.VISIBLE) {
                            layout.visibility = View.GONE
                        }
                    }
                }

            }
        }
    }

    /**
     * Delivers EDIT_OK on the main looper; onTextChanged posts it with a delay and cancels it
     * again on each new change.
     */
    private val mRunnable = Runnable {
        mHandler.sendEmptyMessage(EDIT_OK)
    }

    /**
     * CameraActivity writes the photo to FileUtil.getSaveFile, and onActivityResult reads the same
     * path back. The bankCard content type is echoed in the result and checked there.
     */
    private fun doOCRBank() {
        if (!checkTokenStatus()) {
            return
        }
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra(
            "outputFilePath",
            FileUtil.getSaveFile(application).absolutePath
        )
        intent.putExtra(
            "contentType",
            "bankCard"
        )
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    /**
     * 检查OCR的token是否已获取
     */
    private fun checkTokenStatus(): Boolean {
        if (!bankCardViewModel.hasGotToken) {
            showToast("自动识别token还未成功获取")
        }
        return bankCardViewModel.hasGotToken
    }


    /**
     * Runs bank-card recognition on the saved photo using a local loading view, separate from the
     * shared one. Each scan writes the same file, so Glide's disk and memory caches are skipped to
     * make it load the new image.
     */
    private fun recBankCard(savePath: String) {
        val param = BankCardParams()
        param.imageFile = File(savePath)
        val loadingView = LoadingViewUtil.show(this)
        OCR.getInstance(this).recognizeBankCard(param, object : OnResultListener<BankCardResult?> {
            override fun onResult(result: BankCardResult?) {
                loadingView.dismiss()
                if (result != null) {
                    val imgFile = File(savePath)
                    var builder = Glide.with(this@AddBankCardActivity)
                        .load(imgFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                    builder.into(findViewById<RoundImageView>(R.id.img_yhk))

                    findViewById<RoundImageView>(R.id.img_yhk).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layout_yhk_example).visibility = View.GONE
                    // The card image is uploaded as BANKIMG whether or not a number was
                    // recognized, and the result fills bankcardimg.
                    upLoadImg(savePath, bankCardViewModel.BANKIMG)

                    val bankCardNumber = result.bankCardNumber
                    if (!TextUtils.isEmpty(bankCardNumber)) {
                        // Removes all spaces from the recognized number, so "1234 5678 9012"
                        // becomes "123456789012".
                        val bankCard = Regex(" ").replace(bankCardNumber, "")
                        findViewById<EditText>(R.id.editaccount).setText(bankCard)
                    }

                }
            }

            override fun onError(error: OCRError) {
                showToast("银行卡识别失败！")
                loadingView.dismiss()
            }
        })
    }

    /**
     * Sends the local file path for upload and records the type in selectType, which the upload
     * observer reads. Because there is one shared field, only one upload at a time can be
     * attributed correctly.
     */
    private fun upLoadImg(filePath: String, type: Int) {
        val headMap = mapOf("Authorization" to "bearer ${bankCardViewModel.token}")
        val params = mapOf("path" to filePath)
        bankCardViewModel.selectType = type
        loadingView.show()
        bankCardViewModel.uploadBankImg(RequestEntity(headMap, params))
    }


    /**
     * The picker allows one image without cropping, which matches onActivityResult taking only
     * images[0].
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())
        imagePicker.isShowCamera = true
        imagePicker.isCrop = false
        imagePicker.isSaveRectangle = true
        imagePicker.selectLimit = 1
        imagePicker.style = CropImageView.Style.RECTANGLE
        imagePicker.focusWidth = 800
        imagePicker.focusHeight = 800
        imagePicker.outPutX = 1000
        imagePicker.outPutY = 1000
    }


    /**
     * Checks run in order and the first failure shows a toast and returns. The account number may
     * be at most 25 characters, and a bank name typed but not in bankMap is rejected. When the ID
     * section is hidden, the ID keys are removed so they are not sent.
     */
    private fun doSave() {
        val name = findViewById<EditText>(R.id.editusername).text.toString()
        val bankName = findViewById<AutoCompleteTextView>(R.id.editbankname).text.toString()
        val bankNum = findViewById<EditText>(R.id.editaccount).text.toString()
        val address = findViewById<EditText>(R.id.editaddress).text.toString()
        if (name.isEmpty()) {
            showToast("请输入持卡人姓名!")
            return
        }
        if (bankName.isEmpty()) {
            showToast("请选择银行名称！")
            return
        }

        if (bankNum.isEmpty()) {
            showToast("请输入银行卡号！")
            return
        }

        if (bankNum.length > 25) {
            showToast("银行卡号过长！")
            return
        }

        if (address.isEmpty()) {
            showToast("请输入开户行地址！")
            return
        }


        val bankCode = bankCardViewModel.bankMap[bankName]
        if (bankCode.isNullOrEmpty()) {
            showToast("请选择正确的银行名称！")
            return
        }

        if (findViewById<LinearLayout>(R.id.layout_user).visibility == View.VISIBLE) {
            val img1 = bankCardViewModel.paramsMap["useridentityZImg"]
            if (img1.isNullOrEmpty()) {
                showToast("请上传身份证人像面照片！")
                return
            }
            val img2 = bankCardViewModel.paramsMap["useridentityFImg"]
            if (img2.isNullOrEmpty()) {
                showToast("请上传身份证国徽面照片！")
                return
            }
        } else {
            bankCardViewModel.paramsMap.remove("useridentityZImg")
            bankCardViewModel.paramsMap.remove("useridentityFImg")
        }
        bankCardViewModel.paramsMap["name"] = name
        bankCardViewModel.paramsMap["bank"] = bankName
        bankCardViewModel.paramsMap["account"] = bankNum
        bankCardViewModel.paramsMap["address"] = address
        bankCardViewModel.paramsMap["bankcode"] = bankCode
        save()

    }

    /**
     * Sends the view model's paramsMap itself as the request body, including bankcardimg and any
     * ID paths that setImgPath stored.
     */
    private fun save() {
        val headMap = mapOf("Authorization" to "bearer ${bankCardViewModel.token}")
        loadingView.show()
        bankCardViewModel.addCard(RequestEntity(headMap, bankCardViewModel.paramsMap))
    }

    /**
     * Three routes: an OK reply from the OCR camera starts recognition, picker items on
     * REQUEST_CODE_SELECT set an ID image, and a preview back-result on REQUEST_CODE_PREVIEW does
     * the same.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("resultCode","resultCode===="+requestCode)
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val contentType = data.getStringExtra("contentType")
                // The path returned by the camera is not read; the same FileUtil save path passed
                // in doOCRBank is used instead.
                val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
                if (!TextUtils.isEmpty(contentType) && "bankCard" == contentType) {
                    recBankCard(filePath)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // An unchecked cast of the picker's result list; an empty list leaves the form
                // unchanged.
                val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                if (images.size > 0) setImage(images[0])
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                Log.e("requestCode","irequestCode===="+requestCode)
                val images = data.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>
                if (images.size > 0) setImage(images[0])
            }
        }
    }

    /**
     * Only the SFZ_Z and SFZ_F types choose a target view; any other selectType leaves iv null, so
     * nothing is shown or uploaded.
     */
    private fun setImage(imageItem: ImageItem) {
        if (imageItem.path != null) {
            var iv: ImageView? = null
            when (bankCardViewModel.selectType) {
                bankCardViewModel.SFZ_Z -> {
                    iv = findViewById<RoundImageView>(R.id.img_sfz_z)
                    iv.visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layout_sfz_z_example).visibility = View.GONE
                }
                bankCardViewModel.SFZ_F -> {
                    iv = findViewById<RoundImageView>(R.id.img_sfz_f)
                    iv.visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layout_sfz_f_example).visibility = View.GONE
                }
                else -> {

                }
            }
            iv?.let {
                iv.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this)
                    .load(imageItem.path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(iv)
                // Uploads with the current selectType, which showSelectItem set before opening the
                // picker.
                upLoadImg(imageItem.path, bankCardViewModel.selectType)
            }
        }
    }

    /**
     * Stores the server path under the paramsMap key for the active type; an unknown type
     * (including -1) stores nothing.
     */
    private fun setImgPath(path: String) {
        when (bankCardViewModel.selectType) {
            bankCardViewModel.SFZ_Z -> {
                bankCardViewModel.paramsMap["useridentityZImg"] = path
            }
            bankCardViewModel.SFZ_F -> {
                bankCardViewModel.paramsMap["useridentityFImg"] = path
            }
            bankCardViewModel.BANKIMG -> {
                bankCardViewModel.paramsMap["bankcardimg"] = path
            }
            else -> {

            }
        }
    }

    /**
     * Removes any pending debounce runnable or EDIT_OK message, so handleMessage cannot call
     * findViewById after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }
    companion object {
        /**
         * 启动Activity
         */
        @JvmStatic
        fun startAction(activity: Activity) {
            // Starts this screen through Anko and slides it in from the right, the reverse of the
            // animation used when it closes.
            activity.startActivity<AddBankCardActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left)
        }

    }

}
