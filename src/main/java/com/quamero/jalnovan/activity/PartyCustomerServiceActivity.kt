/*
 * Shows a titled screen whose back button closes it with a slide. Its view and event setup steps
 * are empty, so the layout is its only content.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.view.TitleMenuLayout
import org.jetbrains.anko.startActivity

class PartyCustomerServiceActivity : BaseActivity() {

    /**
     * Called from onCreate after setContentView, so the title layout can be found.
     */
    override fun init() {
        initMenu()
        initViews()
        initEvent()
    }

    private fun initEvent() {

    }

    private fun initViews() {

    }

    private fun initMenu() {
        titleMenu("红色客服", false, object : TitleMenuLayout.OnMenuClickListener {

            override fun onRightMenuClick() {
            }

            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_customer_service)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Opens the screen with no extras; the slide-in pairs with the reverse slide in
            // onBackClick.
            activity.startActivity<PartyCustomerServiceActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
