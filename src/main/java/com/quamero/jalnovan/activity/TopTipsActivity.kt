/*
 * Shows a single message in a detail screen with a title bar and back navigation. startAction
 * passes the text as the msg extra, init reads it back into the message view, and onCreate sets
 * the layout before init so the view lookups find their targets.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.view.TitleMenuLayout
import org.jetbrains.anko.startActivity

class TopTipsActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, msg: String) {
            activity.startActivity<TopTipsActivity>("msg" to msg)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun init() {
        initMenu()

        // Without the extra the message view keeps its layout text; a null value under the key is
        // shown as an empty string.
        if (intent.hasExtra("msg")) {
            val msg = intent.getStringExtra("msg") ?: ""
            findViewById<TextView>(R.id.tv_msg).setText(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_top_tips)
        init()
    }

    private fun initMenu() {
        titleMenu("详情", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                // Mirrors the slide pair used by startAction when the screen opens.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }
}
