/*
 * Shows a titled screen whose content is a CommonMapFragment built from the title extra. init
 * reads the title first because both the title bar and the fragment use it; a missing extra leaves
 * it empty. The back button finishes with a slide-out transition. startAction starts this screen
 * with a slide-in transition.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.fragment.CommonMapFragment
import com.quamero.jalnovan.view.TitleMenuLayout

import org.jetbrains.anko.startActivity

class CommonMapActivity : BaseActivity() {
    private var title: String = ""

    private fun initMenu() {
        titleMenu(title, false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {}
        })
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun init() {
        title = intent.getStringExtra("title") ?: ""
        initMenu()

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace removes whatever fragment is already in frameContent, so a repeated init swaps
        // in a fresh map fragment rather than stacking a second one.
        fragmentTransaction.replace(R.id.frameContent, CommonMapFragment.newInstance(title))
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before init, because the titleLayout and the frameContent container are both
        // found in this layout.
        setContentView(R.layout.activity_common_map)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, title: String) {
            activity.startActivity<CommonMapActivity>("title" to title)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
