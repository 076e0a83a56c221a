/*
 * Hosts a JalnoVanSourceFragment in the frame_content container and wires the back button to close
 * the screen with a left-to-right slide.
 */
package com.jalnovan.library.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.ui.fragment.JalnoVanSourceFragment

class JalnoVanSourceListActivity : CBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_source_list)
        init()
    }

    fun init() {
        // replace leaves a single fragment in the container; commitAllowingStateLoss commits even
        // after state has been saved, and each onCreate, including a recreation, puts a fresh
        // instance in the container.
        supportFragmentManager.
                beginTransaction().
                replace(R.id.frame_content, JalnoVanSourceFragment.newInstance()).
                commitAllowingStateLoss()
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(com.jalnovan.library.R.anim.slide_from_left, com.jalnovan.library.R.anim.slide_to_right)
        }
    }
}
