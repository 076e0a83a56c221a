/*
 * Hosts a CommonWebFragment for the url extra, under a title bar labelled with the title extra.
 * Both the toolbar back button and the system back key go through doBack. doBack posts an
 * EventEntity with code 19 on RxBus before finishing with a slide-out transition, so subscribers
 * hear of either back route. startAction puts title and url into the intent under the keys read in
 * initMenu.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.fragment.CommonWebFragment
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.view.TitleMenuLayout

import org.jetbrains.anko.startActivity

class CommonWebActivity : BaseActivity() {
    private var title: String = ""
    private var url: String = ""

    private fun doBack() {
        // The event is posted before finish() is called.
        RxBus.getInstance().send(EventEntity(19))
        finish()
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    private fun initFragment() {
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.frag_main, CommonWebFragment.newInstance(url))
        beginTransaction.commitAllowingStateLoss()
    }

    private fun initMenu() {
        title = intent.getStringExtra("title") ?: ""
        // initMenu must run before initFragment because it fills in url, which the fragment is
        // built from.
        url = intent.getStringExtra("url") ?: ""
        titleMenu(title, false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                doBack()
            }

            override fun onRightMenuClick() {}
        })
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
        initFragment()
    }

    /**
     * super is not called. doBack finishes the activity itself, so the system back key also sends
     * the RxBus event and plays the slide animation.
     */
    override fun onBackPressed() {
        doBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same layout as CommonAgreActivity; the frag_main container and titleLayout come
        // from it.
        setContentView(R.layout.activity_check_agre)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, title: String, url: String) {
            activity.startActivity<CommonWebActivity>("title" to title, "url" to url)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
