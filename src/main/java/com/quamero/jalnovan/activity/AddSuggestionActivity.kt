/*
 * Collects a feedback entry (contact phone, one of five types, text of at most 200 characters and
 * an optional image) and submits it through SuggViewModel. An image goes from the image tap to
 * PhotoSelectDialog, a permission check, ImageGridActivity, onActivityResult and setImage.
 * setImage uploads it at once, and the returned path is stored in the view model and later sent as
 * imgurl. The view model holds the shared state: the selected type index, the uploaded image URL
 * and the colours and backgrounds for the type buttons. Clicks and results are only wired up when
 * initView finds a token. A submit shows a loader, which the result observer hides, and the screen
 * closes on code 0.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.sugg.SuggViewModel
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.PhotoSelectDialog
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import kotlinx.android.synthetic.main.activity_add_suggestion.*
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions

class AddSuggestionActivity : BaseActivity(), View.OnClickListener {
    private val TAG = AddSuggestionActivity::class.java.simpleName
    /**
     * Request code for ImageGridActivity launches; onActivityResult accepts picked items only when
     * this code comes back.
     */
    private val REQUEST_CODE_SELECT = 100
    private val REQUEST_CODE_PREVIEW = 101
    /**
     * Order matters: suggViewModel.index points into this array, and setSelectType maps button
     * numbers 1..5 onto indices 0..4.
     */
    private val types = arrayOf("使用问题", "功能建议", "程序问题", "其他反馈", "举报投诉")
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    /**
     * True from the moment an image is picked until its upload succeeds; doSave refuses to submit
     * while it is set.
     */
    private var imgUploadPending = false

    private val suggViewModel by lazy {
        ViewModelProviders.of(this).get(SuggViewModel::class.java)
    }

    private fun checkCameraPermis(type: Int) {
        // Type 0 (take a photo) needs the camera permission set and any other type needs the
        // storage set. The same type is passed on to doClick, directly or through the explanation
        // dialog.
        val permis = if (type == 0) PermisDatas.cameraPermis else PermisDatas.externalPermis
        val msg = if(type == 0) "相机和存储权限" else "存储权限"
        if (EasyPermissions.hasPermissions(this, *permis)) {
            doClick(type)
        } else {
            showPersimmionsView("${resources.getString(R.string.app_name)}应用需要申请${msg}，选取照片作为咨询投诉附件资源上传", type)
        }
    }

    /**
     * Type 0 opens the picker with the "TAKE" extra and type 1 opens it without. Any other value
     * does nothing.
     */
    private fun doClick(type: Int) {
        when (type) {
            0 -> {
                val intent = Intent(this, ImageGridActivity::class.java)
                intent.putExtra("TAKE", true)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
            1 -> {
                val intent = Intent(this, ImageGridActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: phone, type,
     * content, length, then pending upload. Only when every check passes are the four fields sent
     * to save.
     */
    private fun doSave() {
        val editPhone = editPhone.text.toString()
        if (editPhone.isEmpty()) {
            showToast("请填写联系方式！")
            return
        }
        val type = types[suggViewModel.index]
        if (type.isEmpty()) {
            showToast("请选择反馈类型！")
            return
        }
        val content = editText.text.toString()
        if (content.isEmpty()) {
            showToast("请填写反馈内容！")
            return
        }
        // Length counts String chars, so 200 characters pass and 201 are refused.
        if(content.length > 200) {
            showToast("反馈内容过长，最多可输入200个字符！")
            return
        }
        if (imgUploadPending) {
            showToast("图片未上传成功，请稍候或重新选择图片！")
            return
        }

        val params = mutableMapOf<String, String>()
        params["mobile"] = editPhone
        params["questiontype"] = type
        params["questioncontent"] = content;
        // Sends whatever URL the upload observer last stored in the view model.
        params["imgurl"] = suggViewModel.imgUrl
        save(params)
    }

    private fun initImagePicker() {
        // Configures the shared ImagePicker singleton. selectLimit 1 is why onActivityResult only
        // reads the first returned item.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()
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

    private fun initMenu() {
        // Back closes the screen with the reverse of the slide used in startAction; the right menu
        // does nothing.
        titleMenu("添加反馈", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {
            }
        })
    }

    private fun initView() {
        // The selected and unselected styles are stored in the view model so that setSelectType
        // and resetSelectType can read them later.
        suggViewModel.selectBg = R.drawable.suggestion_type_select_bg
        suggViewModel.unSelectBg = R.drawable.suggestion_type_normal_bg
        suggViewModel.selectColor = resources.getColor(R.color.white)
        suggViewModel.unSelectColor = resources.getColor(R.color.login_bottom_text_clolor)

        val token = suggViewModel.token
        // Returning here skips all click listeners and both observers, so with no token nothing on
        // the screen responds.
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        val user = suggViewModel.getUser()

        val mobile = user.mobile

        // Prefills the phone field only when the stored user has a mobile number; the user can
        // still edit it.
        if (null != mobile) {
            editPhone.setText(mobile)
        }
        tv_sywt.setOnClickListener(this)
        tv_gnjy.setOnClickListener(this)
        tv_cxwt.setOnClickListener(this)
        tv_qtfk.setOnClickListener(this)
        img.setOnClickListener(this)
        tv_jbts.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        // Runs for every submit result. It always hides the loader shown in save, and resets the
        // type index and image URL only after a successful submit.
        suggViewModel.addSuggLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val addSuggResponse = result.getOrNull()
            if (addSuggResponse != null && addSuggResponse.code == 0) {
                suggViewModel.index = 0;
                suggViewModel.imgUrl = ""
                RxBus.getInstance().send(EventEntity(6))
                showToast("提交成功！")
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            } else {
                val msg = result.exceptionOrNull()?.message
                msg?.let { showToast(it) }
            }
            loadingView.dismiss()
        })

        // On success the server path becomes the imgurl for submit, and the pending flag is
        // cleared. On failure the flag stays set, so submit stays blocked until another pick
        // uploads successfully.
        suggViewModel.upLoadSuggImgLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val upLoadImgRes = result.getOrNull()
            if (upLoadImgRes != null && upLoadImgRes.code == 0) {
                showToast("上传成功")
                suggViewModel.imgUrl = upLoadImgRes.data.path
                imgUploadPending = false
            } else {
                // A toast appears only if the result carries an exception with a message. A
                // response with a non-zero code and no exception shows nothing.
                val msg = result.exceptionOrNull()?.message
                msg?.let { showToast(it) }
            }
        })
    }

    /**
     * Puts all five type buttons back to the unselected look, so that setSelectType can then
     * highlight exactly one.
     */
    private fun resetSelectType() {
        tv_sywt.setTextColor(suggViewModel.unSelectColor)
        tv_sywt.setBackgroundResource(suggViewModel.unSelectBg)
        tv_gnjy.setTextColor(suggViewModel.unSelectColor)
        tv_gnjy.setBackgroundResource(suggViewModel.unSelectBg)
        tv_cxwt.setTextColor(suggViewModel.unSelectColor)
        tv_cxwt.setBackgroundResource(suggViewModel.unSelectBg)
        tv_qtfk.setTextColor(suggViewModel.unSelectColor)
        tv_qtfk.setBackgroundResource(suggViewModel.unSelectBg)
        tv_jbts.setTextColor(suggViewModel.unSelectColor)
        tv_jbts.setBackgroundResource(suggViewModel.unSelectBg)
    }

    private fun save(params: MutableMap<String, String>) {
        // Uses the same bearer header format as uploadImg. The loader shown here is dismissed by
        // the addSuggLiveData observer.
        val requestHeader = mapOf("Authorization" to "bearer ${suggViewModel.token}")
        loadingView.show();
        val requestEntity = RequestEntity(requestHeader, params)
        suggViewModel.addSugg(requestEntity)
    }

    private fun setImage(item: ImageItem) {
        val path = item.path
        if (path != null) {
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            // Both caches are skipped, so each pick is loaded freshly from its path. ic_no_img is
            // shown if loading fails.
            Glide.with(this)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.mipmap.ic_no_img)
                .centerCrop()
                .into(img)
            // Hides the example placeholder and shows the picked image in its place.
            layout_img_example.visibility = View.GONE
            img.visibility = View.VISIBLE

            // The upload starts as soon as the image is picked. A submit is refused until it
            // succeeds.
            imgUploadPending = true
            uploadImg(path)
        }
    }

    /**
     * For example, tapping tv_cxwt passes 3, which sets index 2, and doSave then sends types[2],
     * "程序问题". An idx outside 1..5 leaves every button unselected and the index unchanged.
     */
    private fun setSelectType(idx: Int) {
        resetSelectType()
        when (idx) {
            1 -> {
                suggViewModel.index = 0;
                tv_sywt.setTextColor(suggViewModel.selectColor)
                tv_sywt.setBackgroundResource(suggViewModel.selectBg)
            }
            2 -> {
                suggViewModel.index = 1;
                tv_gnjy.setTextColor(suggViewModel.selectColor)
                tv_gnjy.setBackgroundResource(suggViewModel.selectBg)
            }
            3 -> {
                suggViewModel.index = 2;
                tv_cxwt.setTextColor(suggViewModel.selectColor)
                tv_cxwt.setBackgroundResource(suggViewModel.selectBg)
            }
            4 -> {
                suggViewModel.index = 3;
                tv_qtfk.setTextColor(suggViewModel.selectColor)
                tv_qtfk.setBackgroundResource(suggViewModel.selectBg)
            }
            5 -> {
                suggViewModel.index = 4;
                tv_jbts.setTextColor(suggViewModel.selectColor)
                tv_jbts.setBackgroundResource(suggViewModel.selectBg)
            }
        }
    }

    /**
     * Shows the explanation dialog for a missing permission. Accepting calls doClick with the same
     * type b, and cancelling does nothing.
     */
    private fun showPersimmionsView(msg: String, b: Int) {
        DialogView.showView(msg,supportFragmentManager,"PersimmionsView", object : OnAcceptAgreListener {
            override fun onSelect() {
                doClick(b)
            }

            override fun onCancel() {
            }
        });
    }

    private fun showSelectItem() {
        // The dialog reports which option was chosen as a type, and checkCameraPermis then sends
        // that type through the permission check.
        PhotoSelectDialog.showView(supportFragmentManager,"selectView", object : OnPhotoSelectListener {
            override fun onSelect(type: Int) {
                checkCameraPermis(type)
            }
        })
    }

    /**
     * Sends the local file path under "path" with the user's token. The outcome arrives in the
     * upLoadSuggImgLiveData observer that initView registered.
     */
    private fun uploadImg(path: String) {
        val requestHeader = mapOf("Authorization" to "bearer ${suggViewModel.token}")
        val params = mapOf("path" to path)
        val requestEntity = RequestEntity(requestHeader, params)
        suggViewModel.upLoadSuggImg(requestEntity)
    }

    /**
     * Hands the layout's title bar to BaseActivity so that titleMenu in initMenu can set it up.
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    /**
     * initView must run after setContentView because it touches the synthetic views. The picker is
     * only configured here, before any user tap can open it.
     */
    override fun init() {
        initMenu()
        initView()
        initImagePicker()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Two paths lead to setImage: picked items with REQUEST_CODE_SELECT, and preview items
        // with REQUEST_CODE_PREVIEW. Any other combination, or an empty list, leaves the current
        // image unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val item = images[0]
                    setImage(item)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val item = images[0]
                    setImage(item)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // The five type buttons pass their numbers 1..5 to setSelectType; the image opens the
        // source chooser and submit starts validation.
        when (v?.id) {
            R.id.tv_sywt -> {
                setSelectType(1)
            }
            R.id.tv_gnjy -> {
                setSelectType(2)
            }
            R.id.tv_cxwt -> {
                setSelectType(3)
            }
            R.id.tv_qtfk -> {
                setSelectType(4)
            }
            R.id.tv_jbts -> {
                setSelectType(5)
            }
            R.id.img -> {
                showSelectItem()
            }
            R.id.tv_submit -> {
                doSave()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated before init so the synthetic view references used in initView
        // exist.
        setContentView(R.layout.activity_add_suggestion)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Opens this screen with a slide-in from the right, which initMenu's back handler
            // reverses.
            activity.startActivity<AddSuggestionActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
