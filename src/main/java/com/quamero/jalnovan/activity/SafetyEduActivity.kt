/*
 * Shows a fixed screen under a title bar whose back button closes it. `startAction` opens it
 * sliding in from the right, and closing slides it out the opposite way. `onCreate` sets the
 * layout before calling `init`, so `getTitleMenu` can find the title view.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.view.TitleMenuLayout
import org.jetbrains.anko.startActivity

class SafetyEduActivity : BaseActivity() {


    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // The transition call comes right after `startActivity` so it applies to the launch
            // just requested.
            activity.startActivity<SafetyEduActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById<TitleMenuLayout>(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_edu)
        init()
    }

    private fun initMenu() {
        titleMenu("安全教育", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(
                    R.anim.slide_from_left,
                    R.anim.slide_to_right
                )
            }

            override fun onRightMenuClick() {

            }
        })
    }
}
