/*
 * Opens a screen with only a title bar holding a fixed title and a back action. startAction
 * launches it with a slide in from the right, and back closes it with the reverse slide.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.view.TitleMenuLayout

import org.jetbrains.anko.startActivity

class ShopActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<ShopActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        // Finds the title bar by id, which only succeeds once setContentView has inflated the
        // layout.
        return findViewById<TitleMenuLayout>(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
    }

    private fun initMenu() {
        titleMenu(
            "商城",
            false,
            object :
                TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {

                }

            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        // Runs after setContentView so the title bar exists when initMenu configures it.
        init()
    }
}
