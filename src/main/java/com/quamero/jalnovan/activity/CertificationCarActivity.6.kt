package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.view.PhotoSelectDialog
import com.lzy.imagepicker.ui.ImageGridActivity
import org.jetbrains.anko.startActivity

class CertificationCarActivity : BaseActivity(), View.OnClickListener {

    private val REQUEST_CODE_SELECT = 0x01

    companion object {

        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<CertificationCarActivity>()
            // Called right after starting the activity so the slide-in animation applies to this
            // transition.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private fun selectImg(type: Int) {
        // The type is kept on the view model because neither picker intent carries it, so it is
        // the only record of which image slot the picked photo belongs to.
        getCarViewModel().selectImgType = type
        PhotoSelectDialog.showView(
            supportFragmentManager,
            "PhotoSelectView",
            object : OnPhotoSelectListener {
                override fun onSelect(value: Int) {
                    // Values other than 0x00 and 0x01 open nothing.
                    when (value) {
                        0x00 -> {
                            val intent = Intent(this@CertificationCarActivity, ImageGridActivity::class.java)
                            intent.putExtra("TAKE", true) //直接开启相机
                            // Camera and gallery share one request code, so a returned result
                            // cannot tell which source produced it.
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                        0x01 -> {
                            //打开选择
                            startActivityForResult(Intent(this@CertificationCarActivity, ImageGridActivity::class.java), REQUEST_CODE_SELECT)
                        }
                    }
                }
            })
    }

    private fun setInvitData() {
        // The test is strict: a length of exactly 4.5 takes the else branch and shows the trailer
        // and other-image sections.
        if (getCarViewModel().selectCarLen < 4.5) {
            findViewById<LinearLayout>(R.id.layout_trailer).visibility = View.GONE //挂车信息
            findViewById<LinearLayout>(R.id.layout_other_img).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_more).visibility = View.VISIBLE //車輛高級信息
            findViewById<LinearLayout>(R.id.layout_hideinfo).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_trailer).visibility = View.VISIBLE //挂车信息
            findViewById<LinearLayout>(R.id.layout_other_img).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_more).visibility = View.GONE //車輛高級信息
            findViewById<LinearLayout>(R.id.layout_hideinfo).visibility = View.VISIBLE
        }

    }
}
