/*
 * Opens a titled screen that hosts an AgreFragment for a URL passed in the intent. init must run
 * initMenu, which reads the title and url extras, before initFragment builds the fragment from
 * url; in the other order the fragment would get an empty string. The back button finishes the
 * screen with a slide-out transition. startAction puts title and url into the intent under the
 * same keys read here.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log

import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.fragment.AgreFragment
import com.quamero.jalnovan.view.TitleMenuLayout

import org.jetbrains.anko.startActivity

class CommonAgreActivity : BaseActivity() {
    private var title: String = ""
    private var url: String = ""

    private fun initFragment() {
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.frag_main, AgreFragment.newInstance(0, url, false))
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved, though the change may then be lost on restore.
        beginTransaction.commitAllowingStateLoss()
    }

    private fun initMenu() {
        // A missing extra becomes an empty string rather than null.
        title = intent.getStringExtra("title") ?: ""
        url = intent.getStringExtra("url") ?: ""
        Log.e("CommonAgreActivity", "url=" + url)
        titleMenu(title, false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {}
        })
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        // The view is looked up by id in the inflated layout, so this returns null if it is called
        // before setContentView.
        return findViewById(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
        initFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_agre)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, title: String, url: String) {
            activity.startActivity<CommonAgreActivity>("title" to title, "url" to url)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
