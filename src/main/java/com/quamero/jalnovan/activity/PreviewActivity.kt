/*
 * Shows one image from the intent's url extra, full screen below a title bar whose text comes from
 * the title extra. init reads both extras and turns a null into an empty string before building
 * the title menu and loading the image. initData passes the url through
 * PhotoUtils.getPicPreviewUrl and loads the result with Glide.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.view.TitleMenuLayout
import kotlinx.android.synthetic.main.activity_img_preview.*
import org.jetbrains.anko.startActivity

class PreviewActivity() : BaseActivity() {

    private var title: String? = null
    private var url: String? = null

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, url: String?, title: String) {
            // Puts url, which may be null, and title into string extras under the same keys that
            // init reads.
            activity.startActivity<PreviewActivity>(
                "url" to url,
                "title" to title
            )
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_img_preview)
        init()
    }

    /**
     *     init: 初始化函数（会在super.onCreate后调用）
     */
    override fun init() {
        // Null extras become empty strings so the later steps always get non-null values.
        title = intent.getStringExtra("title")
        if (title == null) title = ""
        url = intent.getStringExtra("url")
        if (url == null) url = ""
        initMenu()
        initData()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    private fun initMenu() {
        val menuTitle = title ?: "照片"
        title = menuTitle
        titleMenu(menuTitle, false, object : TitleMenuLayout.OnMenuClickListener {

            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    private fun initData() {
        url?.let {
            val photoUrl = PhotoUtils.getPicPreviewUrl(it)
            // Turns off both disk and memory caching, so every open fetches the image again. If
            // loading fails, the ocr_error drawable is shown.
            Glide.with(this).load(photoUrl).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).error(R.mipmap.ocr_error).into(iv_photo)
        }
    }

}
