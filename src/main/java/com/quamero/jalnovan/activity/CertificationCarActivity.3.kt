package com.quamero.jalnovan.activity

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.quamero.jalnovan.R.ViewIds
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.RoundImageView

// Vehicle certification screen: searches for, loads and saves vehicle data and wires up the views.
class CertificationCarActivity : BaseActivity(), View.OnClickListener {
    private val TAG = CertificationCarActivity::class.java.simpleName

    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken) {
                result.accessToken
                // Only a successful token fetch sets hasGotToken. The error path just logs, so the
                // flag stays unchanged.
                carViewModel.setHasGotToken(true)
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("initAccessToken", error.message.toString())
            }
        }, this)
    }

    private fun initData() {
        // A null or empty token stops here, before the spinner is set up and before any request
        // would send a bare "bearer " header.
        if (carViewModel.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        initSpinner()
        getCarInfo()
    }

    private fun getCarInfo() {
        val headers = mapOf("Authorization" to "bearer ${carViewModel.token}")
        val params = mapOf<String,String>()
        val requestBody = RequestEntity(headers, params)
        // Shows the loading view, which the getCarInfoLiveData observer dismisses on both success
        // and failure.
        loadingView.show()
        carViewModel.getCarInfo(requestBody)
    }

    private fun doSerach() {
        val cph = findViewById<EditText>(ViewIds.editinputcph).text.toString()
        if (cph.isEmpty()) {
            showToast("请输入车牌号！")
            return
        }
        // Rejects input longer than 8 characters. The length is checked on the raw text, so
        // surrounding spaces count toward it.
        if (cph.length > 8) {
            showToast("请输入正确车牌号！")
            return
        }
        val headers = mapOf(Pair("Authorization", "bearer ${carViewModel.token}"))
        // The plate number is upper-cased before sending, e.g. "abc123" becomes "ABC123".
        val params = mapOf(Pair("licenseplateno", cph.toUpperCase()))
        val requestBody = RequestEntity(headers, params)
        // Shows the loading view, which the carSearchLiveData observer dismisses on both success
        // and failure.
        loadingView.show()
        carViewModel.carSearch(requestBody)
    }

    private fun initEvent() {
        // Starts with the plate-number input shown and the info list hidden. A tap on
        // tv_need_input, a successful search or a successful load swaps them.
        findViewById<RelativeLayout>(ViewIds.layout_input).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.layout_info_list).visibility = View.GONE
        findViewById<TextView>(ViewIds.tv_need_input).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RelativeLayout>(ViewIds.layout_input).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.layout_info_list).visibility = View.VISIBLE
            }
        })
        findViewById<RelativeLayout>(ViewIds.layout_more).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Reveals the trailer section, the extra images and the hidden info, then hides
                // layout_more itself. No code here shows it again.
                findViewById<LinearLayout>(ViewIds.layout_trailer).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.layout_other_img).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.layout_more).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.layout_hideinfo).visibility = View.VISIBLE

            }
        })


        // All the views below send their clicks to this activity's onClick.
        findViewById<TextView>(ViewIds.tv_save).setOnClickListener(this)

        findViewById<TextView>(ViewIds.tv_dlysz_start).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_dlysz_end).setOnClickListener(this)

        findViewById<TextView>(ViewIds.tv_trailer_vehicle_license_end_time).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_vehicle_license_end_time).setOnClickListener(this)

        findViewById<RoundImageView>(ViewIds.img_xsz_zy).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_xsz_zy_example).setOnClickListener(this)
        findViewById<RoundImageView>(ViewIds.img_xsz_z).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_xsz_z_example).setOnClickListener(this)
        findViewById<RoundImageView>(ViewIds.img_xsz_f).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_xsz_f_example).setOnClickListener(this)


        findViewById<RoundImageView>(ViewIds.img_gcz_zy).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_gcz_zy_example).setOnClickListener(this)
        findViewById<RoundImageView>(ViewIds.img_gcz_z).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_gcz_z_example).setOnClickListener(this)
        findViewById<RoundImageView>(ViewIds.img_gcz_f).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_gcz_f_example).setOnClickListener(this)

        findViewById<RoundImageView>(ViewIds.img_dlysz).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_dlysz_example).setOnClickListener(this)
        findViewById<RoundImageView>(ViewIds.img_dlysjyxkz).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_dlysjyxkz_example).setOnClickListener(this)


        findViewById<TextView>(ViewIds.tv_search).setOnClickListener(this)

        findViewById<ImageView>(ViewIds.img_sb).setOnClickListener(this)

        findViewById<TextView>(ViewIds.tv_clfl).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_cd).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_cplx).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_cxlx).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_axes_num).setOnClickListener(this)


        findViewById<RoundImageView>(ViewIds.img_gcz_dlysz).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layout_gcz_dlysz_example).setOnClickListener(this)

        findViewById<TextView>(ViewIds.tv_tarlier_dlysz_end_time).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_tarlier_dlysz_start).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_tarlier_dlysz_end).setOnClickListener(this)

        // Checking the box switches the three trailer photo tips to the CHAO default names.
        // Unchecking restores the TRAILER default names.
        findViewById<CheckBox>(ViewIds.checkBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<TextView>(ViewIds.tv_gcz_zy_tips).text = carViewModel.CHAO_MAIN_DEFAULT_NAME
                findViewById<TextView>(ViewIds.tv_gcz_z_tips).text = carViewModel.CHAO_POSITIVE_DEFAULT_NAME
                findViewById<TextView>(ViewIds.tv_gcz_f_tips).text = carViewModel.CHAO_NEGATIVE_DEFAULT_NAME

            } else {
                findViewById<TextView>(ViewIds.tv_gcz_zy_tips).text = carViewModel.TRAILER_MAIN_DEFAULT_NAME
                findViewById<TextView>(ViewIds.tv_gcz_z_tips).text = carViewModel.TRAILER_POSITIVE_DEFAULT_NAME
                findViewById<TextView>(ViewIds.tv_gcz_f_tips).text = carViewModel.TRAILER_NEGATIVE_DEFAULT_NAME

            }
        }
        // In these observers, success needs both a non-null response and code 0. A non-zero code
        // with no exception shows no toast, but the loading view is still dismissed.
        carViewModel.carSearchLiveData.observe(this) { result ->
            LogUtil.d(TAG + "carSearch", result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                setLocalCarInfo(response.data)
                findViewById<RelativeLayout>(ViewIds.layout_input).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.layout_info_list).visibility = View.VISIBLE

            } else {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            loadingView.dismiss()

        }

        carViewModel.companyBusinessLiveData.observe(this) { result ->
            LogUtil.d(TAG + "companyBusiness", result.toString())
            // The transport and business parts of the same response fill the transport card and
            // USCC views.
            result.getOrNull()?.apply {
                setTransCardInfo(transport)
                setUsccInfo(business)
            } ?: kotlin.run {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
        }

        carViewModel.getCarInfoLiveData.observe(this) { result ->
            LogUtil.d(TAG + "getCarInfo", result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                setLocalCarInfo(response.data)
                findViewById<RelativeLayout>(ViewIds.layout_input).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.layout_info_list).visibility = View.VISIBLE

            } else {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            loadingView.dismiss()
        }
        // Here success is any non-null result, with no code check. The temporary cache is cleared
        // before the success view is shown.
        carViewModel.addCarLiveData.observe(this) { result ->
            LogUtil.d(TAG, result.toString())
            if (result.getOrNull() != null) {
                carViewModel.clearTampCache()
                showSuccessView("实名认证信息提交成功！")
            } else {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            loadingView.dismiss()

        }

        carViewModel.upLoadRzImgLiveData.observe(this) { result ->
            LogUtil.d(TAG + "upLoadRzImg", result.toString())
            val response = result.getOrNull()
            // The uploaded image path is saved only when the response has code 0.
            if (response != null && response.code == 0) {

                showToast("照片上传成功")
                val path = response.data.path

                saveImgPath(path)

            } else {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            loadingView.dismiss()
        }
    }

}
