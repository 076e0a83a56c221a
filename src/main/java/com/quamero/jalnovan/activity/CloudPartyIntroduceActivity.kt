/*
 * Shows a full-screen introduction screen in which nine tappable regions each pop up a
 * CloudPartyTipsView with its own string resource. onCreate lets the layout draw into the display
 * cutout, inflates it and sets the fullscreen flag, then makes this activity the one click
 * listener for every region. onClick maps the tapped view id to a string resource and hands the
 * text to showAttachView, which passes it to the tips view along with the support fragment manager
 * and a fixed tag. startAction is how other screens open this one, with a slide-in transition.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.quamero.jalnovan.R
import com.quamero.jalnovan.view.CloudPartyTipsView
import com.smarx.notchlib.NotchScreenManager

import org.jetbrains.anko.startActivity

class CloudPartyIntroduceActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchScreenManager.getInstance().setDisplayInNotch(this)
        setContentView(R.layout.activity_cloud_party_introduce)
        // Passing FLAG_FULLSCREEN as both value and mask turns on only that bit and leaves the
        // other window flags as they were.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        init()
        init()
    }

    private fun init() {
        initView()
    }

    private fun initView() {
        // Every region routes to onClick below. A region that is not registered here never shows
        // its tip.
        findViewById<View>(R.id.v_ybd).setOnClickListener(this)
        findViewById<View>(R.id.v_ydt).setOnClickListener(this)
        findViewById<View>(R.id.v_yxx).setOnClickListener(this)
        findViewById<View>(R.id.v_company).setOnClickListener(this)
        findViewById<View>(R.id.v_yhd).setOnClickListener(this)
        findViewById<View>(R.id.v_yfw).setOnClickListener(this)
        findViewById<View>(R.id.v_yph).setOnClickListener(this)
        findViewById<View>(R.id.v_center).setOnClickListener(this)
        findViewById<View>(R.id.v_left).setOnClickListener(this)
    }

    /**
     * msg is already resolved text. The fragment manager and the fixed tag "PartyTipsView" go
     * straight through to CloudPartyTipsView.showView.
     */
    private fun showAttachView(msg: String) {
        CloudPartyTipsView.showView(
            msg,
            supportFragmentManager, "PartyTipsView"
        )
    }

    override fun onClick(v: View?) {
        // v is nullable. A null view, or an id not in this list, matches no branch and does
        // nothing. Example: tapping v_center shows cloud_party_center_text.
        when (v?.id) {
            R.id.v_left -> showAttachView(resources.getString(R.string.cloud_party_left_text))
            R.id.v_center -> showAttachView(resources.getString(R.string.cloud_party_center_text))
            R.id.v_company -> showAttachView(resources.getString(R.string.cloud_party_company_text))
            R.id.v_yph -> showAttachView(resources.getString(R.string.cloud_party_yph_text))
            R.id.v_yhd -> showAttachView(resources.getString(R.string.cloud_party_yhd_text))
            R.id.v_yfw -> showAttachView(resources.getString(R.string.cloud_party_yfw_text))
            R.id.v_ydt -> showAttachView(resources.getString(R.string.cloud_party_ydt_text))
            R.id.v_ybd -> showAttachView(resources.getString(R.string.cloud_party_ybd_text))
            R.id.v_yxx -> showAttachView(resources.getString(R.string.cloud_party_yxx_text))
        }
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<CloudPartyIntroduceActivity>()
            // Called right after startActivity so the new screen slides in from the right while
            // the caller slides out to the left.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
