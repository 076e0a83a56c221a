package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.ViewModelProvider
import com.baidu.ocr.ui.camera.CameraActivity
import com.bigkoo.pickerview.view.TimePickerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.ui.car.CarViewModel
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.showToast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import org.jetbrains.anko.startActivity

/**
 * 认证车辆
 */
class CertificationCarActivity : BaseActivity(), View.OnClickListener {

    /**
     * Two codes let the result handler tell the first camera capture from the one started under
     * the unticked checkbox.
     */
    private val REQUEST_CODE_VEHICLE_LICENSE = 0x8290
    private val REQUEST_CODE_GCVEHICLE_LICENSE = 0x8291

    /**
     * The popup is built on first use, not when the activity is created.
     */
    private val loadingView: LoadingPopupView by lazy { XPopup.Builder(this).asLoading() }
    private val carViewModel by lazy { ViewModelProvider(this).get(CarViewModel::class.java) }

    /**
     * Each picker is lateinit, so calling show() before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tarlierDlyszVehicleTime: TimePickerView

    private lateinit var tarlierDlyszStartTime: TimePickerView

    private lateinit var tarlierDlyszEndTime: TimePickerView

    private lateinit var dlyszStartTime: TimePickerView

    private lateinit var dlyszEndTime: TimePickerView

    private lateinit var xszEndTime: TimePickerView

    private lateinit var gczEndTime: TimePickerView

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<CertificationCarActivity>()
            // This must follow startActivity so the slide animation applies to this launch.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // 保存车辆信息
            R.id.bt_update_car -> doSave()
            R.id.rl_car_model -> showCarLenView()   // 车长类型
            R.id.rl_pxk -> showCplxView()
            R.id.rl_axes -> showAxesView()          // 轴数
            R.id.rl_car_status -> showClflView()    // 车辆类型
            R.id.rl_car_type -> doSerach()
            R.id.rl_dlysz_start_time -> dlyszStartTime.show()
            R.id.rl_dlysz_end_time -> dlyszEndTime.show()
            R.id.rl_vehicle_time -> tarlierDlyszVehicleTime.show()
            R.id.rl_tarlier_dlysz_start_time -> tarlierDlyszStartTime.show()
            R.id.rl_tarlier_dlysz_end_time -> tarlierDlyszEndTime.show()
            R.id.rl_dlhc_dlysz_end_time -> xszEndTime.show()
            R.id.rl_dlhc_gcz_end_time -> gczEndTime.show()
            R.id.iv_dlhc_license_fail -> {
                // This sets the checkbox that the next branch reads to choose between image pick
                // and camera.
                findViewById<CheckBox>(R.id.checkBox).isChecked = true
            }
            R.id.ll_certification_licence, 2131296951, 2131296772 -> {
                // A failed token check returns without launching the camera.
                if (!checkTokenStatus()) return
                val intent = Intent(this@CertificationCarActivity, CameraActivity::class.java).apply {
                    putExtra(
                        "outputFilePath",
                        FileUtil.getSaveFile(application).absolutePath
                    )
                    putExtra("contentType", "general")
                }
                startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
            }
            R.id.iv_certification_licence, 2131296950 -> {
                // The plate number must already be set from the licence step; null or empty only
                // shows a toast and opens no picker.
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(7)
            }
            R.id.iv_roc_license_fail, 2131296949 -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(8)
            }
            R.id.ll_roc_license_fail, 2131296878 -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                // The checkbox picks the route: ticked means a plain image pick (9), unticked
                // means the camera flow whose result returns under REQUEST_CODE_GCVEHICLE_LICENSE.
                if (findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    selectImg(9)
                } else {
                    if (!checkTokenStatus()) return
                    val intent = Intent(this@CertificationCarActivity, CameraActivity::class.java).apply {
                        putExtra(
                            "outputFilePath",
                            FileUtil.getSaveFile(application).absolutePath
                        )
                        putExtra("contentType", "general")
                    }
                    startActivityForResult(intent, REQUEST_CODE_GCVEHICLE_LICENSE)
                }
            }
            R.id.iv_vehicle_dlhc_fail, 2131296877 -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(10)
            }
            R.id.iv_vehicle_jsh_fail, 2131296876 -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(11)
            }
            R.id.iv_vehicle_yydxx_fail, 2131296867 -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(5)
            }
            2131296710, 2131296866 -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(12)
            }
            R.id.iv_tractor_license_fail, 2131296875 -> {
                if (carViewModel.mCarInfo.licenseplateno.isNullOrEmpty()) {
                    showToast("请先上传行驶证")
                    return
                }
                selectImg(14)
            }
            else -> {}
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before init() and before any click, so findViewById in the handlers
        // can find the checkbox.
        setContentView(R.layout.layout_certification_car)
        init()
    }
}
