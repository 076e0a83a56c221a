package com.quamero.jalnovan.activity

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.utils.showToast

class CertificationCarActivity : BaseActivity(), View.OnClickListener {
    private val TAG = CertificationCarActivity::class.java.simpleName

    /**
     * Checks run in a fixed order. The first failure shows a toast and returns, so nothing is
     * submitted, and the order decides which message the user sees. When all checks pass, the
     * request map goes to showCphTips.
     */
    private fun doSave() {
        val mCarInfo = carViewModel.mCarInfo
        //车辆分类（以 Q 开头的为牵引车）
        val clfl = mCarInfo.clfl
        //车牌类型
        val cplx = mCarInfo.cplx
        //车辆长度
        val carLen = mCarInfo.carLen ?: ""
        //所有人
        val ownerP = mCarInfo.ownerP ?: ""
        //轴数
        val axesNum = mCarInfo.axesNum
        //车牌号码（提交时使用输入框中的车牌号）
        val licenseplateno = mCarInfo.licenseplateno
        //车辆识别码
        val vehicleidentitycode = mCarInfo.vehicleidentitycode ?: ""
        //发动机号码
        val enginenumber = mCarInfo.enginenumber ?: ""
        //品牌
        val brand = mCarInfo.brand ?: ""
        //车辆类型
        val standardvehicletype = mCarInfo.standardvehicletype ?: ""
        //发证机关
        val vehiclelicenseissueorg = mCarInfo.vehiclelicenseissueorg ?: ""
        //初次登记注册时间
        val vehiclelicenseregistertime = mCarInfo.vehiclelicenseregistertime ?: ""
        //行驶证发证日期
        val vehiclelicenseissuetime = mCarInfo.vehiclelicenseissuetime ?: ""
        //手机号码
        val drivermobile = findViewById<EditText>(R.id.editTel).text.toString()
        //载重
        val loadP = findViewById<EditText>(R.id.editZz).text.toString()

        //道路运输证
        val transportlicenseno = findViewById<EditText>(R.id.editDlysz).text.toString()
        //道路运输证开始时间
        var transportlicensestarttime =
            findViewById<TextView>(R.id.tv_dlysz_start).text.toString()
        // "请选择" is the picker's unselected label. It is turned into an empty string so that the
        // empty checks treat an unpicked date as missing.
        transportlicensestarttime =
            if ("请选择" == transportlicensestarttime) "" else transportlicensestarttime
        //道路运输证结束时间
        var transportlicenseendtime = findViewById<TextView>(R.id.tv_dlysz_end).getText().toString()
        transportlicenseendtime =
            if ("请选择" == transportlicenseendtime) "" else transportlicenseendtime
        //机动车登记证号
        val vehicleregistrationcertificateno = findViewById<EditText>(R.id.editJdcdjh).getText().toString()
        //道路运输经营许可证号
        val transportbusinesslicenceno = findViewById<EditText>(R.id.editJyxkz).getText().toString()

        //公司法人统一社会信用代码
        val carowneruscc = findViewById<EditText>(R.id.editShxydm).getText().toString()

        //行驶证
        val xszUrl = mCarInfo.xszUrl ?: ""
        //行驶证副页正面照片
        val xszzyurl = mCarInfo.xszzyurl ?: ""
        //行驶证副页反面照片
        val xszfyurl = mCarInfo.xszfyurl ?: ""

        //挂车证主页照片
        val trailerlicensehomeurl = mCarInfo.trailerlicensehomeurl ?: ""
        //挂车证副页正照片
        val trailerlicensesubpositiveurl = mCarInfo.trailerlicensesubpositiveurl ?: ""
        //挂车证副页反照片
        val trailerlicensesubnegativeurl = mCarInfo.trailerlicensesubnegativeurl ?: ""
        //道路运输许可证图片
        val transportationcerturl = mCarInfo.transportationcerturl ?: ""
        //道路运输经营许可证图片
        val transportBusinessLicenceUrl = mCarInfo.transportbusinesslicenceurl ?: ""

        // Trimming means a plate made only of spaces counts as empty.
        val mLicenseplateno = findViewById<EditText>(R.id.editLicenseNo).text.toString().trim()
        if (mLicenseplateno.isNullOrEmpty()) {
            "车牌号为空".showToast()
            return
        }

        //行驶证有效期
        var vehicleLicenseEndTime =
            findViewById<TextView>(R.id.tv_vehicle_license_end_time).text.toString()
        vehicleLicenseEndTime =
            if ("请选择" == vehicleLicenseEndTime) "" else vehicleLicenseEndTime

        if (clfl.isNullOrEmpty()) {
            "请选择车辆分类！".showToast()
            return
        }

        if (cplx.isNullOrEmpty()) {
            "请选择车牌类型！".showToast()
            return
        }

        // carLen already defaults to "" when null, so this one check covers both null and empty.
        if (carLen.isEmpty()) {
            "请选择车辆长度！".showToast()
            return
        }
        // axesNum is sent with toString, so only null has to be rejected here.
        if (axesNum == null) {
            "请选择车辆轴数！".showToast()
            return
        }


        if (drivermobile.isEmpty()) {
            "手机号不能为空！".showToast()
            return
        }
        // Only the length is checked: exactly 11 characters, with no check that they are digits.
        if (drivermobile.length != 11) {
            "请输入正确的手机号！".showToast()
            return
        }

        if (loadP.isEmpty()) {
            "载重不能为空！".showToast()
            return
        }


        // The licence front and both sub-pages are required for every vehicle, whatever its
        // length.
        if (xszUrl.isEmpty()) {
            "请上传行驶证！".showToast()
            return
        }

        if (xszzyurl.isEmpty()) {
            "请上传行驶证副页正！".showToast()
            return
        }

        if (xszfyurl.isEmpty()) {
            "请上传行驶证副页反！".showToast()
            return
        }

        Log.d(TAG, "CarLen=" + carViewModel.selectCarLen)

        // Only vehicles longer than 4.2 go through the tractor, trailer and road transport checks.
        // A length of exactly 4.2 skips them, and 6.8 enters them. The gate reads the numeric
        // selectCarLen, not the carLen string sent below.
        if (carViewModel.selectCarLen > 4.2) {
            // clfl cannot be null here, because the empty check above has already returned. A
            // class starting with "Q" must agree with a licence type ending in "牵引车", and each
            // direction of mismatch gets its own message.
            if (clfl!!.startsWith("Q") && !standardvehicletype.endsWith("牵引车")) {
                "行驶证车辆类型识别错误,错误结果为：$standardvehicletype".showToast()
                return
            }
            if (!clfl.startsWith("Q") && standardvehicletype.endsWith("牵引车")) {
                "车辆分类选择错误,请选择牵引车类型".showToast()
                return
            }
            // Trailer data is required only when both the class and the recognised type say
            // tractor.
            if (clfl.startsWith("Q") && standardvehicletype.endsWith("牵引车")) {
                if (trailerlicensehomeurl.isEmpty()) {
                    (if (findViewById<CheckBox>(R.id.checkBox).isChecked()) "请上传超限临时号牌！" else "请上传挂车证主页！").showToast()
                    return
                }
                if (trailerlicensesubpositiveurl.isEmpty()) {
                    (if (findViewById<CheckBox>(R.id.checkBox).isChecked()) "请上传超限临时号牌背面！" else "请上传挂车证副页正！").showToast()
                    return
                }
                if (trailerlicensesubnegativeurl.isEmpty()) {
                    (if (findViewById<CheckBox>(R.id.checkBox).isChecked()) "请上传超限运输车辆通行证！" else "请上传挂车证副页反面！").showToast()
                    return
                }
                val trailerNo = findViewById<EditText>(R.id.editTrailerNo).text.toString()
                if (trailerNo.isEmpty()) {
                    "请输入挂车车牌号".showToast()
                    return
                }
                var trailerVehicleLicenseEndTime =
                    findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).text.toString()
                trailerVehicleLicenseEndTime =
                    if ("请选择" == trailerVehicleLicenseEndTime) "" else trailerVehicleLicenseEndTime

                val trailerTransportLicenseUrl: String? =
                    carViewModel.mCarInfo.trailerTransportLicenseUrl

                val trailerTransportLicenseVehicleTime =
                    findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).text.toString()
                        .let { if ("请选择" == it) "" else it }
                val trailerTransportLicenseStartTime =
                    findViewById<TextView>(R.id.tv_tarlier_dlysz_start).text.toString()
                        .let { if ("请选择" == it) "" else it }
                var trailerTransportLicenseEndTime =
                    findViewById<TextView>(R.id.tv_tarlier_dlysz_end).text.toString()
                trailerTransportLicenseEndTime =
                    if ("请选择" == trailerTransportLicenseEndTime) "" else trailerTransportLicenseEndTime
                var trailerstandardvehicletype = ""
                var trailervehicleidentitycode = ""
                var trailerownerP = ""
                var trailerbrand = ""
                var trailervehiclelicenseregistertime = ""
                var trailervehiclelicenseissuetime = ""
                // Unticked, the trailer details come from mTrailerInfo, with nulls sent as empty
                // strings. Ticked, they stay empty, and the trailer number must end with "超"
                // instead.
                if (!findViewById<CheckBox>(R.id.checkBox).isChecked()) {
                    trailerstandardvehicletype =
                        carViewModel.mTrailerInfo.standardvehicletype ?: ""
                    trailervehicleidentitycode =
                        carViewModel.mTrailerInfo.vehicleidentitycode ?: ""
                    trailerownerP = carViewModel.mTrailerInfo.ownerP ?: ""
                    trailerbrand = carViewModel.mTrailerInfo.brand ?: ""
                    trailervehiclelicenseregistertime =
                        carViewModel.mTrailerInfo.vehiclelicenseregistertime ?: ""
                    trailervehiclelicenseissuetime =
                        carViewModel.mTrailerInfo.vehiclelicenseissuetime ?: ""
                    Log.d(TAG, "standardvehicletype=$standardvehicletype")
                } else {
                    if (!trailerNo.endsWith("超")) {
                        "超限挂车车牌号错误".showToast()
                        return
                    }
                }
                // These entries go into the view model's trailer map, not a local one. The keys
                // written on every pass are overwritten each time, while the optional ones below
                // are added only when they have a value.
                carViewModel.trailer.put("trailerno", trailerNo)
                carViewModel.trailer.put("standardvehicletype", trailerstandardvehicletype)
                carViewModel.trailer.put("vehicleidentitycode", trailervehicleidentitycode)
                carViewModel.trailer.put("ownerP", trailerownerP)
                carViewModel.trailer.put("usageP", "货运")
                carViewModel.trailer.put("brand", trailerbrand)
                carViewModel.trailer.put(
                    "vehiclelicenseregistertime",
                    trailervehiclelicenseregistertime
                )
                carViewModel.trailer.put(
                    "vehiclelicenseissuetime",
                    trailervehiclelicenseissuetime
                )
                // The trailer is sent with cartype "2", and the main vehicle in the request map
                // uses "1".
                carViewModel.trailer.put("cartype", "2")
                if (!trailerVehicleLicenseEndTime.isEmpty()) {
                    carViewModel.trailer.put("trailerVehicleLicenseEndTime", trailerVehicleLicenseEndTime)
                }
                if (!trailerTransportLicenseUrl.isNullOrEmpty()) {
                    carViewModel.trailer.put("trailerTransportLicenseUrl", trailerTransportLicenseUrl)
                }
                if (!trailerTransportLicenseVehicleTime.isEmpty()) {
                    carViewModel.trailer.put("trailerTransportLicenseVehicleTime", trailerTransportLicenseVehicleTime)
                }
                if (!trailerTransportLicenseStartTime.isEmpty()) {
                    carViewModel.trailer.put("trailerTransportLicenseStartTime", trailerTransportLicenseStartTime)
                }
                if (!trailerTransportLicenseEndTime.isEmpty()) {
                    carViewModel.trailer.put("trailerTransportLicenseEndTime", trailerTransportLicenseEndTime)
                }
                Log.d(TAG, "carViewModel.trailer=" + carViewModel.trailer)
            }

            // For long vehicles, the road transport photo, number, dates, business licence number
            // and credit code are all mandatory. Only the first missing one is reported.
            if (transportationcerturl.isEmpty()) {
                "请上传道路运输证照片".showToast()
                return
            }

            if (transportlicenseno.isEmpty()) {
                "道路运输证不能为空!".showToast()
                return
            } else if (transportlicensestarttime.isEmpty()) {
                "道路运输证开始时间不能为空!".showToast()
                return
            } else if (transportlicensestarttime == carViewModel.DEFAULE_SELECT_NAME) {
                "请选择道路运输证开始时间!".showToast()
                return
            } else if (transportlicenseendtime.isEmpty()) {
                "道路运输证结束时间不能为空!".showToast()
                return
            } else if (transportlicenseendtime == carViewModel.DEFAULE_SELECT_NAME) {
                "请选择道路运输证结束时间!".showToast()
                return
            } else if (transportbusinesslicenceno.isEmpty()) {
                "企业道路运输经营许可证号不能为空!".showToast()
                return
            } else if (carowneruscc.isEmpty()) {
                "企业社会信用代码不能为空!".showToast()
                return
            }

        }

        // This is reached only when every check above passed. The trailer map is serialised as it
        // stands, even when this call added nothing to it, such as for short or non-tractor
        // vehicles.
        val map = mutableMapOf<String, String>(
            "clfl" to clfl!!,
            "cplx" to cplx!!,
            "carLen" to carLen!!,
            "ownerP" to ownerP!!,
            "licenseplateno" to mLicenseplateno,
            "vehicleidentitycode" to vehicleidentitycode!!,
            "enginenumber" to enginenumber!!,
            "brand" to brand!!,
            "standardvehicletype" to standardvehicletype!!,
            "vehiclelicenseissueorg" to vehiclelicenseissueorg!!,
            "vehiclelicenseregistertime" to vehiclelicenseregistertime!!,
            "vehiclelicenseissuetime" to vehiclelicenseissuetime!!,
            "drivermobile" to drivermobile!!,
            "loadP" to loadP!!,
            "transportlicenseno" to transportlicenseno!!,
            "transportlicensestarttime" to transportlicensestarttime!!,
            "transportlicenseendtime" to transportlicenseendtime!!,
            "vehicleregistrationcertificateno" to vehicleregistrationcertificateno!!,
            "transportbusinesslicenceno" to transportbusinesslicenceno!!,
            "carowneruscc" to carowneruscc!!,
            "xszUrl" to xszUrl!!,
            "xszzyurl" to xszzyurl!!,
            "xszfyurl" to xszfyurl!!,
            "trailerlicensehomeurl" to trailerlicensehomeurl!!,
            "trailerlicensesubpositiveurl" to trailerlicensesubpositiveurl!!,
            "trailerlicensesubnegativeurl" to trailerlicensesubnegativeurl!!,
            "transportationcerturl" to transportationcerturl!!,
            "transportbusinesslicenceurl" to transportBusinessLicenceUrl!!,
            "cartype" to "1",
            "usageP" to "货运",
            "axesNum" to axesNum.toString(),
            "vehicleLicenseEndTime" to vehicleLicenseEndTime!!,
            "trailer" to Gson().toJson(carViewModel.trailer)
        )
        // vehicleLicenseEndTime is already in the map, so this put only writes the same value
        // again.
        if (!vehicleLicenseEndTime.isEmpty()) {
            map.put("vehicleLicenseEndTime", vehicleLicenseEndTime)
        }
        showCphTips(map)
    }


}
