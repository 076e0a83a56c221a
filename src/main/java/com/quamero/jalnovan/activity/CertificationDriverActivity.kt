/*
 * Collects a carrier's certification data: the driver's ID card sides, driving license,
 * qualification certificates, carrier type and, for non-individual carriers, business license,
 * transport permit and contact person. It fills the form from OCR and uploads each photo before
 * submitting. On start, init builds the pickers, fetches the OCR token, wires clicks and LiveData
 * observers, then loads the saved record into driverViewModel.driver and the views. A photo tap
 * goes from onClick through an optional permission dialog into doClick, which sets
 * driverViewModel.selectType and opens the camera or image picker. onActivityResult uses
 * selectType to choose an OCR reader or a direct upload. upLoadImg stores imageType, and the
 * upload observers pass the returned path to savePath, so uploads must not overlap.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.baidu.ocr.sdk.model.WordSimple
import com.baidu.ocr.ui.camera.CameraActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnAddresstListener
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.driver.DriverViewModel
import com.quamero.jalnovan.utils.CarInfoUtils
import com.quamero.jalnovan.utils.DateUtils
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.CustomBottomAddressView
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.PhotoSelectDialog
import com.quamero.jalnovan.view.RoundImageView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import org.json.JSONObject
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * Implements View.OnClickListener so every wired view reports to onClick, and
 * EasyPermissions.PermissionCallbacks so permission outcomes forwarded from
 * onRequestPermissionsResult reach onPermissionsDenied and onPermissionsGranted.
 */
class CertificationDriverActivity : BaseActivity(), View.OnClickListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * Log tag for every LogUtil call in the observers and OCR callbacks.
     */
    private val TAG = CertificationDriverActivity::class.java.simpleName
    /**
     * Compared against requestCode in both permission callbacks; a result carrying any other code
     * produces no toast.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE = 1004;
    /**
     * Request code for the driving license capture; onActivityResult sends its RESULT_OK result to
     * readDriverLicense without reading contentType or selectType.
     */
    private val REQUEST_CODE_DRIVING_LICENSE = 121;
    /**
     * Request code for ImageGridActivity launches from showPhotoSelectView; onActivityResult only
     * handles it when the result code is ImagePicker.RESULT_CODE_ITEMS.
     */
    private val REQUEST_CODE_SELECT = 100
    /**
     * Matched only in the ImagePicker.RESULT_CODE_BACK branch of onActivityResult, which then
     * reads EXTRA_IMAGE_ITEMS instead of EXTRA_RESULT_ITEMS.
     */
    private val REQUEST_CODE_PREVIEW = 101
    /**
     * Shared request code for every ID card capture, for both driver and contact person, front and
     * back; contentType and selectType separate them in onActivityResult.
     */
    private val REQUEST_CODE_CAMERA = 102
    /**
     * Created lazily on first show, once the activity exists. Each request shows it, and each
     * LiveData observer dismisses it whether the result succeeded or failed.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(this)
    }
    /**
     * Activity-scoped view model holding the token, the OCR token flag, the driver record being
     * edited, and the selectType and imageType slots that link a launch to its result.
     */
    private val driverViewModel by lazy {
        ViewModelProviders.of(this).get(DriverViewModel::class.java)
    }
    /**
     * lateinit pickers are assigned in initTimePicker. init calls that before initEvent wires the
     * clicks, so onClick never shows an unassigned picker.
     */
    private lateinit var dlysjjxkzStartTime: TimePickerView
    private lateinit var dlysjjxkzEndTime: TimePickerView
    private lateinit var drivingLicenseVehicleTime: TimePickerView
    private lateinit var cyzgzVehicleEndTime: TimePickerView
    private lateinit var cyzgzStartTime: TimePickerView
    private lateinit var cyzgzEndTime: TimePickerView
    private lateinit var khzqStartTime: TimePickerView
    private lateinit var khzqEndTime: TimePickerView
    /**
     * Built once in initEvent with its address listener attached. showCertificateProvinceView
     * reuses the same instance because the popup is not destroyed on dismiss.
     */
    private lateinit var bottomPopupView: CustomBottomAddressView

    companion object {
        /**
         * JvmStatic lets Java callers invoke startAction on the class without going through
         * Companion.
         */
        @JvmStatic
        fun startAction(activity: Activity) {
            // Starts with no extras; the screen reads all its data from the view model token and
            // the realName request.
            activity.startActivity<CertificationDriverActivity>()
            // Enter animation; the back handler in initMenu plays the opposite pair when the
            // screen closes.
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }

    /**
     * A missing permission from PermisDatas.getCameraPermis shows an explanation dialog whose
     * accept button calls doClick. With every permission granted, doClick runs at once, so both
     * paths end in the same dispatch.
     */
    private fun checkCameraPermis(v: View?) {
        if (!EasyPermissions.hasPermissions(this, *PermisDatas.getCameraPermis())) {
            showPersimmionsView(v)
        } else {
            doClick(v)
        }
    }

    /**
     * Returns the flag that initAccessToken sets on success and shows a toast while it is still
     * false. Every capture whose result goes to an OCR reader checks it first, so nothing is
     * captured before recognition can run.
     */
    private fun checkTokenStatus(): Boolean {
        if (!driverViewModel.hasGotToken) showToast("自动识别token还未成功获取")
        return driverViewModel.hasGotToken
    }

    /**
     * Second-stage dispatch after the permission check. Each camera branch sets selectType before
     * launching, because onActivityResult reads it to pick the reader. For example, tapping
     * img_lxr_sfz_z sets 16, opens the front-card camera, and recLXRIDCard handles the result.
     */
    private fun doClick(v: View?) {
        when (v?.id) {
            R.id.img_sfz_z,
            R.id.layout_sfz_z_example -> {
                if (checkTokenStatus()) {
                    // selectType 1 means any front capture that is not the contact's, so
                    // onActivityResult sends it to recIDCard for the driver's own card.
                    driverViewModel.selectType = 1
                    val intent = Intent(this, CameraActivity::class.java)
                    // CameraActivity writes the photo to the file from FileUtil.getSaveFile, and
                    // onActivityResult asks for the same file again. Every camera capture
                    // therefore reuses one file, and each capture overwrites the previous one.
                    intent.putExtra("outputFilePath", FileUtil.getSaveFile(application).absolutePath)
                    // contentType selects the card-front frame in CameraActivity and is returned
                    // in the result intent; onActivityResult compares it to choose the front or
                    // back reader.
                    intent.putExtra("contentType", CameraActivity.CONTENT_TYPE_ID_CARD_FRONT)
                    startActivityForResult(intent, REQUEST_CODE_CAMERA)
                }
            }
            R.id.img_sfz_f,
            R.id.layout_sfz_f_example -> {
                if (checkTokenStatus()) {
                    driverViewModel.selectType = 2
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", FileUtil.getSaveFile(application).absolutePath)
                    intent.putExtra("contentType", CameraActivity.CONTENT_TYPE_ID_CARD_BACK)
                    startActivityForResult(intent, REQUEST_CODE_CAMERA)
                }
            }
            // The license branch leaves selectType unchanged; its result arrives under
            // REQUEST_CODE_DRIVING_LICENSE, and readDriverLicense always uploads with imageType 3.
            R.id.img_jsz_zy,
            R.id.layout_jsz_zy_example -> {
                if (checkTokenStatus()) {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", FileUtil.getSaveFile(application).absolutePath)
                    // General content type, because the license goes through
                    // recognizeDrivingLicense rather than the ID card recognizer.
                    intent.putExtra("contentType", CameraActivity.CONTENT_TYPE_GENERAL)
                    startActivityForResult(intent, REQUEST_CODE_DRIVING_LICENSE)
                }
            }
            R.id.img_cyzgz,
            R.id.layout_cyzgz_example -> {
                // Selects slot 6; the picker result is uploaded directly with imageType 6, and
                // savePath then fills cyzgzUrl and reveals its thumbnail.
                showPhotoSelectView(6)
            }
            R.id.img_cyzgz_examine,
            R.id.layout_cyzgz_examine_example -> {
                // Slot 13 follows the same direct-upload path and ends in
                // qualificationCertificateCheckUrl.
                showPhotoSelectView(13)
            }
            R.id.img_lxr_sfz_z,
            R.id.layout_lxr_sfz_z_example -> {
                if (checkTokenStatus()) {
                    // Value 16 makes onActivityResult send this front capture to recLXRIDCard
                    // instead of recIDCard, which keeps contact data apart from the driver's
                    // identity fields.
                    driverViewModel.selectType = 16
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", FileUtil.getSaveFile(application).absolutePath)
                    intent.putExtra("contentType", CameraActivity.CONTENT_TYPE_ID_CARD_FRONT)
                    startActivityForResult(intent, REQUEST_CODE_CAMERA)
                }
            }
            R.id.img_lxr_sfz_f,
            R.id.layout_lxr_sfz_f_example -> {
                if (checkTokenStatus()) {
                    // Value 17 routes the back capture to recLXRIDCardBack.
                    driverViewModel.selectType = 17
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", FileUtil.getSaveFile(application).absolutePath)
                    intent.putExtra("contentType", CameraActivity.CONTENT_TYPE_ID_CARD_BACK)
                    startActivityForResult(intent, REQUEST_CODE_CAMERA)
                }
            }
            R.id.img_yyzz,
            R.id.layout_yyzz_example -> {
                // The business license comes from the image picker, not the camera, yet still
                // needs the OCR token, because a slot-15 result goes to readYYZZ before any
                // upload.
                if (checkTokenStatus()) {
                    showPhotoSelectView(15)
                }
            }
            R.id.img_dlysjjxkz,
            R.id.layout_dlysjjxkz_example -> {
                // Slot 12 has no OCR step; the chosen image is uploaded through upLoadCommonImg,
                // and savePath stores transportBusinessPermitUrl.
                showPhotoSelectView(12)
            }
            R.id.tv_certificate_province -> {
                showCertificateProvinceView()
            }
            // Submit button; doSave validates and posts only when every required field is present.
            R.id.tv_next -> {
                doSave()
            }
        }
    }

    /**
     * Validates in a fixed order and stops at the first gap with a toast, so the user fixes one
     * item at a time. Required values always go into the map. Optional ones are added only when
     * non-empty. Carrier types other than 1 also need the company, permit and contact sections.
     * Nothing is posted while personalType is null.
     */
    private fun doSave() {
        val driver = driverViewModel.driver
        // Order of the base checks: ID front photo, ID back photo, license photo, political
        // outlook, license inspection date. Only the photo URLs are checked; the OCR text fields
        // are sent as they are.
        if (driver.sfzZUrl.isNullOrEmpty()) {
            showToast("请上传身份证正面照片！")
            return
        } else if (driver.sfzFUrl.isNullOrEmpty()) {
            showToast("请上传身份证反面照片！")
            return
        } else if (driver.jszUrl.isNullOrEmpty()) {
            showToast("请上传驾驶证照片！")
            return
        } else if (driver.politicalOutlook.isNullOrEmpty()) {
            showToast("请上选择政治面貌！")
            return
        } else if (driver.drivingLicenseEffectiveVehicleTime.isNullOrEmpty()) {
            showToast("请选择驾驶证检验日期")
            return
        }
        // These values come from recIDCard, recIDCardBack and readDriverLicense, or from the
        // server record loaded by the realName observer.
        val drivername = driver.drivername
        val identityno = driver.identityno
        val identityEffectivestartdate = driver.identityEffectivestartdate
        val identityEffectiveenddate = driver.identityEffectiveenddate
        val licenseno = driver.licenseno
        val drivinglicenseEffectivestartdate =
            driver.drivinglicenseEffectivestartdate
        val drivinglicenseEffectiveenddate = driver.drivinglicenseEffectiveenddate
        val licensefirstgetdate = driver.licensefirstgetdate
        val licensetype = driver.licensetype
        val drivinglicenseissueorg = driver.drivinglicenseissueorg
        // cyzgzUrl and the province are optional but always sent, as an empty string when missing,
        // while the optional keys below are left out entirely.
        val cyzgzUrl = driver.cyzgzUrl ?: ""
        val qualificationCertificateProvince =
            driver.qualificationCertificateProvince ?: ""
        val map = mutableMapOf(
            Pair("drivername", drivername),
            Pair("identityno", identityno),
            Pair("identityEffectivestartdate", identityEffectivestartdate.orEmpty()),
            Pair("identityEffectiveenddate", identityEffectiveenddate.orEmpty()),
            Pair("licenseno", licenseno),
            Pair("drivinglicenseEffectivestartdate", drivinglicenseEffectivestartdate.orEmpty()),
            Pair("drivinglicenseEffectiveenddate", drivinglicenseEffectiveenddate.orEmpty()),
            Pair("licensefirstgetdate", licensefirstgetdate.orEmpty()),
            Pair("licensetype", licensetype),
            Pair("drivinglicenseissueorg", drivinglicenseissueorg.orEmpty()),
            Pair("sfzZUrl", driver.sfzZUrl),
            Pair("sfzFUrl", driver.sfzFUrl),
            Pair("jszUrl", driver.jszUrl),
            Pair("cyzgzUrl", cyzgzUrl),
            Pair("qualificationCertificateProvince", qualificationCertificateProvince)
        )
        // Each optional key is written only when the field is non-empty, so the server never
        // receives these keys with blank values.
        if (!driver.registeredResidenceAddress.isNullOrEmpty()) {
            map["registeredResidenceAddress"] = driver.registeredResidenceAddress.toString()
        }
        if (!driver.qualificationCertificateVehicleTime.isNullOrEmpty()) {
            map["qualificationCertificateVehicleTime"] =
                driver.qualificationCertificateVehicleTime.toString()
        }
        if (!driver.qualificationCertificateStartTime.isNullOrEmpty()) {
            map["qualificationCertificateStartTime"] =
                driver.qualificationCertificateStartTime.toString()
        }
        if (!driver.qualificationCertificateEndTime.isNullOrEmpty()) {
            map["qualificationCertificateEndTime"] =
                driver.qualificationCertificateEndTime.toString()
        }
        if (!driver.qualificationCertificateCheckUrl.isNullOrEmpty()) {
            map["qualificationCertificateCheckUrl"] =
                driver.qualificationCertificateCheckUrl.toString()
        }
        if (!driver.qualificationCertificateCheckStartTime.isNullOrEmpty()) {
            map["qualificationCertificateCheckStartTime"] =
                driver.qualificationCertificateCheckStartTime.toString()
        }
        if (!driver.qualificationCertificateCheckEndTime.isNullOrEmpty()) {
            map["qualificationCertificateCheckEndTime"] =
                driver.qualificationCertificateCheckEndTime.toString()
        }
        if (!driver.politicalOutlook.isNullOrEmpty()) {
            map["politicalOutlook"] = driver.politicalOutlook.toString()
        }
        if (!driver.drivingLicenseEffectiveBackUrl.isNullOrEmpty()) {
            map["drivingLicenseEffectiveBackUrl"] = driver.drivingLicenseEffectiveBackUrl.toString()
        }
        if (!driver.drivingLicenseEffectiveVehicleTime.isNullOrEmpty()) {
            map["drivingLicenseEffectiveVehicleTime"] =
                driver.drivingLicenseEffectiveVehicleTime.toString()
        }
        // personalType is null only before setLocalInfo runs, or after showPersonalTypeView stores
        // a null lookup; in that case the toast at the end appears and nothing is saved.
        if (driver.personalType != null) {
            map["personalType"] = driver.personalType.toString()
            // Any value other than 1 requires the company section, which matches setLocalInfo and
            // showPersonalTypeView, where only 1 hides layout_company.
            if (driver.personalType != 1) {
                if (driver.identityFrontUrl.isNullOrEmpty()) {
                    showToast("请上传营业执照")
                    return
                } else {
                    map["identityFrontUrl"] = driver.identityFrontUrl.toString()
                    // Company fields are read from the EditTexts, not from the driver fields set
                    // by readYYZZ, so the user's edits to the OCR text are what gets submitted.
                    val companyName = findViewById<EditText>(R.id.editCompanyName).text.toString()
                    val legalPerson = findViewById<EditText>(R.id.editLegalPerson).text.toString()
                    val creditId = findViewById<EditText>(R.id.editCreditId).text.toString()
                    if (companyName.isEmpty()) {
                        showToast("请填写企业名称")
                        return
                    }
                    if (legalPerson.isEmpty()) {
                        showToast("请填写法人名称")
                        return
                    }
                    if (creditId.isEmpty()) {
                        showToast("请填写社会信用代码")
                        return
                    }
                    map["actualCarrierName"] = companyName
                    map["legalName"] = legalPerson
                    // The credit code is sent under both identityNo and companyIdentityNo;
                    // setLocalInfo fills editCreditId back from companyIdentityNo on the next
                    // load.
                    map["identityNo"] = creditId
                    map["companyIdentityNo"] = creditId

                    if (driver.transportBusinessPermitUrl.isNullOrEmpty()) {
                        showToast("请上传道路运输经营许可证")
                        return
                    } else {
                        map["transportBusinessPermitUrl"] =
                            driver.transportBusinessPermitUrl.toString()
                        // Permit number typed by the user; an empty field stops submission before
                        // the dates are checked.
                        val zxrq = findViewById<EditText>(R.id.editDlysjjxkzh).text.toString()
                        if (zxrq.isEmpty()) {
                            showToast("请填写道路运输经营许可证编号")
                            return
                        }
                        map["transportBusinessPermitNo"] = zxrq

                        // Start date first, then end date; both come from the dlysjjxkz pickers.
                        // The order of the two dates is not compared.
                        if (driver.transportBusinessPermitExpireStart.isNullOrEmpty()) {
                            showToast("请选择道路运输经营许可证有效期(始)")
                            return
                        } else if (driver.transportBusinessPermitExpireEnd.isNullOrEmpty()) {
                            showToast("请选择道路运输经营许可证有效期(终)")
                            return
                        } else {
                            map["transportBusinessPermitExpireStart"] =
                                driver.transportBusinessPermitExpireStart.toString()
                            map["transportBusinessPermitExpireEnd"] =
                                driver.transportBusinessPermitExpireEnd.toString()
                        }
                        // Business scope text is required after the permit dates.
                        val scop = findViewById<EditText>(R.id.editScop).text.toString()
                        if (scop.isEmpty()) {
                            showToast("请填写道路运输经营许可证经营返回")
                            return
                        }
                        map["transportBusinessPermitScope"] = scop

                        // Contact photos are checked front first, then back, and both are added
                        // before the three contact text fields are validated.
                        if (driver.contactIdentityFrontUrl.isNullOrEmpty()) {
                            showToast("请上传联系人身份证正面照片")
                            return
                        } else if (driver.contactIdentityBackUrl.isNullOrEmpty()) {
                            showToast("请上传联系人身份证反面照片")
                            return
                        } else {
                            map["contactIdentityFrontUrl"] =
                                driver.contactIdentityFrontUrl.toString()
                            map["contactIdentityBackUrl"] = driver.contactIdentityBackUrl.toString()

                            val name = findViewById<EditText>(R.id.editLxrName).text.toString()
                            val phone = findViewById<EditText>(R.id.editLxrPhone).text.toString()
                            val address =
                                findViewById<EditText>(R.id.editLxrAddress).text.toString()
                            // Name, phone and address are each only checked for emptiness; no
                            // format is enforced here.
                            if (name.isEmpty()) {
                                showToast("请填写联系人姓名")
                                return
                            }
                            if (phone.isEmpty()) {
                                showToast("请填写联系人电话")
                                return
                            }
                            if (address.isEmpty()) {
                                showToast("请填写联系人地址")
                                return
                            }
                            map["contactName"] = name
                            map["contactPhone"] = phone
                            map["contactAddress"] = address
                        }
                    }
                }
            }
            // Reached directly for carrier type 1, or for other types only after every
            // company-section check passes.
            save(map)
        } else {
            showToast("请选择承运人类型")
        }
    }

    /**
     * Sends the bearer token header with an empty parameter map. The loading view shown here is
     * dismissed by the realNameLiveData observer, whatever the outcome.
     */
    private fun getUserInfo() {
        val token = mapOf("Authorization" to "bearer ${driverViewModel.token}")
        val params = mapOf<String, String>()
        val requestEntity = RequestEntity(token, params)
        loadingView.show()
        driverViewModel.getRealName(requestEntity)
    }

    /**
     * Asynchronous. hasGotToken becomes true only in onResult, and nothing here calls this again,
     * so an error leaves every OCR capture blocked by checkTokenStatus for the rest of the screen.
     */
    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken) {
                val token: String = result.accessToken
                driverViewModel.hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("initAccessToken", error.message.toString())
            }
        }, this)
    }

    /**
     * With no token the screen shows a toast and skips the load, so setLocalInfo never runs:
     * personalType keeps its initial value and no political outlook default is applied.
     */
    private fun initDatas() {
        val token = driverViewModel.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
        } else {
            getUserInfo()
        }
    }

    /**
     * Wires every tappable view to onClick, loads the list arrays, builds the province popup and
     * registers the four result observers. init runs it before initDatas, so the arrays that
     * setLocalInfo reads are loaded before the profile request starts.
     */
    private fun initEvent() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_sfz_z).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_sfz_z_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_sfz_f).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_sfz_f_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_jsz_zy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_jsz_zy_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_cyzgz).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_cyzgz_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_cyzgz_examine).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_cyzgz_examine_example).setOnClickListener(this)

        // Date and list fields also route through onClick, where each id opens its own picker or
        // list popup.
        findViewById<TextView>(R.id.tv_cyzgz_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cyzgz_start).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cyzgz_end).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_khzq_start).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_khzq_end).setOnClickListener(this)
        findViewById<TextView>(R.id.personal_type).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_zzmm).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_certificate_province).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_yyzz).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_yyzz_example).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_dlysjjxkz_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_dlysjjxkz).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_lxr_sfz_z).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_lxr_sfz_z_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_lxr_sfz_f).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_lxr_sfz_f_example).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_jsz_f_example).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.img_jsz_f).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_dlysjjxkz_start).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_dlysjjxkz_end).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_jsz_nsrq).setOnClickListener(this)

        // setLocalInfo reads index 2 of politicalOutlookItems, so that array must hold at least
        // three entries and be loaded before the profile response arrives.
        driverViewModel.politicalOutlookItems = resources.getStringArray(R.array.political_outlook)
        driverViewModel.personalTypeItems = resources.getStringArray(R.array.personal_type)
        bottomPopupView = CustomBottomAddressView(this)
        bottomPopupView.setOnAddressListener(object : OnAddresstListener {
            override fun onSelect(province: ProvinceEntity, city: CityEntity) {
                //选择省市区回调
                val code = province.code.substring(0, 2)
                findViewById<TextView>(R.id.tv_certificate_province).text = code
                findViewById<TextView>(R.id.tv_certificate_province).setTextColor(
                    resources.getColor(
                        R.color.login_account_text_clolor
                    )
                )
                // The two-character code is what doSave sends as qualificationCertificateProvince,
                // and what setLocalInfo shows on reload.
                driverViewModel.driver.qualificationCertificateProvince = code
            }

        })
        // A successful response replaces the whole driver object with the server data, then
        // repaints the form. Any OCR values gathered before the response arrives are discarded. A
        // failure only shows the exception message, if there is one.
        driverViewModel.realNameLiveData.observe(this) { result ->
            LogUtil.d(TAG, result.toString())
            val driverInfoResponse = result.getOrNull()
            if (driverInfoResponse != null) {
                driverViewModel.driver = driverInfoResponse.data
                setLocalInfo()
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // Success needs a non-null response with code 0. A non-zero code without an exception
        // shows no message at all. savePath routes the path by the current
        // driverViewModel.imageType, so it assumes the most recent upLoadImg call belongs to this
        // response.
        driverViewModel.upLoadCommonImgLiveData.observe(this) { result ->
            LogUtil.d(TAG, result.toString())
            val driverInfoResponse = result.getOrNull()
            if (driverInfoResponse != null && driverInfoResponse.code == 0) {
                showToast("照片上传成功")
                val path = driverInfoResponse.data.path
                savePath(path)
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // Same handling as the common-image observer; both feed savePath, so the two upload
        // endpoints differ only in which view model call started them.
        driverViewModel.upLoadRzImgLiveData.observe(this) { result ->
            LogUtil.d(TAG, result.toString())
            val driverInfoResponse = result.getOrNull()
            if (driverInfoResponse != null && driverInfoResponse.code == 0) {
                showToast("照片上传成功")
                val path = driverInfoResponse.data.path
                savePath(path)
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // On success this opens the next step, CertificationCarActivity, and leaves this activity
        // on the back stack.
        driverViewModel.saveDriverAuthLiveData.observe(this) { result ->
            LogUtil.d(TAG, result.toString())
            val driverInfoResponse = result.getOrNull()
            if (driverInfoResponse != null && driverInfoResponse.code == 0) {
                showToast("提交成功！")
                CertificationCarActivity.startAction(this)
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
    }

    private fun initImagePicker() {
        // ImagePicker is a process-wide singleton, so these settings apply to every later picker
        // launch in the app until something changes them.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()//设置图像加载器
        imagePicker.isShowCamera = true//显示拍照按钮
        imagePicker.isCrop = false//是否允许裁剪
        imagePicker.isSaveRectangle = true//是否按矩形区域保存
        // One image per pick, which is why onActivityResult only ever reads images[0].
        imagePicker.selectLimit = 1//选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE//裁剪框的形状
        imagePicker.focusWidth = 800//裁剪框的宽度
        imagePicker.focusHeight = 800//裁剪框的高度
        imagePicker.outPutX = 1000//保存文件的宽度
        imagePicker.outPutY = 1000//保存文件的高度
    }

    /**
     * titleMenu comes from BaseActivity. The back handler closes the screen with the reverse of
     * the entry slide; the right menu does nothing.
     */
    private fun initMenu() {
        titleMenu("承运人信息", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {
            }
        })
    }

    /**
     * Builds eight date pickers. Each one formats the chosen date, stores it in exactly one driver
     * field and shows it in its TextView with the filled-text colour, so the view and the model
     * stay in step.
     */
    private fun initTimePicker() {
        // The hex literals exceed Int range, so Kotlin types them as Long; toInt keeps the low 32
        // bits, which is the ARGB int that setCancelColor and setSubmitColor take.
        val textGray = 0xFF999999.toInt()
        val accent = 0xFF333333.toInt()
        dlysjjxkzStartTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time = DateUtils.getTime(date)
                driverViewModel.driver.transportBusinessPermitExpireStart = time
                val textView: TextView = findViewById(R.id.tv_dlysjjxkz_start)
                textView.text = time
                textView.setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        })
            .setCancelColor(textGray)
            .setSubmitColor(accent)
            .build()
        dlysjjxkzEndTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time = DateUtils.getTime(date)
                driverViewModel.driver.transportBusinessPermitExpireEnd = time
                val textView: TextView = findViewById(R.id.tv_dlysjjxkz_end)
                textView.text = time
                textView.setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        })
            .setCancelColor(textGray)
            .setSubmitColor(accent)
            .build()
        // Writes drivingLicenseEffectiveVehicleTime, the inspection date that doSave requires for
        // every carrier type.
        drivingLicenseVehicleTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time = DateUtils.getTime(date)
                driverViewModel.driver.drivingLicenseEffectiveVehicleTime = time
                val textView: TextView = findViewById(R.id.tv_jsz_nsrq)
                textView.text = time
                textView.setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        })
            .setCancelColor(textGray)
            .setSubmitColor(accent)
            .build()

        // Sets qualificationCertificateVehicleTime, which doSave sends only when non-empty.
        cyzgzVehicleEndTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time = DateUtils.getTime(date)
                driverViewModel.driver.qualificationCertificateVehicleTime = time
                val textView: TextView = findViewById(R.id.tv_cyzgz_end_time)
                textView.text = time
                textView.setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        })
            .setCancelColor(textGray)
            .setSubmitColor(accent)
            .build()

        cyzgzStartTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time = DateUtils.getTime(date)
                driverViewModel.driver.qualificationCertificateStartTime = time
                val textView: TextView = findViewById(R.id.tv_cyzgz_start)
                textView.text = time
                textView.setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        })
            .setCancelColor(textGray)
            .setSubmitColor(accent)
            .build()

        cyzgzEndTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time = DateUtils.getTime(date)
                driverViewModel.driver.qualificationCertificateEndTime = time
                val textView: TextView = findViewById(R.id.tv_cyzgz_end)
                textView.text = time
                textView.setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        })
            .setCancelColor(textGray)
            .setSubmitColor(accent)
            .build()

        // The check-period pickers format with DateUtils.getFormatDate instead of getTime, and
        // setType keeps only the first two columns (year and month in the picker's column order),
        // so the day, hour, minute and second wheels are hidden.
        khzqStartTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time = DateUtils.getFormatDate(date)
                driverViewModel.driver.qualificationCertificateCheckStartTime = time
                val textView: TextView = findViewById(R.id.tv_khzq_start)
                textView.text = time
                textView.setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        })
            .setCancelColor(textGray)
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setSubmitColor(accent)
            .build()

        khzqEndTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time = DateUtils.getFormatDate(date)
                driverViewModel.driver.qualificationCertificateCheckEndTime = time
                val textView: TextView = findViewById(R.id.tv_khzq_end)
                textView.text = time
                textView.setTextColor(resources.getColor(R.color.login_account_text_clolor))
            }
        })
            .setCancelColor(textGray)
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setSubmitColor(accent)
            .build()
    }

    /**
     * Runs driving-license OCR on the captured file and copies each recognised entry's words into
     * the driver record. The scan succeeds only when number, first-issue date, issuing office and
     * class are all non-empty; then the slot is marked passed and the photo uploaded as imageType
     * 3. Earlier values are not cleared, so they can carry over into this check.
     */
    private fun readDriverLicense(filePath: String) {
        val params = OcrRequestParams()
        params.setImageFile(File(filePath))
        OCR.getInstance(this).recognizeDrivingLicense(params,
            object : OnResultListener<OcrResponseResult?> {
                override fun onResult(result: OcrResponseResult?) {
                    if (result != null) {
                        // jsonRes is parsed with org.json; getString throws JSONException when
                        // words_result is absent, and nothing in this callback catches it.
                        val resultNode = JSONObject(result.jsonRes)
                        Log.e("result", "result is $resultNode")
                        val wordsResult = resultNode.getString("words_result")
                        // words_result is re-parsed from its string form; each key holds an object
                        // whose "words" entry is the recognised text.
                        val dataNode = JSONObject(wordsResult)
                        if (dataNode.has("证号")) {
                            val codeNode = dataNode.getString("证号")
                            val code = JSONObject(codeNode).getString("words")
                            if (!code.isNullOrEmpty()) {
                                driverViewModel.driver.licenseno = code
                            }
                        }
                        if (dataNode.has("初次领证日期")) {
                            val codeNode = dataNode.getString("初次领证日期")
                            val code = JSONObject(codeNode).getString("words")
                            if (!code.isNullOrEmpty()) {
                                // Dates pass through DateUtils.formatTime before storage; the raw
                                // recognised text is never kept.
                                driverViewModel.driver.licensefirstgetdate = DateUtils.formatTime(code)
                            }
                        }
                        if (dataNode.has("有效期限")) {
                            val codeNode = dataNode.getString("有效期限")
                            val code = JSONObject(codeNode).getString("words")
                            if (!code.isNullOrEmpty()) {
                                driverViewModel.driver.drivinglicenseEffectivestartdate = DateUtils.formatTime(code)
                            }
                        }
                        if (dataNode.has("至")) {
                            val codeNode = dataNode.getString("至")
                            val code = JSONObject(codeNode).getString("words")
                            if (!code.isNullOrEmpty()) {
                                // A long-term marker in the end date becomes January 1st one
                                // hundred years after the current year, so a scan in year Y stores
                                // "(Y+100)-01-01" instead of a parsed date.
                                if (code.contains("长期")) {
                                    val c = Calendar.getInstance()
                                    val timeY = c[Calendar.YEAR] + 100
                                    driverViewModel.driver.drivinglicenseEffectiveenddate = "$timeY-01-01"
                                    Log.e("有效期", "$timeY-01-01")
                                } else {
                                    driverViewModel.driver.drivinglicenseEffectiveenddate =
                                        DateUtils.formatTime(code)
                                }
                            }
                        }
                        if (dataNode.has("发证单位")) {
                            val codeNode = dataNode.getString("发证单位")
                            val code = JSONObject(codeNode).getString("words")
                            if (!code.isNullOrEmpty()) {
                                driverViewModel.driver.drivinglicenseissueorg = code
                            }
                        }
                        if (dataNode.has("准驾车型")) {
                            val codeNode = dataNode.getString("准驾车型")
                            val code = JSONObject(codeNode).getString("words")
                            if (!code.isNullOrEmpty()) {
                                driverViewModel.driver.licensetype = code
                            }
                        }
                        // The dates are not part of this check, so a scan that misses them still
                        // counts as passed and uploads.
                        if (driverViewModel.driver.licenseno.isNullOrEmpty() ||
                            driverViewModel.driver.licensefirstgetdate.isNullOrEmpty() ||
                            driverViewModel.driver.drivinglicenseissueorg.isNullOrEmpty() ||
                            driverViewModel.driver.licensetype.isNullOrEmpty()
                        ) {
                            showToast("驾驶证识别失败，请重新识别！")
                        } else {
                            val imgJszZy: RoundImageView =
                                findViewById(R.id.img_jsz_zy)
                            imgJszZy.visibility = View.VISIBLE
                            val layoutJszZyExample: RelativeLayout =
                                findViewById(R.id.layout_jsz_zy_example)
                            layoutJszZyExample.visibility = View.GONE
                            val imgJszZyStatu: ImageView =
                                findViewById(R.id.img_jsz_zy_statu)
                            imgJszZyStatu.visibility = View.VISIBLE
                            val tvJszZyTips: TextView =
                                findViewById(R.id.tv_jsz_zy_tips)
                            tvJszZyTips.text = "已通过"
                            // Upload starts only after the slot shows as passed; upLoadImg shows
                            // the loading view and previews the local file.
                            upLoadImg(filePath, 3)
                        }
                    }
                }

                override fun onError(error: OCRError) {
                    // On error only a toast is shown; the slot keeps its previous state and
                    // nothing is uploaded.
                    showToast("识别失败")
                }
            })
    }

    /**
     * Runs business-license OCR and fills the credit code, legal person and company name into both
     * the EditTexts and the driver record. Unlike the other readers it has no success check: any
     * non-null result marks the slot passed and uploads it as imageType 15, even when no field was
     * recognised.
     */
    private fun readYYZZ(filePath: String) {
        // 通用营业执照
        val params = OcrRequestParams()
        params.setImageFile(File(filePath))
        OCR.getInstance(this).recognizeBusinessLicense(params, object : OnResultListener<OcrResponseResult>{
            override fun onResult(result: OcrResponseResult?) {
                if (result != null) {
                    val resultNode = JSONObject(result.jsonRes)
                    val wordsResult = resultNode.getString("words_result")
                    val dataNode = JSONObject(wordsResult)
                    if (dataNode.has("社会信用代码")) {
                        val codeNode = dataNode.getString("社会信用代码")
                        val code = JSONObject(codeNode).getString("words")
                        if (!code.isNullOrEmpty()) {
                            // This writes identityNo, the company code, not identityno, the
                            // driver's personal ID number; the two names differ only by case.
                            driverViewModel.driver.identityNo = code
                            findViewById<EditText>(R.id.editCreditId).setText(code)
                        }
                    }
                    if (dataNode.has("法人")) {
                        val codeNode = dataNode.getString("法人")
                        val code = JSONObject(codeNode).getString("words")
                        if (!code.isNullOrEmpty()) {
                            findViewById<EditText>(R.id.editLegalPerson).setText(code)
                            driverViewModel.driver.legalName = code
                        }
                    }
                    if (dataNode.has("单位名称")) {
                        val codeNode = dataNode.getString("单位名称")
                        val code = JSONObject(codeNode).getString("words")
                        if (!code.isNullOrEmpty()) {
                            findViewById<EditText>(R.id.editCompanyName).setText(code)
                            driverViewModel.driver.actualCarrierName = code
                        }
                    }

                    val imgJszZy: RoundImageView =
                        findViewById(R.id.img_yyzz)
                    imgJszZy.visibility = View.VISIBLE
                    val layoutJszZyExample: RelativeLayout =
                        findViewById(R.id.layout_yyzz_example)
                    layoutJszZyExample.visibility = View.GONE
                    val imgJszZyStatu: ImageView =
                        findViewById(R.id.img_yyzz_statu)
                    imgJszZyStatu.visibility = View.VISIBLE
                    val tvJszZyTips: TextView =
                        findViewById(R.id.tv_yyzz_tips)
                    tvJszZyTips.text = "已通过"
                    upLoadImg(filePath, 15)
                }
            }

            override fun onError(p0: OCRError?) {
                showToast("识别失败")
            }

        })
    }

    /**
     * Recognises the driver's ID front with direction detection on. Name, number and address are
     * copied when present, and only number and name decide success. On success the thumbnail and
     * status appear, and the file is uploaded as imageType 1, which savePath maps to sfzZUrl.
     */
    private fun recIDCard(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.setIdCardSide(idCardSide)
        param.setImageFile(File(filePath))
        // 设置方向检测
        param.setDetectDirection(true)
        param.setImageQuality(80)
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult?> {
            override fun onResult(result: IDCardResult?) {
                if (result != null) {
                    LogUtil.e(TAG, "result=$result")
                    val name: WordSimple? = result.getName()
                    if (name != null) {
                        driverViewModel.driver.drivername = name.toString()
                    }

                    val no: WordSimple? = result.getIdNumber()
                    if (no != null) {
                        driverViewModel.driver.identityno = no.toString()
                    }
                    val address: WordSimple? = result.getAddress()
                    if (address != null) {
                        // The address is optional for success; doSave sends
                        // registeredResidenceAddress only when it is non-empty.
                        driverViewModel.driver.registeredResidenceAddress = address.toString()
                    }
                    LogUtil.e(TAG, "address=$address")

                    // The fields are not reset before a scan, so a value left from the server or
                    // an earlier scan can satisfy this check even when this image gave nothing.
                    if (driverViewModel.driver.identityno.isNullOrEmpty() ||
                        driverViewModel.driver.drivername.isNullOrEmpty()
                    ) {
                        showToast("身份证正面识别失败，请重新识别！")
                    } else {
                        val imgZy: RoundImageView = findViewById(R.id.img_sfz_z)
                        imgZy.visibility = View.VISIBLE
                        val layoutZy: RelativeLayout = findViewById(R.id.layout_sfz_z_example)
                        layoutZy.visibility = View.GONE
                        val imgZyStatu: ImageView =
                            findViewById(R.id.img_sfz_z_statu)
                        imgZyStatu.visibility = View.VISIBLE
                        val tvZyTips: TextView =
                            findViewById(R.id.tv_sfz_z_tips)
                        tvZyTips.text = "已通过"

                        upLoadImg(filePath, 1)
                    }
                }
            }

            override fun onError(error: OCRError?) {
                showToast("识别失败！")
            }
        })
    }

    /**
     * Recognises the driver's ID back for the sign and expiry dates; both must be non-empty for
     * the upload as imageType 2 to happen.
     */
    private fun recIDCardBack(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.setIdCardSide(idCardSide)
        param.setImageFile(File(filePath))
        param.setDetectDirection(true)
        param.setImageQuality(80)

        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult?> {
            override fun onResult(result: IDCardResult?) {
                if (result != null) {
                    val startTime: WordSimple? = result.getSignDate()
                    if (startTime != null) {
                        var startTimeStrStr = startTime.toString()
                        driverViewModel.driver.identityEffectivestartdate =
                            DateUtils.formatTime(startTimeStrStr)
                    }
                    val endTime: WordSimple? = result.getExpiryDate()
                    if (endTime != null) {
                        var endTimeStrStr = endTime.toString()
                        // Same long-term rule as the license: January 1st of the current year plus
                        // one hundred replaces the expiry date.
                        if (endTimeStrStr.contains("长期")) {
                            val c = Calendar.getInstance()
                            val timeY = c[Calendar.YEAR] + 100
                            driverViewModel.driver.identityEffectiveenddate = "$timeY-01-01"
                        } else {
                            driverViewModel.driver.identityEffectiveenddate =
                                DateUtils.formatTime(endTimeStrStr)

                        }

                    }
                    if (driverViewModel.driver.identityEffectivestartdate.isNullOrEmpty()
                        || driverViewModel.driver.identityEffectiveenddate.isNullOrEmpty()
                    ) {
                        showToast("身份证反面识别失败，请重新识别！")
                    } else {
                        val imgZy: RoundImageView = findViewById(R.id.img_sfz_f)
                        imgZy.visibility = View.VISIBLE
                        val layoutZy: RelativeLayout = findViewById(R.id.layout_sfz_f_example)
                        layoutZy.visibility = View.GONE
                        val imgZyStatu: ImageView =
                            findViewById(R.id.img_sfz_f_statu)
                        imgZyStatu.visibility = View.VISIBLE
                        val tvZyTips: TextView =
                            findViewById(R.id.tv_sfz_f_tips)
                        tvZyTips.text = "已通过"
                        upLoadImg(filePath, 2)
                    }
                }
            }

            override fun onError(error: OCRError?) {
                showToast("识别失败！")
            }
        })
    }

    /**
     * Recognises the contact person's ID front. Name and address go into both the contact
     * EditTexts and the driver record, and those two fields decide success before the upload as
     * imageType 16. The contact's ID number is not stored anywhere.
     */
    private fun recLXRIDCard(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.setIdCardSide(idCardSide)
        param.setImageFile(File(filePath))
        // 设置方向检测
        param.setDetectDirection(true)
        param.setImageQuality(80)
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult?> {
            override fun onResult(result: IDCardResult?) {
                if (result != null) {
                    LogUtil.e(TAG, "result=$result")
                    val name: WordSimple? = result.getName()
                    if (name != null) {
                        val editLxrName = findViewById<EditText>(R.id.editLxrName)
                        editLxrName.setText(name.toString())
                        driverViewModel.driver.contactName = name.toString()
                    }

                    result.getIdNumber()
                    val address: WordSimple? = result.getAddress()
                    if (address != null) {
                        val editLxrAddress = findViewById<EditText>(R.id.editLxrAddress)
                        editLxrAddress.setText(address.toString())
                        driverViewModel.driver.contactAddress = address.toString()
                    }
                    LogUtil.e(TAG, "address=$address")

                    // Because the contact fields are also filled from setLocalInfo, a failed scan
                    // can still pass this check with values loaded from the server.
                    if (driverViewModel.driver.contactName.isNullOrEmpty() ||
                        driverViewModel.driver.contactAddress.isNullOrEmpty()
                    ) {
                        showToast("身份证正面识别失败，请重新识别！")
                    } else {
                        val imgZy: RoundImageView =
                            findViewById(R.id.img_lxr_sfz_z)
                        imgZy.visibility = View.VISIBLE
                        val layoutZy: RelativeLayout =
                            findViewById(R.id.layout_lxr_sfz_z_example)
                        layoutZy.visibility = View.GONE
                        val imgZyStatu: ImageView =
                            findViewById(R.id.img_lxr_sfz_z_statu)
                        imgZyStatu.visibility = View.VISIBLE
                        val tvZyTips: TextView =
                            findViewById(R.id.tv_lxr_sfz_z_tips)
                        tvZyTips.text = "已通过"

                        upLoadImg(filePath, 16)
                    }
                }
            }

            override fun onError(error: OCRError?) {
                showToast("识别失败！")
            }
        })
    }

    /**
     * Contact ID back: no field is extracted, and any non-null recognition result marks the slot
     * passed and uploads it as imageType 17.
     */
    private fun recLXRIDCardBack(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.setIdCardSide(idCardSide)
        param.setImageFile(File(filePath))
        param.setDetectDirection(true)
        param.setImageQuality(80)

        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult?> {
            override fun onResult(result: IDCardResult?) {
                if (result != null) {
                    val imgZy: RoundImageView = findViewById(R.id.img_lxr_sfz_f)
                    imgZy.visibility = View.VISIBLE
                    val layoutZy: RelativeLayout = findViewById(R.id.layout_lxr_sfz_f_example)
                    layoutZy.visibility = View.GONE
                    val imgZyStatu: ImageView =
                        findViewById(R.id.img_lxr_sfz_f_statu)
                    imgZyStatu.visibility = View.VISIBLE
                    val tvZyTips: TextView =
                        findViewById(R.id.tv_lxr_sfz_f_tips)
                    tvZyTips.text = "已通过"
                    upLoadImg(filePath, 17)

                }
            }

            override fun onError(error: OCRError?) {
                showToast("识别失败！")
            }
        })
    }

    /**
     * Posts the assembled map with the bearer header. The loading view shown here is dismissed in
     * the saveDriverAuthLiveData observer, and that observer decides whether to move on.
     */
    private fun save(params: MutableMap<String, String>) {
        LogUtil.d(TAG, "params is $params")
        val token = mapOf("Authorization" to "bearer ${driverViewModel.token}")
        val requestEntity = RequestEntity(token, params)
        loadingView.show()
        driverViewModel.saveDriverAuth(requestEntity)

    }

    /**
     * Stores an uploaded server path in the driver field that matches the pending imageType. Types
     * 6, 12, 13 and 18 also reveal their thumbnail and status here, because they have no OCR
     * callback to do it. Types 1, 2, 3, 15, 16 and 17 already updated the UI before upload. Any
     * other value drops the path.
     */
    private fun savePath(path: String) {
        when (driverViewModel.imageType) {
            1 -> {
                driverViewModel.driver.sfzZUrl = path
            }
            2 -> {
                driverViewModel.driver.sfzFUrl = path
            }
            3 -> {
                driverViewModel.driver.jszUrl = path
            }
            6 -> {
                driverViewModel.driver.cyzgzUrl = path
                val imgCyZg: RoundImageView = findViewById(R.id.img_cyzgz)
                imgCyZg.visibility = View.VISIBLE
                val layoutCyZg: RelativeLayout = findViewById(R.id.layout_cyzgz_example)
                layoutCyZg.visibility = View.GONE
                val imgCyZgStatu: ImageView =
                    findViewById(R.id.img_cyzgz_statu)
                imgCyZgStatu.visibility = View.VISIBLE
                val tvCyZgTips: TextView =
                    findViewById(R.id.tv_cyzgz_tips)
                tvCyZgTips.text = "已通过"
            }
            12 -> {
                driverViewModel.driver.transportBusinessPermitUrl = path
                val img: RoundImageView = findViewById(R.id.img_dlysjjxkz)
                img.visibility = View.VISIBLE
                val layout: RelativeLayout = findViewById(R.id.layout_dlysjjxkz_example)
                layout.visibility = View.GONE
                val imgStatu: ImageView =
                    findViewById(R.id.img_dlysjjxkz_statu)
                imgStatu.visibility = View.VISIBLE
                val tvTips: TextView =
                    findViewById(R.id.tv_dlysjjxkz_tips)
                tvTips.text = "已通过"
            }
            13 -> {
                driverViewModel.driver.qualificationCertificateCheckUrl = path
                val img: RoundImageView = findViewById(R.id.img_cyzgz_examine)
                img.visibility = View.VISIBLE
                val layout: RelativeLayout =
                    findViewById(R.id.layout_cyzgz_examine_example)
                layout.visibility = View.GONE
                val imgStatu: ImageView =
                    findViewById(R.id.img_cyzgz_examine_statu)
                imgStatu.visibility = View.VISIBLE
                val tvTips: TextView =
                    findViewById(R.id.tv_cyzgz_examine_tips)
                tvTips.text = "已通过"
            }
            // The business-license upload fills identityFrontUrl, the field doSave checks for
            // non-individual carriers.
            15 -> {
                driverViewModel.driver.identityFrontUrl = path
            }
            16 -> {
                driverViewModel.driver.contactIdentityFrontUrl = path
            }
            17 -> {
                driverViewModel.driver.contactIdentityBackUrl = path
            }
            // Slot 18 starts from img_jsz_f in onClick and has no OCR; this is its only UI update
            // after the upload.
            18 -> {
                driverViewModel.driver.drivingLicenseEffectiveBackUrl = path
                val img: RoundImageView = findViewById(R.id.img_jsz_f)
                img.visibility = View.VISIBLE
                val layout: RelativeLayout = findViewById(R.id.layout_jsz_f_example)
                layout.visibility = View.GONE
                val imgStatu: ImageView = findViewById(R.id.img_jsz_f_statu)
                imgStatu.visibility = View.VISIBLE
                val tvTips: TextView = findViewById(R.id.tv_jsz_f_tips)
                tvTips.text = "已通过"
            }
        }
    }

    /**
     * Repaints the form from a freshly loaded record. Each non-empty photo URL is loaded as a
     * preview with its example placeholder hidden; dates, province and company text are filled in.
     * Political outlook and carrier type get defaults when absent. Status icons are not shown in
     * this path.
     */
    private fun setLocalInfo() {
        val driver = driverViewModel.driver

        if (!driver.sfzZUrl.isNullOrEmpty()) {
            // Disk and memory caches are both bypassed, so a re-uploaded image behind the same
            // preview URL is always fetched fresh.
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(driver.sfzZUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_sfz_z))
            driverViewModel.driver.sfzZUrl = driver.sfzZUrl
            val img: RoundImageView = findViewById(R.id.img_sfz_z)
            img.visibility = View.VISIBLE
            val layout: RelativeLayout = findViewById(R.id.layout_sfz_z_example)
            layout.visibility = View.GONE
        }
        if (!driver.sfzFUrl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(driver.sfzFUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_sfz_f))
            driverViewModel.driver.sfzFUrl = driver.sfzFUrl
            val img: RoundImageView = findViewById(R.id.img_sfz_f)
            img.visibility = View.VISIBLE
            val layout: RelativeLayout = findViewById(R.id.layout_sfz_f_example)
            layout.visibility = View.GONE
        }
        if (!driver.jszUrl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(driver.jszUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_jsz_zy))
            driverViewModel.driver.jszUrl = driver.jszUrl
            val img: RoundImageView = findViewById(R.id.img_jsz_zy)
            img.visibility = View.VISIBLE
            val layout: RelativeLayout = findViewById(R.id.layout_jsz_zy_example)
            layout.visibility = View.GONE
        }
        if (!driver.cyzgzUrl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(driver.cyzgzUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_cyzgz))
            driverViewModel.driver.cyzgzUrl = driver.cyzgzUrl
            val img: RoundImageView = findViewById(R.id.img_cyzgz)
            img.visibility = View.VISIBLE
            val layout: RelativeLayout = findViewById(R.id.layout_cyzgz_example)
            layout.visibility = View.GONE
        }
        if (!driver.qualificationCertificateCheckUrl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(driver.qualificationCertificateCheckUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_cyzgz_examine))
            driverViewModel.driver.qualificationCertificateCheckUrl =
                driver.qualificationCertificateCheckUrl
            val img: RoundImageView = findViewById(R.id.img_cyzgz_examine)
            img.visibility = View.VISIBLE
            val layout: RelativeLayout = findViewById(R.id.layout_cyzgz_examine_example)
            layout.visibility = View.GONE
        }
        if (!driver.qualificationCertificateProvince.isNullOrEmpty()) {
            val tvProvince: TextView = findViewById(R.id.tv_certificate_province)
            tvProvince.text = driver.qualificationCertificateProvince
            tvProvince.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }
        if (!driver.qualificationCertificateVehicleTime.isNullOrEmpty()) {
            val tvRegVehicleTime: TextView = findViewById(R.id.tv_cyzgz_end_time)
            tvRegVehicleTime.text = driver.qualificationCertificateVehicleTime.toString()
            tvRegVehicleTime.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }
        if (!driver.qualificationCertificateStartTime.isNullOrEmpty()) {
            val tvStartTime: TextView = findViewById(R.id.tv_cyzgz_start)
            tvStartTime.text = driver.qualificationCertificateStartTime.toString()
            tvStartTime.setTextColor(resources.getColor(R.color.login_account_text_clolor))

        }
        if (!driver.qualificationCertificateEndTime.isNullOrEmpty()) {
            val tvEndTime: TextView = findViewById(R.id.tv_cyzgz_end)
            tvEndTime.text = driver.qualificationCertificateEndTime.toString()
            tvEndTime.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }
        if (!driver.qualificationCertificateCheckStartTime.isNullOrEmpty()) {
            val tvkhZqStart: TextView = findViewById(R.id.tv_khzq_start)
            tvkhZqStart.text = driver.qualificationCertificateCheckStartTime.toString()
            tvkhZqStart.setTextColor(resources.getColor(R.color.login_account_text_clolor))

        }
        if (!driver.qualificationCertificateCheckEndTime.isNullOrEmpty()) {
            val tvkhZqEnd: TextView = findViewById(R.id.tv_khzq_end)
            tvkhZqEnd.text = driver.qualificationCertificateCheckEndTime.toString()
            tvkhZqEnd.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }
        if (!driver.politicalOutlook.isNullOrEmpty()) {
            val tvZzmm: TextView = findViewById(R.id.tv_zzmm)
            tvZzmm.text = driver.politicalOutlook.toString()
            tvZzmm.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        } else {
            // With no saved value, the third political outlook entry becomes the default in both
            // the model and the view, so doSave's political outlook check passes without a choice.
            driverViewModel.driver.politicalOutlook = driverViewModel.politicalOutlookItems[2]
            val tvZzmm = findViewById<TextView>(R.id.tv_zzmm)
            tvZzmm.text = driverViewModel.politicalOutlookItems[2]
            tvZzmm.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }
        // Normalises the carrier type: any non-null value other than 1 is shown with the business
        // label and rewritten to 2, so a saved 3 becomes 2. A null or 1 becomes 1, with the
        // company section hidden.
        if (driver.personalType != null) {
            if (driver.personalType != 1) {
                val layoutCompany =
                    findViewById<LinearLayout>(R.id.layout_company)
                layoutCompany.visibility = View.VISIBLE
                val tvPersonalType = findViewById<TextView>(R.id.personal_type)
                tvPersonalType.text = "个体工商户"
                driverViewModel.driver.personalType = 2
            } else {
                val tvPersonalType = findViewById<TextView>(R.id.personal_type)
                tvPersonalType.text = "个体驾驶员"
                driverViewModel.driver.personalType = 1
                val layoutCompany =
                    findViewById<LinearLayout>(R.id.layout_company)
                layoutCompany.visibility = View.GONE

            }
        } else {
            val layoutCompany =
                findViewById<LinearLayout>(R.id.layout_company)
            layoutCompany.visibility = View.GONE
            val tvPersonalType = findViewById<TextView>(R.id.personal_type)
            tvPersonalType.text = "个体驾驶员"
            driverViewModel.driver.personalType = 1

        }
        // The filled-text colour is applied after every branch, since each one sets a label.
        val tvPersonalType = findViewById<TextView>(R.id.personal_type)
        tvPersonalType.setTextColor(resources.getColor(R.color.login_account_text_clolor))

        if (!driver.identityFrontUrl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(driver.identityFrontUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_yyzz))
            driverViewModel.driver.identityFrontUrl = driver.identityFrontUrl
            val img: RoundImageView = findViewById(R.id.img_yyzz)
            img.visibility = View.VISIBLE
            val layout: RelativeLayout = findViewById(R.id.layout_yyzz_example)
            layout.visibility = View.GONE
        }
        if (!driver.actualCarrierName.isNullOrEmpty()) {
            val editCompanyName = findViewById<EditText>(R.id.editCompanyName)
            editCompanyName.setText(driver.actualCarrierName.toString())
        }
        if (!driver.legalName.isNullOrEmpty()) {
            val editLegalPerson = findViewById<EditText>(R.id.editLegalPerson)
            editLegalPerson.setText(driver.legalName.toString())
        }
        // The credit code field is filled from companyIdentityNo, while readYYZZ stores into
        // identityNo; doSave sends the field's text under both keys.
        if (!driver.companyIdentityNo.isNullOrEmpty()) {
            val editCreditId = findViewById<EditText>(R.id.editCreditId)
            editCreditId.setText(driver.companyIdentityNo.toString())
        }
        if (!driver.transportBusinessPermitUrl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(driver.transportBusinessPermitUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_dlysjjxkz))
            driverViewModel.driver.transportBusinessPermitUrl = driver.transportBusinessPermitUrl
            val img: RoundImageView = findViewById(R.id.img_dlysjjxkz)
            img.visibility = View.VISIBLE
            val layout: RelativeLayout = findViewById(R.id.layout_dlysjjxkz_example)
            layout.visibility = View.GONE
        }
        // Text-only company fields are restored into the EditTexts, because doSave reads them from
        // the views and not from the driver record.
        if (!driver.transportBusinessPermitNo.isNullOrEmpty()) {
            val editDlysjjxkzh = findViewById<EditText>(R.id.editDlysjjxkzh)
            editDlysjjxkzh.setText(driver.transportBusinessPermitNo.toString())

        }
        if (!driver.transportBusinessPermitExpireStart.isNullOrEmpty()) {
            val tvKzzStart = findViewById<TextView>(R.id.tv_dlysjjxkz_start)
            tvKzzStart.text = driver.transportBusinessPermitExpireStart.toString()
            tvKzzStart.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }
        if (!driver.transportBusinessPermitExpireEnd.isNullOrEmpty()) {
            val tvKzzEnd: TextView = findViewById(R.id.tv_dlysjjxkz_end)
            tvKzzEnd.text = driver.transportBusinessPermitExpireEnd.toString()
            tvKzzEnd.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }
        if (!driver.transportBusinessPermitScope.isNullOrEmpty()) {
            val editScop = findViewById<EditText>(R.id.editScop)
            editScop.setText(driver.transportBusinessPermitScope.toString())
        }
        if (!driver.contactIdentityFrontUrl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(driver.contactIdentityFrontUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_lxr_sfz_z))
            driverViewModel.driver.contactIdentityFrontUrl = driver.contactIdentityFrontUrl
            val img: RoundImageView = findViewById(R.id.img_lxr_sfz_z)
            img.visibility = View.VISIBLE
            val layout: RelativeLayout = findViewById(R.id.layout_lxr_sfz_z_example)
            layout.visibility = View.GONE
        }

        if (!driver.contactIdentityBackUrl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(driver.contactIdentityBackUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_lxr_sfz_f))
            driverViewModel.driver.contactIdentityBackUrl = driver.contactIdentityBackUrl
            val img: RoundImageView = findViewById(R.id.img_lxr_sfz_f)
            img.visibility = View.VISIBLE
            val layout: RelativeLayout = findViewById(R.id.layout_lxr_sfz_f_example)
            layout.visibility = View.GONE
        }
        if (!driver.contactName.isNullOrEmpty()) {
            val editLxrName = findViewById<EditText>(R.id.editLxrName)
            editLxrName.setText(driver.contactName.toString())
        }
        if (!driver.contactPhone.isNullOrEmpty()) {
            val editLxrPhone = findViewById<EditText>(R.id.editLxrPhone)
            editLxrPhone.setText(driver.contactPhone.toString())
        }
        if (!driver.contactAddress.isNullOrEmpty()) {
            val editLxrAddress = findViewById<EditText>(R.id.editLxrAddress)
            editLxrAddress.setText(driver.contactAddress.toString())
        }
        if (!driver.drivingLicenseEffectiveBackUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(driver.drivingLicenseEffectiveBackUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(findViewById<RoundImageView>(R.id.img_jsz_f))
            driverViewModel.driver.drivingLicenseEffectiveBackUrl =
                driver.drivingLicenseEffectiveBackUrl
            val img: RoundImageView = findViewById(R.id.img_jsz_f)
            img.visibility = View.VISIBLE
            val layoutZy: RelativeLayout = findViewById(R.id.layout_jsz_f_example)
            layoutZy.visibility = View.GONE
        }
    }

    /**
     * The popup is kept after dismiss, so the listener attached in initEvent stays valid each time
     * it opens.
     */
    private fun showCertificateProvinceView() {
        XPopup.Builder(this)
            .autoOpenSoftInput(false)
            .isViewMode(true)
            .isDestroyOnDismiss(false)
            .asCustom(bottomPopupView)
            .show()
    }

    /**
     * Explains why camera and storage access is needed. Accept continues into doClick with the
     * original view; cancel does nothing, so the tap is simply dropped.
     */
    private fun showPersimmionsView(view: View?) {
        val str =
            resources.getString(R.string.app_name) + "应用需要申请相机和存储权限，实名认证用于识别你的证件信息"
        DialogView.showView(
            str,
            supportFragmentManager,
            "PersimmionsView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    doClick(view)
                }

                override fun onCancel() {
                }

            })
    }

    /**
     * Maps the chosen label to a type code through CarInfoUtils. The safe call on getInstance
     * means the result can be null; since null differs from 1, the company section is then shown,
     * and doSave later asks the user to pick a type.
     */
    private fun showPersonalTypeView() {
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("承运人类型",
                driverViewModel.personalTypeItems, null, -1, object : OnSelectListener {
                    override fun onSelect(position: Int, text: String) {
                        val personalType = CarInfoUtils.getInstance()?.getPersonalType(text)
                        driverViewModel.driver.personalType = personalType
                        val tvPersonalType = findViewById<TextView>(R.id.personal_type)
                        tvPersonalType.text = text
                        tvPersonalType.setTextColor(resources.getColor(R.color.login_account_text_clolor))
                        // Only code 1 hides layout_company, matching the rule doSave uses to
                        // decide which sections are required.
                        if (personalType != 1) {
                            val layoutCompany =
                                findViewById<LinearLayout>(R.id.layout_company)
                            layoutCompany.visibility = View.VISIBLE
                        } else {
                            val layoutCompany =
                                findViewById<LinearLayout>(R.id.layout_company)
                            layoutCompany.visibility = View.GONE

                        }
                    }

                })
            .show()
    }

    /**
     * Stores selectType before the dialog opens, because the picker result only carries the image
     * and onActivityResult reads the slot from the view model. Option 0 opens the grid in
     * take-picture mode, option 1 opens the plain gallery grid, and both return under
     * REQUEST_CODE_SELECT.
     */
    private fun showPhotoSelectView(selectType: Int) {
        driverViewModel.selectType = selectType
        PhotoSelectDialog.showView(
            supportFragmentManager,
            "PhotoSelectView",
            object : OnPhotoSelectListener {
                override fun onSelect(type: Int) {
                    when (type) {
                        0 -> {
                            val intent1 = Intent(
                                this@CertificationDriverActivity,
                                ImageGridActivity::class.java
                            )
                            intent1.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true)
                            startActivityForResult(intent1, REQUEST_CODE_SELECT)
                        }
                        1 -> {
                            val intent = Intent(
                                this@CertificationDriverActivity,
                                ImageGridActivity::class.java
                            )
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                    }
                }

            })
    }

    /**
     * Political outlook list; the chosen text is stored as-is and sent by doSave.
     */
    private fun showPoliticalOutlookView() {
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("政治面貌",
                driverViewModel.politicalOutlookItems,
                null,
                -1,
                object : OnSelectListener {
                    override fun onSelect(position: Int, text: String) {
                        driverViewModel.driver.politicalOutlook = text
                        val tvZzmm: TextView = findViewById(R.id.tv_zzmm)
                        tvZzmm.text = text
                        tvZzmm.setTextColor(resources.getColor(R.color.login_account_text_clolor))
                    }

                }
            )
            .show()
    }

    /**
     * Records imageType so savePath knows where the returned path goes, and previews the local
     * file at once in that slot's ImageView. It then posts the type and the local file path. Types
     * 12, 15, 16, 17 and 18 go to upLoadCommonImg, the rest to upLoadRzImg; both observers end in
     * savePath.
     */
    private fun upLoadImg(filePath: String, imageType: Int) {
        driverViewModel.imageType = imageType
        var imageView: ImageView? = null
        when (imageType) {
            1 -> {
                imageView = findViewById(R.id.img_sfz_z)
            }
            2 -> {
                imageView = findViewById(R.id.img_sfz_f)
            }
            3 -> {
                imageView = findViewById(R.id.img_jsz_zy)
            }
            6 -> {
                imageView = findViewById(R.id.img_cyzgz)
            }
            18 -> {
                imageView = findViewById(R.id.img_jsz_f)
            }
            13 -> {
                imageView = findViewById(R.id.img_cyzgz_examine)
            }
            15 -> {
                imageView = findViewById(R.id.img_yyzz)
            }
            16 -> {
                imageView = findViewById(R.id.img_lxr_sfz_z)
            }
            17 -> {
                imageView = findViewById(R.id.img_lxr_sfz_f)
            }
            12 -> {
                imageView = findViewById(R.id.img_dlysjjxkz)
            }
        }
        // Types without a branch get no preview but are still uploaded, and savePath later ignores
        // their path.
        if (imageView != null) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(imageView)
        }


        val token = mapOf("Authorization" to "bearer ${driverViewModel.token}")
        // The request carries the local file path as a parameter, together with the numeric slot
        // as a string under imgType.
        val params = mapOf("imgType" to "$imageType", "path" to filePath)
        val requestEntity = RequestEntity(token, params)
        loadingView.show()
        when (imageType) {
            12, 15, 16, 17, 18 -> {
                driverViewModel.upLoadCommonImg(requestEntity)
            }
            else -> {
                driverViewModel.upLoadRzImg(requestEntity)
            }
        }
    }

    /**
     * Supplies the title bar that BaseActivity's titleMenu configures in initMenu.
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * Order matters: pickers exist before clicks can open them, the OCR token request starts early
     * because it is asynchronous, and initEvent loads the arrays and observers before initDatas
     * starts the profile load.
     */
    override fun init() {
        initImagePicker()
        initTimePicker()
        initAccessToken()
        initMenu()
        initEvent()
        initDatas()
    }

    /**
     * Routes each result by request and result code. Camera results read the photo from
     * FileUtil.getSaveFile, not from the intent. ID fronts go to the contact reader only when
     * selectType is 16, and backs only when it is 17. Picker results go to readYYZZ for slot 15
     * and otherwise upload directly with selectType as the imageType.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The content type echoed back by CameraActivity is the only way to tell a front
                // capture from a back one here.
                val contentType = data.getStringExtra("contentType")
                val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
                if (!contentType.isNullOrEmpty()) {
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT == contentType) {
                        // Any other selectType, such as 1 or a value left over from an earlier
                        // picker slot, sends the capture to the driver's own ID reader.
                        if (driverViewModel.selectType != 16) {
                            recIDCard("front", filePath)
                        } else {
                            recLXRIDCard("front", filePath)
                        }
                    } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK == contentType) {
                        if (driverViewModel.selectType != 17) {
                            recIDCardBack("back", filePath)
                        } else {
                            recLXRIDCardBack("back", filePath)
                        }
                    }
                }
            }

        } else if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == Activity.RESULT_OK) {
            // Reads the same shared capture file that doClick passed to CameraActivity.
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            readDriverLicense(filePath)
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //点击 确定 按钮返回的数据
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // Unchecked cast of the picker's serializable result; an empty list is ignored,
                // and only the first item matters because selectLimit is 1.
                val images =
                    data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val imageItem = images[0]
                    // For example, tapping img_jsz_f sets 18, so the chosen file is uploaded as
                    // type 18 through upLoadCommonImg and stored by savePath in
                    // drivingLicenseEffectiveBackUrl.
                    if (driverViewModel.selectType == 15) {
                        readYYZZ(imageItem.path)
                    } else {
                        upLoadImg(imageItem.path, driverViewModel.selectType)
                    }
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // Same routing as the RESULT_CODE_ITEMS branch, but it reads the preview list
                // extra.
                val images =
                    data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images.size > 0) {
                    val imageItem = images[0]
                    if (driverViewModel.selectType == 15) {
                        readYYZZ(imageItem.path)
                    } else {
                        upLoadImg(imageItem.path, driverViewModel.selectType)
                    }
                }
            }
        }
    }

    /**
     * Photo slots in the first group pass through the camera permission check, including the
     * business license and transport permit, which use the picker. The qualification certificate,
     * certificate check and license back slots open the picker directly without that check.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_sfz_z, R.id.layout_sfz_z_example,
            R.id.img_sfz_f, R.id.layout_sfz_f_example,
            R.id.img_jsz_zy, R.id.layout_jsz_zy_example,
            R.id.img_lxr_sfz_z, R.id.layout_lxr_sfz_z_example,
            R.id.img_lxr_sfz_f, R.id.layout_lxr_sfz_f_example,
            R.id.img_dlysjjxkz, R.id.layout_dlysjjxkz_example,
            R.id.img_yyzz, R.id.layout_yyzz_example -> {
                checkCameraPermis(v)
            }
            R.id.img_cyzgz, R.id.layout_cyzgz_example -> {
                showPhotoSelectView(6)
            }
            R.id.img_cyzgz_examine, R.id.layout_cyzgz_examine_example -> {
                showPhotoSelectView(13)
            }
            R.id.img_jsz_f, R.id.layout_jsz_f_example -> {
                showPhotoSelectView(18)
            }
            R.id.tv_cyzgz_end_time -> {
                cyzgzVehicleEndTime.show()
            }
            R.id.tv_cyzgz_start -> {
                cyzgzStartTime.show()
            }
            R.id.tv_cyzgz_end -> {
                cyzgzEndTime.show()
            }
            R.id.tv_khzq_start -> {
                khzqStartTime.show()
            }
            R.id.tv_khzq_end -> {
                khzqEndTime.show()
            }
            R.id.tv_certificate_province -> {
                showCertificateProvinceView()
            }
            R.id.personal_type -> {
                showPersonalTypeView()
            }
            R.id.tv_zzmm -> {
                showPoliticalOutlookView()
            }
            R.id.tv_next -> {
                doSave()
            }
            R.id.tv_dlysjjxkz_start -> {
                dlysjjxkzStartTime.show()
            }
            R.id.tv_dlysjjxkz_end -> {
                dlysjjxkzEndTime.show()
            }
            R.id.tv_jsz_nsrq -> {
                drivingLicenseVehicleTime.show()
            }
        }
    }

    /**
     * The layout must be inflated before init, because every init step looks up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_certification_driver)
        init()
    }

    /**
     * Only shows a toast; no state changes, so the user can tap a photo slot again to retry.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            //用户拒绝了照相权限
            showToast("货运快车获取拍照权限失败")
        }
    }

    /**
     * Only shows a confirmation toast; the pending slot is not opened from here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            //用户允许了照相权限
            showToast(
                resources.getString(R.string.app_name) + "获取拍照权限" +
                        "获取成功"
            )
        }
    }

    /**
     * Forwards the platform result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //将结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }
}
