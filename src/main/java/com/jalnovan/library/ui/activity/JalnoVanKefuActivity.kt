/*
 * Offers two service phone numbers to call. Tapping a number stores its position in index, and
 * checkPermiss then makes sure CALL_PHONE is granted, asking at runtime on API 23 and above.
 * callPhone shows an Anko confirmation dialog, and its positive button starts ACTION_CALL with a
 * tel: URI for nums[index]. The index field links the click listeners to the dialog, so it must be
 * set before checkPermiss runs. A permission grant arriving in onRequestPermissionsResult resumes
 * the same dialog flow.
 */
package com.jalnovan.library.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity

import org.jetbrains.anko.alert

class JalnoVanKefuActivity : CBaseActivity() {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to tell
     * this request apart from others.
     */
    private val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1
    private var mTextNum: TextView? = null
    private var mTextJYNum: TextView? = null
    /**
     * Positions match index: 0 is called from tv_service_num, 1 from tv_yjjy_num.
     */
    private val nums: Array<String> = arrayOf("020555550100", "13000000000")
    /**
     * Written by the click listeners and read only when the dialog's positive button is tapped.
     */
    private var index: Int = 0
    private var mImgBack: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_kefu)
        init()
    }

    private fun init() {
        mTextNum = findViewById(R.id.tv_service_num)
        mTextJYNum = findViewById(R.id.tv_yjjy_num)
        mImgBack = findViewById(R.id.img_back)

        mTextNum!!.setOnClickListener {
            index = 0
            checkPermiss()
        }
        mTextJYNum!!.setOnClickListener {
            index = 1
            checkPermiss()
        }
        // Closes with the slide_from_left/slide_to_right transition, the same back transition used
        // by the other screens.
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
        }

    }


    /**
     * Below API 23 CALL_PHONE is granted at install, so the dialog is shown directly.
     */
    private fun checkPermiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The result comes back asynchronously in onRequestPermissionsResult, so callPhone
                // is not called here.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CALL_PHONE),
                    MY_PERMISSIONS_REQUEST_CALL_PHONE
                )
            } else {
                callPhone()
            }
        } else {
            callPhone()
        }
    }

    private fun callPhone() {
        confirmUserPhone("确定拨打电话？")
    }


    /**
     * index is read when the positive button is tapped, not when the dialog opens. Any value other
     * than 0 or 1 leaves phoneNum null, TextUtils.isEmpty returns true, and no call starts.
     */
    fun confirmUserPhone(msg: String) {
        alert(msg ,"提示"){
            positiveButton(android.R.string.yes) {
                var phoneNum: String?= null
                if (index == 0){
                    phoneNum = nums[0]
                }else if (index == 1){
                    phoneNum = nums[1]
                }
                if (!TextUtils.isEmpty(phoneNum)) {
                    val intent = Intent(Intent.ACTION_CALL)
                    // For example, with index = 1 the URI becomes "tel:" followed by nums[1].
                    intent.data = Uri.parse("tel:${phoneNum}")
                    startActivity(intent)
                }
            }
            negativeButton(android.R.string.no) { }
        }
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Other request codes go to the superclass unchanged.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // an interrupted request delivers empty results
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone()
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
