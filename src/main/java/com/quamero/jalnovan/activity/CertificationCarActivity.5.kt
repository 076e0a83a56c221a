package com.quamero.jalnovan.activity

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.utils.DateUtils
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.RoundImageView
import org.json.JSONObject
import java.io.File

class CertificationCarActivity : BaseActivity(), View.OnClickListener {

    private val TAG = CertificationCarActivity::class.java.simpleName

    /**
     * Sends the image at filePath to vehicle-license OCR and copies each recognised field into
     * getCarViewModel().mCarInfo. The callback may run after the user has moved on, and it always
     * writes into the shared model.
     */
    private fun recognizeVehicleLicense(filePath: String) {
        val params = OcrRequestParams()

        params.imageFile = File(filePath)

        OCR.getInstance(this).recognizeVehicleLicense(
            params,
            object :
                OnResultListener<OcrResponseResult> {
                // Failure and success both hide the input panel and show the info list first, so
                // the screen leaves input mode whatever the outcome.
                override fun onError(error: OCRError) {
                    findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
                    showToast("识别失败")
                }
                override fun onResult(result: OcrResponseResult) {
                    findViewById<LinearLayout>(R.id.layout_info_list).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE

                    val jsonRes = JSONObject(result.jsonRes)

                    Log.e("result", "result is $jsonRes")

                    // words_result holds one entry per recognised field, keyed by its label. Each
                    // entry is an object whose "words" member carries the text.
                    val json = JSONObject(jsonRes.getString("words_result"))

                    // Every field is optional. A missing key, or empty text, leaves the value
                    // already in mCarInfo untouched, so an earlier scan's data can survive a later
                    // partial scan. If an entry lacks "words", getString throws JSONException and
                    // the remaining steps do not run.
                    if (json.has("号牌号码")) {

                        val object_cph = JSONObject(json.getString("号牌号码"))

                        val cph = object_cph.getString("words").toString()

                        // A non-empty plate goes to the model and to both plate inputs. doSerach
                        // runs only while isSerach is false.
                        if (!cph.isNullOrEmpty()) {
                            getCarViewModel().mCarInfo.licenseplateno = cph
                            findViewById<EditText>(R.id.editinputcph).setText(cph)
                            findViewById<EditText>(R.id.editLicenseNo).setText(cph)
                            if (!getCarViewModel().isSerach) {
                                doSerach()
                            }
                        }
                    }

                    if (json.has("品牌型号")) {

                        val object_ppxh = JSONObject(json.getString("品牌型号"))

                        val ppxh = object_ppxh.getString("words").toString()

                        if (!ppxh.isNullOrEmpty()) {
                            getCarViewModel().mCarInfo.brand = ppxh
                        }
                    }

                    if (json.has("车辆类型")) {

                        val object_cllx = JSONObject(json.getString("车辆类型"))

                        val cllx = object_cllx.getString("words").toString()

                        if (!cllx.isNullOrEmpty()) {
                            getCarViewModel().mCarInfo.standardvehicletype = cllx
                        }
                    }

                    if (json.has("车辆识别代号")) {

                        val object_cldh = JSONObject(json.getString("车辆识别代号"))

                        val cldh = object_cldh.getString("words").toString()

                        if (!cldh.isNullOrEmpty()) {
                            getCarViewModel().mCarInfo.vehicleidentitycode = cldh
                        }
                    }

                    if (json.has("发动机号码")) {

                        val object_fdjhm = JSONObject(json.getString("发动机号码"))

                        val fdjhm = object_fdjhm.getString("words").toString()

                        if (!fdjhm.isNullOrEmpty()) {
                            getCarViewModel().mCarInfo.enginenumber = fdjhm
                        }
                    }

                    if (json.has("所有人")) {

                        val object_syr = JSONObject(json.getString("所有人"))

                        val syr = object_syr.getString("words").toString()

                        if (!syr.isNullOrEmpty()) {
                            getCarViewModel().mCarInfo.ownerP = syr
                        }
                    }

                    if (json.has("注册日期")) {

                        val object_zcrq = JSONObject(json.getString("注册日期"))

                        val zcrq = object_zcrq.getString("words").toString()

                        if (!zcrq.isNullOrEmpty()) {
                            // Both license dates pass through DateUtils.formatTime before they are
                            // stored. Other fields are stored as recognised.
                            getCarViewModel().mCarInfo.vehiclelicenseregistertime =
                                DateUtils.formatTime(zcrq)
                        }
                    }

                    if (json.has("发证日期")) {

                        val object_fzrq = JSONObject(json.getString("发证日期"))

                        val fzrq = object_fzrq.getString("words").toString()

                        if (!fzrq.isNullOrEmpty()) {
                            getCarViewModel().mCarInfo.vehiclelicenseissuetime =
                                DateUtils.formatTime(fzrq)
                        }
                    }

                    if (json.has("发证单位")) {

                        val object_fzdw = JSONObject(json.getString("发证单位"))

                        val fzdw = object_fzdw.getString("words").toString()

                        if (!fzdw.isNullOrEmpty()) {
                            getCarViewModel().mCarInfo.vehiclelicenseissueorg = fzdw
                        }
                    }

                    // Only plate, brand, vehicle type, issuing authority and owner are required.
                    // The VIN, engine number and dates may be empty. The check reads mCarInfo, not
                    // this response alone, so fields kept from an earlier scan count towards
                    // passing.
                    if (!getCarViewModel().mCarInfo.licenseplateno.isNullOrEmpty() &&
                        !getCarViewModel().mCarInfo.brand.isNullOrEmpty() &&
                        !getCarViewModel().mCarInfo.standardvehicletype.isNullOrEmpty() &&
                        !getCarViewModel().mCarInfo.vehiclelicenseissueorg.isNullOrEmpty() &&
                        !getCarViewModel().mCarInfo.ownerP.isNullOrEmpty()
                    ) {
                        // The check above has already ensured the plate is non-empty, so the empty
                        // fallback only satisfies the nullable type. Type 4 is the same code
                        // saveImgPath uses for this page.
                        upLoadImg(getCarViewModel().mCarInfo.licenseplateno ?: "", filePath, 4) //行驶证正页
                        doCheckInfo()
                    } else {
                        showToast("识别未通过，请重新识别！")
                    }

                }
            })
    }

    /**
     * 新增车辆
     */
    private fun save(params: Map<String, String>?) {

        LogUtil.d(TAG, "params is $params")
        // Sends the token as "bearer <token>" in the Authorization header.
        val headers = mapOf("Authorization" to "bearer ${getCarViewModel().token}")

        // The loading view is shown before addCar is called.
        getLoadingView().show()

        getCarViewModel().addCar(RequestEntity(headers, params))
    }



    /**
     * Routes an uploaded image URL by selectImgType. Each branch stores the URL in its own
     * mCarInfo field, shows the thumbnail and status icon, hides the example layout and marks the
     * item "已通过". A type with no branch, such as 6 or 13, changes nothing.
     */
    private fun saveImgPath(uploadUrl: String) { //img 回调处理

        when (getCarViewModel().selectImgType) {

            //行驶证正页
            4 -> {
                getCarViewModel().mCarInfo.xszUrl = uploadUrl
                findViewById<RoundImageView>(R.id.img_xsz_zy).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_xsz_zy_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_xsz_zy_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_xsz_zy_tips).text = "已通过"
            }

            //道路运输证
            5 -> {
                getCarViewModel().mCarInfo.transportationcerturl = uploadUrl
                findViewById<RoundImageView>(R.id.img_dlysz).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_dlysz_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_dlysz_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_dlysz_tips).text = "已通过"
            }

            //行驶证正页
            7 -> {
                getCarViewModel().mCarInfo.xszzyurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_xsz_z).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_xsz_z_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_xsz_z_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_xsz_z_tips).text = "已通过"
            }

            //行驶证副页
            8 -> {
                getCarViewModel().mCarInfo.xszfyurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_xsz_f).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_xsz_f_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_xsz_f_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_xsz_f_tips).text = "已通过"
            }

            //挂车车辆登记证原件
            9 -> {
                getCarViewModel().mCarInfo.trailerlicensehomeurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_gcz_zy).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_zy_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_zy_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_zy_tips).text = "已通过"
            }

            //挂车车辆登记证副本-正面
            10 -> {
                getCarViewModel().mCarInfo.trailerlicensesubpositiveurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_gcz_z).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_z_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_z_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_z_tips).text = "已通过"
            }

            //挂车车辆登记证副本-反面
            11 -> {
                getCarViewModel().mCarInfo.trailerlicensesubnegativeurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_gcz_f).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_f_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_f_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_f_tips).text = "已通过"
            }

            //经营许可证
            12 -> {
                getCarViewModel().mCarInfo.transportbusinesslicenceurl = uploadUrl
                findViewById<RoundImageView>(R.id.img_dlysjyxkz).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_dlysjyxkz_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_dlysjyxkz_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_dlysjyxkz_tips).text = "已通过"
            }

            //挂车道路运输证
            14 -> {
                getCarViewModel().mCarInfo.trailerTransportLicenseUrl = uploadUrl
                findViewById<RoundImageView>(R.id.img_gcz_dlysz).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_gcz_dlysz_example).visibility = View.GONE
                findViewById<ImageView>(R.id.img_gcz_dlysz_statu).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gcz_dlysz_tips).text = "已通过"
            }
        }
    }
}
