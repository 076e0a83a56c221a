/*
 * Screen for submitting a party feedback item of one of two kinds, chosen by the integer "type"
 * extra: the user writes content, gives a phone number and may attach one image. Picking an image
 * runs the single-image picker, shows the image with Glide and uploads it at once through
 * PartyFeedbackViewModel. The upload observer stores the returned path in the view model's imgUrl.
 * Submit checks the form, builds a RequestEntity with a bearer Authorization header and a string
 * body map, and sends it; on code 0 the submit observer posts an RxBus event and closes the
 * screen. The imgUploadPending flag links the two flows and blocks submit while an upload is
 * unconfirmed.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyFeedbackViewModel
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.PhotoSelectDialog
import com.quamero.jalnovan.view.RoundImageView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Handles its own clicks: onClick routes the image area and the submit button, both registered in
 * initEvent.
 */
class AddPartyFeedBackActivity : BaseActivity(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun startAction(activity: Activity, type: Int) {
            AnkoInternals.internalStartActivity(activity, AddPartyFeedBackActivity::class.java, arrayOf("type" to type))
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private val TAG = AddPartyFeedBackActivity::class.java.simpleName


    /**
     * Request codes matched in onActivityResult to tell a grid pick from a preview return.
     */
    private val REQUEST_CODE_SELECT = 100
    private val REQUEST_CODE_PREVIEW = 101

    /**
     * Created on first show. Both LiveData observers dismiss it whatever the outcome, so each show
     * in doSave and uploadImg is paired with a dismiss.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(this)
    }
    /**
     * True from the moment an image is picked until its upload reports code 0. A failed upload
     * leaves it true, so submit stays refused until a later picked image uploads successfully.
     */
    private var imgUploadPending = false
    /**
     * Obtained through ViewModelProviders with this activity as owner, so the same instance
     * outlives configuration changes of this screen.
     */
    private val partyFeedbackViewModel: PartyFeedbackViewModel by lazy {
        ViewModelProviders.of(this).get(PartyFeedbackViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_party_feedback)
        init()
    }

    override fun getTitleMenu(): TitleMenuLayout? {

        return findViewById<TitleMenuLayout?>(R.id.titleLayout)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //添加图片返回
        if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    setImage(images[0])
                }

            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // The preview screen returns its list under EXTRA_IMAGE_ITEMS rather than
                // EXTRA_RESULT_ITEMS.
                val images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    setImage(images[0])
                }
            }
        }
    }

    /**
     * initMenu runs first because it stores mIndex in the view model, and doSave later sends it as
     * questionType. The shared picker must be configured before any picker launch triggered from
     * the click handlers set in initEvent.
     */
    override fun init() {
        initMenu()
        initImagePicker()
        initViews()
        initEvent()
    }

    private fun initMenu() {
        // A missing extra defaults to 1. For example, type 2 shows the second label and is later
        // sent as questionType "2".
        val mIndex = intent.getIntExtra("type", 1)
        var name = ""
        name = if (mIndex == 1) {
            "建言献策"
        } else {
            "困难诉求"
        }
        findViewById<TextView>(R.id.tv_type).text = name
        partyFeedbackViewModel.mIndex = mIndex
        titleMenu(name, false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    private fun initImagePicker() {
        // ImagePicker is a shared singleton, so these settings stay on it after this screen
        // closes.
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

    private fun initViews() {

        partyFeedbackViewModel.selectBg = R.drawable.feedback_type_select_bg
        partyFeedbackViewModel.unSelectBg = R.drawable.feedback_type_normal_bg
        partyFeedbackViewModel.selectColor = resources.getColor(R.color.white)
        partyFeedbackViewModel.unSelectColor = resources.getColor(R.color.login_bottom_text_clolor)

        // Fills in the phone field only when the stored user has a mobile. doSave reads the edited
        // field, not the user record.
        val user = partyFeedbackViewModel.getUser()
        if (!user.mobile.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editPhone).setText(user.mobile)
        }

    }

    private fun initEvent() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_img_example).setOnClickListener(this)

        // getOrNull gives the response and exceptionOrNull the failure. A response with a non-zero
        // code and no exception shows no message, but the loader is still dismissed.
        partyFeedbackViewModel.getUpoadImgLiveData().observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val data = it.getOrNull()
            if (data != null && data.code == 0) {
                showToast("上传成功")
                // doSave sends this value as the imgUrl body field. A later successful upload
                // overwrites it.
                partyFeedbackViewModel.imgUrl = data.data.path
                imgUploadPending = false

            } else {
                val msg = it.exceptionOrNull()?.message
                if (msg != null) showToast(msg)
            }
            loadingView.dismiss()
        })

        // On code 0 the screen finishes with the reverse slide, the same as the back button. On
        // failure the form stays filled, so the user can submit again.
        partyFeedbackViewModel.getAddPartySuggLiveData().observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val data = it.getOrNull()
            if (data != null && data.code == 0) {

                showToast("提交成功")
                // Notifies listeners that the party feedback list needs refreshing
                RxBus.getInstance().send(EventEntity(17))
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)


            } else {
                val msg = it.exceptionOrNull()?.message
                if (msg != null) showToast(msg)
            }
            loadingView.dismiss()
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_img_example -> {
                showSelectItem()
            }
            R.id.tv_submit -> {
                doSave()
            }
        }
    }


    private fun showSelectItem() {
        // Type 0 sets the take-pictures extra on the grid activity and type 1 opens the plain
        // grid. Both report back under REQUEST_CODE_SELECT, and any other type does nothing.
        PhotoSelectDialog.showView(supportFragmentManager, "selectView", object : OnPhotoSelectListener {

            override fun onSelect(type: Int) {
                when (type) {
                    0 -> {
                        var intent = Intent(this@AddPartyFeedBackActivity, ImageGridActivity::class.java)
                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                    1 -> {
                        val intent = Intent(this@AddPartyFeedBackActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }

                }
            }
        })
    }

    /**
     * Checks run in the order token, content, phone, then image upload, and only the first failure
     * is shown. The image is optional, but a picked image must have finished uploading.
     */
    private fun doSave() {
        val token = partyFeedbackViewModel.getToken()
        if (token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }

        val mobile = findViewById<EditText>(R.id.editPhone).text.toString().trim()

        val questionType = partyFeedbackViewModel.mIndex
        val questionContent = findViewById<EditText>(R.id.editText).text.toString().trim()
        // A constant source value, sent with every submission from this screen.
        val source = "1"
        if (questionContent.isEmpty()) {
            showToast("请输入内容")
            return
        }
        if (mobile.isEmpty()) {
            showToast("请填写联系方式")
            return
        }
        if (imgUploadPending) {
            showToast("图片未上传成功，请稍候或重新选择图片！")
            return
        }
        // getToken is called again instead of reusing token; the check above already required a
        // non-empty value.
        val headersMap = mapOf("Authorization" to ("bearer " + partyFeedbackViewModel.getToken()))
        // All body values are strings, so questionType is converted. imgUrl is assigned in this
        // file only by a successful upload, so with no image picked it keeps whatever value the
        // view model starts with.
        val bodyMap = mapOf("imgUrl" to partyFeedbackViewModel.imgUrl,
                "mobile" to mobile,
                "questionContent" to questionContent,
                "questionType" to questionType.toString(),
                "source" to source)

        // The submit observer dismisses this loader.
        loadingView.show()
        partyFeedbackViewModel.addPartySugg(RequestEntity(headersMap, bodyMap))
    }


    private fun setImage(imageItem: ImageItem) {
        // A null path skips both display and upload, leaving the flag and the earlier image as
        // they were.
        if (imageItem.path != null) {

            findViewById<RoundImageView>(R.id.img).scaleType = ImageView.ScaleType.CENTER_CROP
            // Disk and memory caches are skipped, so a new pick at the same path is decoded again
            // rather than served from cache.
            Glide.with(this).load(imageItem.path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.mipmap.ic_no_img)
                    .centerCrop()
                    .into(findViewById<RoundImageView>(R.id.img))

            findViewById<RelativeLayout>(R.id.layout_img_example).visibility = View.GONE
            findViewById<RoundImageView>(R.id.img).visibility = View.VISIBLE
            // The upload starts as soon as an image is picked, not at submit time. A submit is
            // refused until it succeeds.
            imgUploadPending = true
            uploadImg(imageItem.path)
        }

    }

    private fun uploadImg(path: String) {
        val token = partyFeedbackViewModel.getToken()
        // Returns before the loader shows when there is no token. setImage has already set
        // imgUploadPending by then, so submit stays refused.
        if (token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        val headersMap = mapOf<String, String>("Authorization" to ("bearer " + partyFeedbackViewModel.getToken()))
        val bodyMap = mapOf<String, String>("path" to path)

        loadingView.show()
        partyFeedbackViewModel.upLoad(RequestEntity(headersMap, bodyMap))
    }
}
