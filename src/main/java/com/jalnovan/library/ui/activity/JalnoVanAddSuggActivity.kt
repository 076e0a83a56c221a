/*
 * Collects a feedback report (contact phone, one of four categories, free text and images) and
 * posts it to the server with the stored token. init reads the token and the stored user info,
 * then binds the views; taps on the category labels set index and the highlight, and the submit
 * button runs doSave. Each picked image goes through onActivityResult, saveImgToService and
 * upLoadImg, which uploads it as base64 and, on success, records the returned server path in sbf
 * and uploadedPaths and adds the item to the grid. Deleting images in the preview rebuilds sbf
 * from that map, and doSave sends sbf as a comma list with the form. A 401 from either request
 * opens showMsgView, which on confirm clears the stored login data and routes to the login screen.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import java.io.File
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.entity.SuggestionEntity
import com.jalnovan.library.ui.adapter.ImagePickerAdapter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.jalnovan.library.ui.view.JalnoVanEmojiEditText
import com.quamero.jalnovan.view.SelectDialog
import com.jalnovan.library.utils.CRxBus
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
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.lzy.imagepicker.view.CropImageView

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton
import org.json.JSONObject

/**
 * 添加意见反馈
 */
class JalnoVanAddSuggActivity : CBaseActivity(), View.OnClickListener, ImagePickerAdapter.OnRecyclerViewItemClickListener {
    /**
     * Request code for the picker; onActivityResult only accepts it together with
     * ImagePicker.RESULT_CODE_ITEMS.
     */
    val REQUEST_CODE_SELECT = 100
    /**
     * Request code for the preview screen; onActivityResult only accepts it together with
     * ImagePicker.RESULT_CODE_BACK.
     */
    val REQUEST_CODE_PREVIEW = 101

    /**
     * Selected category, 0 to 3, used to index types; doSave sends it to the server as index + 1,
     * so "2" means the second label. It starts at 0 even before any label is tapped.
     */
    private var index: Int = 0
    private lateinit var mEditMobil: EditText
    private lateinit var mEditText: JalnoVanEmojiEditText
    private lateinit var mEditSYWT: TextView
    private lateinit var mEditGNJY: TextView
    private lateinit var mEditCXWT: TextView
    private lateinit var mEditQTFK: TextView
    private lateinit var mBtn: Button
    private lateinit var mImgBack: ImageView
    private lateinit var mRecyclerView: RecyclerView

    private lateinit var adapter: ImagePickerAdapter
    /**
     * The items shown in the grid. An item is added only after its upload returns a path, so every
     * entry here has a key in uploadedPaths.
     */
    private lateinit var selImageList: ArrayList<ImageItem> //当前选择的所有图片
    val IMAGE_ITEM_ADD = -1
    /**
     * Passed to the grid adapter as its image limit; each pick still returns at most one image,
     * because selectLimit is 1.
     */
    private val maxImgCount = 3

    private var selectBg: Int = 0
    private var unSelectBg: Int = 0
    private var selectColor: Int = 0
    private var unSelectColor: Int = 0
    /**
     * Phone and id from the stored user info; phone pre-fills the contact field, and user_id must
     * be non-null before an upload can start.
     */
    private var phone: String? = null
    private var user_id: String? = null
    private val types = arrayOf("使用问题", "功能建议", "程序问题", "其他反馈")
    private var token: String? = null
    /**
     * Holds every uploaded image path, comma-terminated. It is appended to on each upload and
     * rebuilt from the grid when images are removed in the preview.
     */
    private var sbf = StringBuffer()
    /**
     * The image whose upload is in flight; upLoadImg reads it on success to add it to the grid, so
     * only the most recently started upload is tracked.
     */
    private var pendingImage: ImageItem? = null
    /**
     * Maps a local image path to the server path returned for it, so that sbf can be rebuilt after
     * deletions in the preview.
     */
    private val uploadedPaths = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_add_sugg)
        init()
    }

    /**
     * Order matters: the token and user info are read before initView, because initView writes
     * phone into the contact field.
     */
    private fun init() {
        token = SPreference.getInstance(this).getToken()
        // With no token, only the re-login alert is shown and the image picker, views and
        // listeners are never set up.
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val userinfo = SPreference.getInstance(this).getUserinfo()
        if (userinfo!!.isNotEmpty()) {
            // The stored user info is JSON; the date format lets Gson parse date fields written as
            // "yyyy-MM-dd HH:mm:ss".
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val obj = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if (obj != null) {
                user_id = obj.id
                phone = obj.phone
                val json = JSONObject()
                json.put("userId", obj.id)
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }

        selectBg = R.drawable.suggestion_type_select_bg
        unSelectBg = R.drawable.suggestion_type_normal_bg
        // resources.getColor(int) is deprecated, which the file-level suppression covers.
        selectColor = resources.getColor(R.color.white)
        unSelectColor = resources.getColor(R.color.text_color)

        initImagePicker()
        initView()
        initEvent()

        // Runs after initView, so this listener replaces the one set on the same view there; both
        // close the screen with a slide-out animation.
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
    }

    private fun initEvent() {
        mEditSYWT.setOnClickListener(this)
        mEditGNJY.setOnClickListener(this)
        mEditCXWT.setOnClickListener(this)
        mEditQTFK.setOnClickListener(this)
        mBtn.setOnClickListener(this)
    }

    private fun initView() {
        mEditMobil = findViewById(R.id.editPhone)
        mEditMobil.setText(phone)
        mEditSYWT = findViewById(R.id.tv_sywt)
        mEditGNJY = findViewById(R.id.tv_gnjy)
        mEditCXWT = findViewById(R.id.tv_cxwt)
        mEditQTFK = findViewById(R.id.tv_qtfk)
        mEditText = findViewById(R.id.editText)
        mBtn = findViewById(R.id.btn_ok)
        mImgBack = findViewById(R.id.img_back)
        mRecyclerView = findViewById(R.id.recyclerView)

        selImageList = ArrayList<ImageItem>()
        // The adapter gets selImageList itself, and later changes are pushed to it with setImages.
        adapter = ImagePickerAdapter(this, selImageList, maxImgCount)
        adapter.setOnItemClickListener(this)

        // Three columns, so three images fill one row.
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.adapter = adapter

        mImgBack.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
    }

    /**
     * Each category label sets index and passes index + 1 to setSelectColor; for example, tapping
     * tv_cxwt gives index 2 and highlights position 3.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tv_sywt) {
            index = 0

            setSelectColor(1)
        } else if (id == R.id.tv_gnjy) {
            index = 1

            setSelectColor(2)
        } else if (id == R.id.tv_cxwt) {
            index = 2
            setSelectColor(3)
        } else if (id == R.id.tv_qtfk) {
            index = 3
            setSelectColor(4)
        } else if (id == R.id.btn_ok) {
            doSave()
        }
    }

    private fun doSave() {
        // Shadows the phone field; the value typed in the form is the one sent, not the stored
        // one.
        val phone: String = mEditMobil.text.toString().trim()
        val type: String = types[index]
        val contents: String = mEditText.text.toString().trim()
        // The phone is checked first and then the content; images are optional, so an empty sbf
        // still submits.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请填写联系方式！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(contents)) {
            Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show()
            return
        }

        // Drops the trailing comma of the last entry; for example, "a.jpg,b.jpg," becomes
        // "a.jpg,b.jpg". With no uploads, the string stays empty.
        var imgs: String = sbf.toString()
        if (imgs.isNotEmpty()) {
            imgs = imgs.substring(0, imgs.length - 1)
        }

        val entity = SuggestionEntity()
        entity.setDriverId(user_id)
        entity.setPhone(phone)
        // The server gets the 1-based category number rather than the label; for example, index 3
        // is sent as "4".
        entity.setType((index + 1).toString())
        entity.setContent(contents)
        entity.setQuestionImg(imgs)

        val gson = Gson()
        // The loading dialog is shown before the request, and both the success and error callbacks
        // dismiss it first. The state-loss variant is used because the callback can run after
        // state is saved.
        val suggView = CLoadingDialogFragment.getInstance()
        suggView.showF(supportFragmentManager, "suggView")
        val requestNearBody = RequestBody.create(MediaType.parse("application/json"),
                gson.toJson(entity))
        // ioToMain runs the request off the main thread and delivers the callbacks on it, so the
        // toasts and finish() below touch the UI directly.
        RetrofitManager.getService().complainAdd(token!!, requestNearBody)
                .compose(SchedulerUtils.ioToMain<ResponseBody>())
                .subscribe({
                    suggView.dismissAllowingStateLoss()
                    try {
                        // The body can be read only once, so the text is kept and parsed again as
                        // needed.
                        val txt = it.string()
                        Log.e("complainAdd", "complainAdd==" + txt)
                        // A 401 code in the body, not the HTTP status, means the token has expired
                        // and leads to the re-login alert.
                        if (JSONObject(txt).getInt("code") == 401) {
                            showMsgView("Token过期，请重新登陆！")
                        } else {
                            val obj = JSONObject(txt)
                            val code = obj.getInt("code")
                            val msg = obj.getString("msg")

                            if (code == 200) {
                                val event = RxBusEvent()
                                // Tells subscribers of CRxBus that a suggestion was added, so a
                                // list can reload before this screen closes.
                                event.type = RxBusEvent.Event.SUGG_LIST_REFRASH
                                CRxBus.getInstance().send(event)

                                val toast = Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT)
                                toast.show()

                                finish()
                            } else {
                                val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }
                    } catch (e: Exception) {
                        val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }, {
                    suggView.dismissAllowingStateLoss()
                    Log.e("complainAdd", "complainAdd==" + it.message)
                    val toast = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    /**
     * Resets all four labels first, so at most one is highlighted; a pos outside 1 to 4 leaves all
     * of them unselected.
     */
    private fun setSelectColor(pos: Int) {
        resetColor()
        when (pos) {
            1 -> {
                mEditSYWT.setBackgroundResource(selectBg)
                mEditSYWT.setTextColor(selectColor)
            }

            2 -> {
                mEditGNJY.setBackgroundResource(selectBg)
                mEditGNJY.setTextColor(selectColor)
            }
            3 -> {
                mEditCXWT.setBackgroundResource(selectBg)
                mEditCXWT.setTextColor(selectColor)
            }

            4 -> {
                mEditQTFK.setBackgroundResource(selectBg)
                mEditQTFK.setTextColor(selectColor)
            }
        }
    }

    private fun resetColor() {
        mEditSYWT.setBackgroundResource(unSelectBg)
        mEditSYWT.setTextColor(unSelectColor)

        mEditGNJY.setBackgroundResource(unSelectBg)
        mEditGNJY.setTextColor(unSelectColor)

        mEditCXWT.setBackgroundResource(unSelectBg)
        mEditCXWT.setTextColor(unSelectColor)

        mEditQTFK.setBackgroundResource(unSelectBg)
        mEditQTFK.setTextColor(unSelectColor)
    }

    /** 配置图片选择器 */
    private fun initImagePicker() {
        // ImagePicker is a shared singleton, so these settings apply to every later picker launch
        // from this screen.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()// 设置图片加载器
        imagePicker.isShowCamera = true// 显示拍照按钮
        imagePicker.isCrop = false// 允许裁剪（单选才有效）
        imagePicker.isSaveRectangle = true// 是否按矩形区域保存
        imagePicker.selectLimit = 1// 选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE// 裁剪框的形状
        imagePicker.focusWidth = 800// 裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800// 裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000// 保存文件的宽度。单位像素
        imagePicker.outPutY = 1000// 保存文件的高度。单位像素
    }

    /**
     * A position equal to IMAGE_ITEM_ADD stands for the add tile and opens a camera/album chooser;
     * any other position opens the preview at that image.
     */
    override fun onItemClick(view: View, position: Int) {
        if (position == IMAGE_ITEM_ADD) {
            val names = ArrayList<String>()
            names.add("拍照")
            names.add("相册")
            showDialog(SelectDialog.SelectDialogListener { parent, itemView, which, rowId ->
                when (which) {
                    0 -> {
                        val imagePicker = ImagePicker.getInstance()
                        imagePicker.selectLimit = 1// 设置选择图片数量
                        val intent = Intent(this@JalnoVanAddSuggActivity, ImageGridActivity::class.java)
                        // The "TAKE" extra makes the picker open the camera directly instead of
                        // the album grid.
                        intent.putExtra("TAKE", true)// 是否是直接打开相机
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                    1 -> {
                        val imagePicker = ImagePicker.getInstance()
                        imagePicker.selectLimit = 1// 设置选择图片数量
                        val intent = Intent(this@JalnoVanAddSuggActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                }
            }, names)

        } else {
            val intent = Intent(this, ImagePreviewDelActivity::class.java)
            // The preview gets a copy of the adapter's list, and its edited list comes back in
            // onActivityResult under RESULT_CODE_BACK.
            intent.putExtra("extra_image_items", ArrayList(adapter.images))
            intent.putExtra("selected_image_position", position)
            intent.putExtra("extra_from_items", true)
            startActivityForResult(intent, REQUEST_CODE_PREVIEW)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 添加图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // Only the first returned item is uploaded, and it joins the grid once its upload
                // succeeds.
                val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                // If the extra is absent, the cast above throws before this check runs.
                if (images != null) {
                    if (images.isNotEmpty()) {
                        // 只上传第一张图片
                        saveImgToService(images[0])
                    }
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // The preview returns the list that remains after deletions, and it replaces the
                // grid contents.
                val images = data.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>
                selImageList.clear()
                selImageList.addAll(images)
                adapter.setImages(selImageList)
                // sbf is rebuilt in grid order from uploadedPaths; for example, with grid p1, p2,
                // p3 mapped to u1, u2, u3, deleting p2 leaves "u1,u3,". Items with no mapped path
                // add nothing.
                sbf.setLength(0)
                for (item in selImageList) {
                    uploadedPaths[item.path]?.let { sbf.append(it + ",") }
                }
            }
        }
    }

    private fun saveImgToService(imageItem: ImageItem) {
        // Without a user id there is no upload folder to build, so the re-login alert is shown
        // instead.
        if (user_id == null) {
            showMsgView("用户信息为空，请重新登陆！")
            return
        }
        // Recorded before the request so that the success callback can add this item to the grid.
        pendingImage = imageItem
        val imgPath = imageItem.path
        val base64 = PhotoUtils.getBase64(File(imgPath))
        // Every '+' in the encoded image is replaced with '-' before it is sent.
        val base64_ = base64.replace("+", "-")

        // user_id is set only when init parsed the stored user info; the check above returns
        // early otherwise.
        upLoadImg(user_id!!, base64_)
    }

    /**
     * The dialog is shown only while the activity is not finishing, but it is returned either way.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog: SelectDialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        if (!this.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * Confirming clears the stored token, user id and user info, opens the "/app/login" route and
     * closes this screen; cancelling leaves everything as it is.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            yesButton {
                SPreference.getInstance(this@JalnoVanAddSuggActivity).setToken(null)
                SPreference.getInstance(this@JalnoVanAddSuggActivity).setUserId(null)
                SPreference.getInstance(this@JalnoVanAddSuggActivity).setUserinfo(null)

                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }

            noButton {

            }

        }.show()
    }

    private fun upLoadImg(userId: String, base64: String) {
        val suggView = CLoadingDialogFragment.getInstance()
        // A separate tag from doSave's dialog, so the two loading dialogs do not share a fragment
        // tag.
        suggView.showF(supportFragmentManager, "uploadImgView")

        val jo = JSONObject()
        // The server stores the image under a folder derived from the user id, for example
        // "app/driver/42" for user 42.
        jo.put("path", "app/driver/" + userId)
        jo.put("base64", base64)

        val requestNearBody = RequestBody.create(MediaType.parse("application/json"),
                jo.toString())
        RetrofitManager.getService().uploadImg(token!!, requestNearBody)
                .compose(SchedulerUtils.ioToMain<ResponseBody>())
                .subscribe({
                    suggView.dismissAllowingStateLoss()
                    try {
                        val txt = it.string()
                        Log.e("uploadImg", "uploadImg==" + txt)
                        // As in doSave, a 401 code in the body means the token has expired and
                        // opens the re-login alert.
                        if (JSONObject(txt).getInt("code") == 401) {
                            showMsgView("Token过期，请重新登陆！")
                        } else {
                            val obj = JSONObject(txt)
                            val code = obj.getInt("code")
                            val msg = obj.getString("msg")

                            if (code == 200) {
                                // A missing "data" object or "requestPath" key throws and ends in
                                // the catch toast below.
                                val obj1 = obj.getJSONObject("data")
                                val path = obj1.getString("requestPath")

                                if (path==null||path.isEmpty()) {
                                    val msg = "图片地址为空"
                                    val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                                    toast.show()
                                } else {
                                    // The path is appended with a trailing comma, which doSave
                                    // strips when it submits; the same path is mapped to the local
                                    // file so a preview deletion can remove it.
                                    sbf.append(path + ",")
                                    pendingImage?.let {
                                        uploadedPaths[it.path] = path
                                        // The item joins the grid only here, after the server has
                                        // returned a path for it.
                                        selImageList.add(it)
                                        adapter.setImages(selImageList)
                                    }
                                }
                            } else {
                                val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }
                    } catch (e: Exception) {
                        val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }, {
                    // Network failures also leave the grid and sbf unchanged, so the user can pick
                    // the image again.
                    suggView.dismissAllowingStateLoss()
                    Log.e("uploadImg", "uploadImg==" + it.message)
                    val toast = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })

    }
}
