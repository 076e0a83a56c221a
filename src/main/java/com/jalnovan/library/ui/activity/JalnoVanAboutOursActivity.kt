/*
 * Shows an about screen that displays the app version name and closes with a slide animation when
 * back is tapped.
 */
package com.jalnovan.library.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.quamero.jalnovan.utils.APKVersionCodeUtils

class JalnoVanAboutOursActivity : CBaseActivity() {

    private var mTextCode: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_about_ours)
        init()
    }

    private fun init() {
        mTextCode = findViewById(R.id.tv_build_num)
        var verName = APKVersionCodeUtils.getVerName(this)
        // The label reads "v" plus the version name, so a version name of 1.2.0 shows as v1.2.0.
        mTextCode!!.setText("v" + verName)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            // Called after finish so the closing transition uses these slide animations.
            overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
        }
    }
}
