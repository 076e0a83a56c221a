package com.quamero.jalnovan.activity

import android.app.Activity
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.view.TimePickerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.car.CarViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.showToast
import org.jetbrains.anko.startActivity

class CertificationCarActivity : BaseActivity(), View.OnClickListener {

    private lateinit var dlyszEndTime: TimePickerView
    private lateinit var dlyszStartTime: TimePickerView
    private lateinit var gczEndTime: TimePickerView
    private lateinit var tarlierDlyszEndTime: TimePickerView
    private lateinit var tarlierDlyszStartTime: TimePickerView
    private lateinit var tarlierDlyszVehicleTime: TimePickerView
    private lateinit var xszEndTime: TimePickerView


    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<CertificationCarActivity>()
            // 设置activity的进出场动画
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private val TAG = this::class.java.simpleName

    private val REQUEST_CODE_VEHICLE_LICENSE = 120
    private val REQUEST_CODE_GCVEHICLE_LICENSE = 121
    private val REQUEST_CODE_SELECT = 100
    private val REQUEST_CODE_PREVIEW = 101 //预览

    private val loadingView by lazy { LoadingViewUtil.init(this) }
    /**
     * Scoped to this activity, so mCarInfo survives configuration changes.
     */
    private val carViewModel by lazy { ViewModelProviders.of(this).get(CarViewModel::class.java) }

    /**
     * Warns, then returns the flag, so callers can stop when the token is not yet available.
     */
    private fun checkTokenStatus(): Boolean {
        if (!carViewModel.hasGotToken) {
            showToast("自动识别token还未成功获取")
        }
        return carViewModel.hasGotToken
    }

    /**
     * Stops at the first empty field with a toast, so no loading view or request starts until both
     * plate number and owner are filled in.
     */
    private fun doCheckInfo() {
        val licenseplateno = carViewModel.mCarInfo.licenseplateno
        if (licenseplateno.isNullOrEmpty()) {
            showToast("请输入车牌号！")
            return
        }
        val ownerP = carViewModel.mCarInfo.ownerP
        if (ownerP.isNullOrEmpty()) {
            showToast("请输入车辆所有人！")
            return
        }
        // The token is sent as a bearer credential in the Authorization header.
        val header = mapOf(Pair("Authorization", "bearer ${carViewModel.token}"))
        // The plate is upper-cased before sending, so "abc123" goes out as "ABC123".
        val body = mapOf(
            Pair("vehiclePlate", "${licenseplateno.toUpperCase()}"),
            Pair("entName", "$ownerP"),
            Pair("vehicleColor", "${carViewModel.mCarInfo.cplx}"),
        )
        loadingView.show()
        carViewModel.getCompanyBusiness(
            RequestEntity(
                header = header,
                body = body
            )
        )
    }

}
