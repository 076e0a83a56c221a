/*
 * Shows a submitted feedback entry read-only, taking it as a Serializable extra that startAction
 * stores under the key "entity". initView reads the entity and resets all five type labels to the
 * normal style. It then highlights the label whose text equals questiontype and fills in the phone
 * and content fields. If an image URL is present, it loads the image and makes it clickable to
 * open a full preview. The order inside onCreate is required: the layout first, then init.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.SuggEntity
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.view.TitleMenuLayout

import kotlinx.android.synthetic.main.activity_check_suggestion.*

import org.jetbrains.anko.startActivity

class CheckSuggestionActivity : BaseActivity(){

    /**
     * Assigned in initView. Reading it before initView runs throws.
     */
    lateinit var entity: SuggEntity

    /**
     * Index order matches the labels tv_sywt, tv_gnjy, tv_cxwt, tv_qtfk and tv_jbts, and
     * questiontype is compared against these strings for exact equality.
     */
    private val types = arrayOf("使用问题","功能建议","程序问题","其他反馈","举报投诉")

    companion object {
        @JvmStatic
        fun startAction(activity: Activity,entity: SuggEntity) {
            activity.startActivity<CheckSuggestionActivity>(
                "entity" to entity
            )
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? = titleLayout

    private fun initMenu() {
        titleMenu("反馈详情", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {
            }
        })
    }

    private fun initView(){
        // If the extra is missing or has another type, this non-null cast throws and the screen
        // fails to open.
        entity = intent.getSerializableExtra("entity") as SuggEntity
        val white = resources.getColor(R.color.white)
        val black = resources.getColor(R.color.login_bottom_text_clolor)
        // All labels are reset first, so at most one ends up highlighted.
        tv_sywt.setBackgroundResource(R.drawable.suggestion_type_normal_bg)
        tv_sywt.setTextColor(black)
        tv_gnjy.setBackgroundResource(R.drawable.suggestion_type_normal_bg)
        tv_gnjy.setTextColor(black)
        tv_cxwt.setBackgroundResource(R.drawable.suggestion_type_normal_bg)
        tv_cxwt.setTextColor(black)
        tv_qtfk.setBackgroundResource(R.drawable.suggestion_type_normal_bg)
        tv_qtfk.setTextColor(black)
        tv_jbts.setBackgroundResource(R.drawable.suggestion_type_normal_bg)
        tv_jbts.setTextColor(black)
        entity.mobile?.let {
            editPhone.setText(it)
        }

        entity.questiontype?.let {
            // The when has no else branch, so an unknown questiontype leaves every label normal.
            // For example, types[2] highlights only tv_cxwt.
            when(it){
                types[0] ->{
                    tv_sywt.setBackgroundResource(R.drawable.suggestion_type_select_bg)
                    tv_sywt.setTextColor(white)
                }
                types[1] ->{
                    tv_gnjy.setBackgroundResource(R.drawable.suggestion_type_select_bg)
                    tv_gnjy.setTextColor(white)
                }
                types[2] ->{
                    tv_cxwt.setBackgroundResource(R.drawable.suggestion_type_select_bg)
                    tv_cxwt.setTextColor(white)
                }
                types[3] ->{
                    tv_qtfk.setBackgroundResource(R.drawable.suggestion_type_select_bg)
                    tv_qtfk.setTextColor(white)
                }
                types[4] ->{
                    tv_jbts.setBackgroundResource(R.drawable.suggestion_type_select_bg)
                    tv_jbts.setTextColor(white)
                }
            }
        }

        entity.questioncontent?.let {
            editText.setText(it)
        }

        // takeUnless turns a null or empty URL into null. In that case nothing is loaded and img
        // gets no click listener.
        entity.imgurl.takeUnless { it.isNullOrEmpty() }?.let {
            Glide
                .with(this)
                .load(PhotoUtils.getPicPreviewUrl(entity.imgurl!!))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .into(img)
            img.setOnClickListener {
                // Passes the raw imgurl rather than the preview URL used for the thumbnail.
                PreviewActivity.startAction(this,entity.imgurl!!,"照片")
            }
        }
    }

    override fun init() {
        initMenu()
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_suggestion)
        init()
    }
}
