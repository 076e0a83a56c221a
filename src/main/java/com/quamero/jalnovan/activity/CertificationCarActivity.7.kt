package com.quamero.jalnovan.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.utils.CarInfoUtils
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.view.RoundImageView

/*车辆认证界面*/
@SuppressLint("SetTextI18n")
class CertificationCarActivity : BaseActivity(), View.OnClickListener {

    //使车辆信息等于本地车辆信息
    private fun setLocalCarInfo(carInfo: CarInfo) {
        // The flag is set and the record replaced before any view is filled, so code reached from
        // here, such as setInvitData, already reads the new values.
        carViewModel.serach = true
        carViewModel.mCarInfo = carInfo
        val mCarInfo = carViewModel.mCarInfo

        //车牌号
        if (!mCarInfo.trailerno.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editTrailerNo).setText(mCarInfo.trailerno)
            // A trailer number ending in "超" ticks the checkbox. Other values never untick it, so
            // a tick left from earlier input stays.
            if (mCarInfo.trailerno?.endsWith("超") == true) {
                findViewById<CheckBox>(R.id.checkBox).isChecked = true
            }
        }

        //挂车信息
        if (!mCarInfo.trailer.isNullOrEmpty()) {
            try {
                // If the JSON does not parse, the error is only printed and mTrailerInfo keeps
                // whatever it held before. The rest of the screen still fills.
                carViewModel.mTrailerInfo = Gson().fromJson(mCarInfo.trailer, CarInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //轴数
        if (mCarInfo.axesNum != null) {
            // axesNum is joined as text with a unit suffix, e.g. "2" becomes "2 轴". The colour
            // changes only when a value is present.
            findViewById<TextView>(R.id.tv_axes_num).text = mCarInfo.axesNum + " 轴"
            findViewById<TextView>(R.id.tv_axes_num).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        //车辆类型
        if (!mCarInfo.clfl.isNullOrEmpty()) {
            // When either lookup yields null, the TextView shows empty text. The field is still
            // recoloured.
            val flById = CarInfoUtils.getInstance()?.getFlById(mCarInfo.clfl)
            findViewById<TextView>(R.id.tv_clfl).text = flById
            findViewById<TextView>(R.id.tv_clfl).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        //车辆类型
        if (!mCarInfo.cplx.isNullOrEmpty()) {
            val lxById = CarInfoUtils.getInstance()?.getLxById(mCarInfo.cplx)
            findViewById<TextView>(R.id.tv_cplx).text = lxById
            findViewById<TextView>(R.id.tv_cplx).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }


        //车辆长度
        if (!mCarInfo.carLen.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_cd).text = mCarInfo.carLen
            findViewById<TextView>(R.id.tv_cd).setTextColor(resources.getColor(R.color.login_account_text_clolor))
            val lenString =
                mCarInfo.carLen!!.substring(0, mCarInfo.carLen!!.length - 1)
            carViewModel.selectCarLen = lenString.toDouble()
            // Runs only after selectCarLen is set, so it sees the new length. When carLen is empty
            // it is not called here.
            setInvitData()
        }

        //车牌号
        if (!mCarInfo.licenseplateno.isNullOrEmpty()) {
            // Plate, trailer number, axes, type and length are only written when present. An empty
            // value leaves the previous text in place.
            findViewById<EditText>(R.id.editLicenseNo).setText(mCarInfo.licenseplateno)
        }

        //手机号码
        if (!mCarInfo.mobile.isNullOrEmpty()) {
            // Unlike the plate, these text fields are always overwritten. An empty value clears
            // them, so nothing from a previous record remains.
            findViewById<EditText>(R.id.editTel).setText(mCarInfo.mobile)
        } else {
            findViewById<EditText>(R.id.editTel).setText("")
        }

        //准载人数
        if (!mCarInfo.loadP.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editZz).setText(mCarInfo.loadP)
        } else {
            findViewById<EditText>(R.id.editZz).setText("")
        }

        //道路运输证
        if (!mCarInfo.transportlicenseno.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editDlysz).setText(mCarInfo.transportlicenseno)
        } else {
            findViewById<EditText>(R.id.editDlysz).setText("")
        }

        if (!mCarInfo.transportlicensestarttime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_dlysz_start).text = mCarInfo.transportlicensestarttime
            findViewById<TextView>(R.id.tv_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        } else {
            // Clearing the date leaves the text colour as it was. It is changed only when a date
            // is present.
            findViewById<TextView>(R.id.tv_dlysz_start).text = ""
        }

        if (!mCarInfo.transportlicenseendtime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_dlysz_end).text = mCarInfo.transportlicenseendtime
            findViewById<TextView>(R.id.tv_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        } else {
            findViewById<TextView>(R.id.tv_dlysz_end).text = ""
        }

        // These licence end dates have no else branch. An empty value keeps the old text.
        if (!mCarInfo.vehicleLicenseEndTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_vehicle_license_end_time).text = mCarInfo.vehicleLicenseEndTime
            findViewById<TextView>(R.id.tv_vehicle_license_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerVehicleLicenseEndTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).text = mCarInfo.trailerVehicleLicenseEndTime
            findViewById<TextView>(R.id.tv_trailer_vehicle_license_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }


        //车辆登记号
        if (!mCarInfo.vehicleregistrationcertificateno.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editJdcdjh).setText(mCarInfo.vehicleregistrationcertificateno)
        } else {
            findViewById<EditText>(R.id.editJdcdjh).setText("")
        }

        //经营许可证
        if (!mCarInfo.transportbusinesslicenceno.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editJyxkz).setText(mCarInfo.transportbusinesslicenceno)
        } else {
            findViewById<EditText>(R.id.editJyxkz).setText("")
        }

        //社会信用代码
        if (!mCarInfo.carowneruscc.isNullOrEmpty()) {
            findViewById<EditText>(R.id.editShxydm).setText(mCarInfo.carowneruscc)
        } else {
            findViewById<EditText>(R.id.editShxydm).setText("")
        }

        //行驶证正页
        if (!mCarInfo.xszUrl.isNullOrEmpty()) {
            // Each of these images is loaded with both disk and memory caching off, so every call
            // fetches the preview again. When a URL is set, the photo replaces the example layout.
            // Otherwise the example is shown.
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_xsz_zy))
            findViewById<RoundImageView>(R.id.img_xsz_zy).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_xsz_zy_example).visibility = View.GONE
        } else {
            // The three vehicle licence photos use GONE when absent, so they take no space. The
            // trailer and certificate photos below use INVISIBLE and keep their space.
            findViewById<RoundImageView>(R.id.img_xsz_zy).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_xsz_zy_example).visibility = View.VISIBLE
        }

        //行驶证主页
        if (!mCarInfo.xszzyurl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszzyurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_xsz_z))
            findViewById<RoundImageView>(R.id.img_xsz_z).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_xsz_z_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_xsz_z).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_xsz_z_example).visibility = View.VISIBLE
        }

        //行驶证副页
        if (!mCarInfo.xszfyurl.isNullOrEmpty()) {
            Glide.with(this).load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszfyurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_xsz_f))
            findViewById<RoundImageView>(R.id.img_xsz_f).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_xsz_f_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_xsz_f).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_xsz_f_example).visibility = View.VISIBLE
        }

        //挂车行驶证正面
        if (!mCarInfo.trailerlicensehomeurl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensehomeurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_gcz_zy))
            findViewById<RoundImageView>(R.id.img_gcz_zy).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_zy_example).visibility = View.GONE
        } else {
            // INVISIBLE rather than GONE, so the slot keeps its size while the example layout is
            // shown.
            findViewById<RoundImageView>(R.id.img_gcz_zy).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_zy_example).visibility = View.VISIBLE
        }

        //挂车行驶证副面
        if (!mCarInfo.trailerlicensesubpositiveurl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensesubpositiveurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_gcz_z))
            findViewById<RoundImageView>(R.id.img_gcz_z).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_z_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_gcz_z).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_z_example).visibility = View.VISIBLE
        }

        //挂车行驶证副页
        if (!mCarInfo.trailerlicensesubnegativeurl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensesubnegativeurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_gcz_f))
            findViewById<RoundImageView>(R.id.img_gcz_f).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_f_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_gcz_f).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_f_example).visibility = View.VISIBLE
        }

        //道路运输证
        if (!mCarInfo.transportationcerturl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.transportationcerturl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_dlysz))
            findViewById<RoundImageView>(R.id.img_dlysz).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_dlysz_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_dlysz).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_dlysz_example).visibility = View.VISIBLE
        }

        //道路经营许可证
        if (!mCarInfo.transportbusinesslicenceurl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.transportbusinesslicenceurl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_dlysjyxkz))
            findViewById<RoundImageView>(R.id.img_dlysjyxkz).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_dlysjyxkz_example).visibility = View.GONE
        } else {
            findViewById<RoundImageView>(R.id.img_dlysjyxkz).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_dlysjyxkz_example).visibility = View.VISIBLE
        }

        //挂车道路运输证
        if (!mCarInfo.trailerTransportLicenseUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerTransportLicenseUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .into(findViewById<RoundImageView>(R.id.img_gcz_dlysz))
            findViewById<RoundImageView>(R.id.img_gcz_dlysz).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_dlysz_example).visibility = View.GONE
        } else {

            findViewById<RoundImageView>(R.id.img_gcz_dlysz).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_gcz_dlysz_example).visibility = View.VISIBLE
        }
        if (!mCarInfo.trailerTransportLicenseVehicleTime.isNullOrEmpty()) {
            // This time goes to its own field, separate from the trailer transport licence start
            // and end shown below.
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).text = mCarInfo.trailerTransportLicenseVehicleTime
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end_time).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerTransportLicenseStartTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_tarlier_dlysz_start).text = mCarInfo.trailerTransportLicenseStartTime
            findViewById<TextView>(R.id.tv_tarlier_dlysz_start).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerTransportLicenseEndTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end).text = mCarInfo.trailerTransportLicenseEndTime
            findViewById<TextView>(R.id.tv_tarlier_dlysz_end).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        //车牌号
        if (!mCarInfo.licenseplateno.isNullOrEmpty()) {
            // The plate is written a second time, into editinputcph as well as editLicenseNo. Both
            // are left unchanged when the plate is empty.
            findViewById<EditText>(R.id.editinputcph).setText(mCarInfo.licenseplateno)
        }
    }


}
