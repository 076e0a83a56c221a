/*
 * Shows a read-only detail screen for one vehicle record passed in through the launching Intent.
 * startAction puts a CarInfo into the extras and opens the screen; onCreate inflates the layout
 * and runs init, which sets up the title bar, fills the views, and attaches click handlers, in
 * that order. initData copies the record into the activity-scoped CarViewModel, and the click
 * handlers later read it from there to open full-size previews. The vehicle length decides whether
 * the trailer and extra-image sections start expanded or collapsed behind a "more" row.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.ui.car.CarViewModel
import com.quamero.jalnovan.utils.CarInfoUtils
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.view.TitleMenuLayout

import kotlinx.android.synthetic.main.activity_check_carinfo.*
import org.jetbrains.anko.startActivity

/**
 * 车辆信息
 */
class CheckCarInfoActivity : BaseActivity() {


    /**
     * Created lazily on first access and scoped to this activity through ViewModelProviders, so
     * initData and the click handlers share one instance and the same mCarInfo.
     */
    private val carViewModel: CarViewModel by lazy { ViewModelProviders.of(this).get(CarViewModel::class.java) }

    /**
     * Each field is handled by its own null-or-empty check. A missing value leaves its view
     * exactly as the layout inflated it, and a present value writes text and, for most text views,
     * switches to the filled-in text colour.
     */
    private fun initData() {

        // Precondition: the Intent must carry a CarInfo under "carInfo", as startAction does; if
        // the extra is absent, the non-null cast throws before anything is shown.
        val mCarInfo = intent.getSerializableExtra("carInfo") as CarInfo

        // Must be stored before initEvent runs, because every preview click handler reads the URLs
        // from carViewModel.mCarInfo rather than from this local.
        carViewModel.mCarInfo = mCarInfo

        if (!mCarInfo.clfl.isNullOrEmpty()) {
            // The stored value is an id. CarInfoUtils maps it to display text, and the same is
            // done for the plate type just below. If the singleton instance is null, the safe call
            // yields null and the view is given null text.
            val mClflStr = CarInfoUtils.instance?.getFlById(mCarInfo.clfl)
            tv_clfl.text = mClflStr
            tv_clfl.setTextColor(resources.getColor(R.color.login_account_text_clolor))

        }

        if (!mCarInfo.cplx.isNullOrEmpty()) {

            val cplxStr = CarInfoUtils.instance?.getLxById(mCarInfo.cplx)
            tv_cplx.text = cplxStr
            tv_cplx.setTextColor(resources.getColor(R.color.login_account_text_clolor))

        }

        if (!mCarInfo.carLen.isNullOrEmpty()) {
            tv_cd.text = mCarInfo.carLen
            tv_cd.setTextColor(resources.getColor(R.color.login_account_text_clolor))

            val carLenValue = mCarInfo.carLen!!.substring(0, mCarInfo.carLen!!.length - 1)
            carViewModel.selectCarLen = carLenValue.toDouble()
            // Only runs when a length exists; without one, the section visibility stays at the
            // layout defaults.
            setInvitData()
        }

        if (mCarInfo.axesNum != null) {
            // Appends the unit character after the number, e.g. axesNum 3 shows "3 轴".
            tv_axes_num.text = "${mCarInfo.axesNum} 轴"
            tv_axes_num.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.licenseplateno.isNullOrEmpty()) {
            tv_licenseplateno.text = mCarInfo.licenseplateno.toString()

        }

        if (!mCarInfo.trailerno.isNullOrEmpty()) {
            tv_trailerno.text = mCarInfo.trailerno.toString()

            // The `!!` cannot fail here because the enclosing check already excluded null. When
            // the trailer number ends with "超", the three trailer-license tip labels get the view
            // model's CHAO_* names. Any of these labels whose image URL is present is overwritten
            // further down with the approved text.
            if (mCarInfo.trailerno?.endsWith("超")!!) {
                tv_gcz_zy_tips.text = carViewModel.CHAO_MAIN_DEFAULT_NAME
                tv_gcz_z_tips.text = carViewModel.CHAO_POSITIVE_DEFAULT_NAME
                tv_gcz_f_tips.text = carViewModel.CHAO_NEGATIVE_DEFAULT_NAME
            }

        }

        if (!mCarInfo.vehicleLicenseEndTime.isNullOrEmpty()) {
            tv_vehicle_license_end_time.text = mCarInfo.vehicleLicenseEndTime
            tv_vehicle_license_end_time.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerVehicleLicenseEndTime.isNullOrEmpty()) {
            tv_trailer_vehicle_license_end_time.text = mCarInfo.trailerVehicleLicenseEndTime
            tv_trailer_vehicle_license_end_time.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.mobile.isNullOrEmpty()) {
            editTel.setText(mCarInfo.mobile)
        }

        if (!mCarInfo.loadP.isNullOrEmpty()) {
            editZz.setText(mCarInfo.loadP)
        }

        if (!mCarInfo.transportlicenseno.isNullOrEmpty()) {
            editDlysz.setText(mCarInfo.transportlicenseno)
        }

        if (!mCarInfo.transportlicensestarttime.isNullOrEmpty()) {
            tv_dlysz_start.text = mCarInfo.transportlicensestarttime
            tv_dlysz_start.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.transportlicenseendtime.isNullOrEmpty()) {
            tv_dlysz_end.text = mCarInfo.transportlicenseendtime
            tv_dlysz_end.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.vehicleregistrationcertificateno.isNullOrEmpty()) {
            editJdcdjh.setText(mCarInfo.vehicleregistrationcertificateno)
        }

        if (!mCarInfo.transportbusinesslicenceno.isNullOrEmpty()) {
            editJyxkz.setText(mCarInfo.transportbusinesslicenceno)
        }

        if (!mCarInfo.carowneruscc.isNullOrEmpty()) {
            editShxydm.setText(mCarInfo.carowneruscc)
        }


        if (!mCarInfo.xszUrl.isNullOrEmpty()) {
            // Every document image follows the same pattern: load the preview URL built by
            // PhotoUtils with both disk and memory caching turned off, so each visit fetches the
            // image anew. Then reveal the image and its status badge, and set the tip to the
            // approved text. The image stays hidden when there is no URL.
            Glide.with(this@CheckCarInfoActivity)
                    .load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszUrl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(img_xsz_zy)
            img_xsz_zy.visibility = View.VISIBLE
            img_xsz_zy_statu.visibility = View.VISIBLE
            tv_xsz_zy_tips.text = "已通过"
        }


        if (!mCarInfo.xszzyurl.isNullOrEmpty()) {
            Glide.with(this@CheckCarInfoActivity)
                    .load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszzyurl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(img_xsz_z)
            img_xsz_z.visibility = View.VISIBLE
            img_xsz_z_statu.visibility = View.VISIBLE
            tv_xsz_z_tips.text = "已通过"
        }

        if (!mCarInfo.xszfyurl.isNullOrEmpty()) {
            Glide.with(this@CheckCarInfoActivity)
                    .load(PhotoUtils.getPicPreviewUrl(mCarInfo.xszfyurl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(img_xsz_f)
            img_xsz_f.visibility = View.VISIBLE
            img_xsz_f_statu.visibility = View.VISIBLE
            tv_xsz_f_tips.text = "已通过"

        }

        // Runs after the 超 branch above, so for trailer pages with a URL the approved text
        // replaces the CHAO_* label; pages without a URL keep that label.
        if (!mCarInfo.trailerlicensehomeurl.isNullOrEmpty()) {
            Glide.with(this@CheckCarInfoActivity)
                    .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensehomeurl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(img_gcz_zy)
            img_gcz_zy.visibility = View.VISIBLE
            img_gcz_zy_statu.visibility = View.VISIBLE
            tv_gcz_zy_tips.text = "已通过"

        }
        if (!mCarInfo.trailerlicensesubpositiveurl.isNullOrEmpty()) {
            Glide.with(this@CheckCarInfoActivity)
                    .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensesubpositiveurl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(img_gcz_z)
            img_gcz_z.visibility = View.VISIBLE
            img_gcz_z_statu.visibility = View.VISIBLE
            tv_gcz_z_tips.text = "已通过"

        }
        if (!mCarInfo.trailerlicensesubnegativeurl.isNullOrEmpty()) {
            Glide.with(this@CheckCarInfoActivity)
                    .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerlicensesubnegativeurl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(img_gcz_f)
            img_gcz_f.visibility = View.VISIBLE
            img_gcz_f_statu.visibility = View.VISIBLE
            tv_gcz_f_tips.text = "已通过"

        }
        if (!mCarInfo.transportationcerturl.isNullOrEmpty()) {
            Glide.with(this@CheckCarInfoActivity)
                    .load(PhotoUtils.getPicPreviewUrl(mCarInfo.transportationcerturl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(img_dlysz)
            img_dlysz.visibility = View.VISIBLE
            img_dlysz_statu.visibility = View.VISIBLE
            tv_dlysz_tips.text = "已通过"

        }

        if (!mCarInfo.transportbusinesslicenceurl.isNullOrEmpty()) {
            Glide.with(this@CheckCarInfoActivity)
                    .load(PhotoUtils.getPicPreviewUrl(mCarInfo.transportbusinesslicenceurl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(img_dlysjyxkz)
            img_dlysjyxkz.visibility = View.VISIBLE
            img_dlysjyxkz_statu.visibility = View.VISIBLE
            tv_dlysjyxkz_tips.text = "已通过"

        }

        if (!mCarInfo.trailerTransportLicenseUrl.isNullOrEmpty()) {
            Glide.with(this@CheckCarInfoActivity)
                    .load(PhotoUtils.getPicPreviewUrl(mCarInfo.trailerTransportLicenseUrl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(img_gcz_dlysz)
            img_gcz_dlysz.visibility = View.VISIBLE
            img_gcz_dlysz_statu.visibility = View.VISIBLE
            tv_gcz_dlysz_tips.text = "已通过"

        }

        // Three separate trailer transport-license date fields each fill their own view
        // independently. Any of them may be absent without affecting the others.
        if (!mCarInfo.trailerTransportLicenseVehicleTime.isNullOrEmpty()) {
            tv_tarlier_dlysz_end_time.text = mCarInfo.trailerTransportLicenseVehicleTime
            tv_tarlier_dlysz_end_time.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerTransportLicenseStartTime.isNullOrEmpty()) {
            tv_tarlier_dlysz_start.text = mCarInfo.trailerTransportLicenseStartTime
            tv_tarlier_dlysz_start.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

        if (!mCarInfo.trailerTransportLicenseEndTime.isNullOrEmpty()) {
            tv_tarlier_dlysz_end.text = mCarInfo.trailerTransportLicenseEndTime
            tv_tarlier_dlysz_end.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        }

    }


    /**
     * Wires the expand row and one preview handler per document image. Each handler opens
     * PreviewActivity with the full URL (not the preview URL) and a Chinese title for that page.
     */
    private fun initEvent() {
        // Manual expansion shows the same state setInvitData chooses for lengths of 4.5 or more:
        // both sections visible, the "more" row hidden, and the hide-info row shown.
        layout_more.setOnClickListener {
            layout_trailer.visibility = View.VISIBLE
            layout_other_img.visibility = View.VISIBLE
            layout_more.visibility = View.GONE
            layout_hideinfo.visibility = View.VISIBLE

        }


        // 行驶证主页
        img_xsz_zy.setOnClickListener {

            // The guard keeps the `!!` from throwing when the record has no URL for this page. The
            // value is read from the view model at click time, not captured at setup.
            if (!carViewModel.mCarInfo.xszUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(this@CheckCarInfoActivity, carViewModel.mCarInfo.xszUrl!!, "行驶证")

            }
        }

        //行驶证副页正面
        img_xsz_z.setOnClickListener {
            if (!carViewModel.mCarInfo.xszzyurl.isNullOrEmpty()) {
                PreviewActivity.startAction(this@CheckCarInfoActivity, carViewModel.mCarInfo.xszzyurl!!, "行驶证副页正")
            }
        }

        //行驶证副页反面
        img_xsz_f.setOnClickListener {
            if (!carViewModel.mCarInfo.xszfyurl.isNullOrEmpty()) {
                PreviewActivity.startAction(this@CheckCarInfoActivity, carViewModel.mCarInfo.xszfyurl!!, "行驶证副页反")
            }
        }


        //挂车证主页
        img_gcz_zy.setOnClickListener {

            if (!carViewModel.mCarInfo.trailerlicensehomeurl.isNullOrEmpty()) {
                PreviewActivity.startAction(this@CheckCarInfoActivity, carViewModel.mCarInfo.trailerlicensehomeurl!!, "挂车证")

            }
        }

        //挂车证副页正面
        img_gcz_z.setOnClickListener {
            if (!carViewModel.mCarInfo.trailerlicensesubpositiveurl.isNullOrEmpty()) {
                PreviewActivity.startAction(this@CheckCarInfoActivity, carViewModel.mCarInfo.trailerlicensesubpositiveurl!!, "挂车证副页正")

            }
        }

        //挂车证副页反面
        img_gcz_f.setOnClickListener {
            if (!carViewModel.mCarInfo.trailerlicensesubnegativeurl.isNullOrEmpty()) {
                PreviewActivity.startAction(this@CheckCarInfoActivity, carViewModel.mCarInfo.trailerlicensesubnegativeurl!!, "挂车证副页反")

            }
        }


        //道路运输证
        img_dlysz.setOnClickListener {
            if (!carViewModel.mCarInfo.transportationcerturl.isNullOrEmpty()) {
                PreviewActivity.startAction(this@CheckCarInfoActivity, carViewModel.mCarInfo.transportationcerturl!!, "道路运输证")

            }
        }

        //道路经营许可证
        img_dlysjyxkz.setOnClickListener {
            if (!carViewModel.mCarInfo.transportbusinesslicenceurl.isNullOrEmpty()) {
                PreviewActivity.startAction(this@CheckCarInfoActivity, carViewModel.mCarInfo.transportbusinesslicenceurl!!, "经营许可证")

            }
        }

    }

    /**
     * initData must run before initEvent, since the handlers depend on carViewModel.mCarInfo being
     * set.
     */
    override fun init() {
        initMenu()
        initData()
        initEvent()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be inflated before init, because the synthetic view properties used in
        // initData and initEvent resolve against this content view.
        setContentView(R.layout.activity_check_carinfo)
        init()
    }


    private fun initMenu() {

        // Back finishes the screen with a left-to-right slide, the reverse of the right-to-left
        // slide that startAction applies on entry. The right menu does nothing.
        titleMenu("车辆详情", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    companion object {


        /**
         * The single entry point that supplies the "carInfo" extra initData depends on. The slide
         * animation is applied right after the start call so it governs this transition.
         */
        @JvmStatic
        fun startAction(activity: Activity, carInfo: CarInfo) {
            activity.startActivity<CheckCarInfoActivity>("carInfo" to carInfo)

            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        // Hands BaseActivity the title bar view from the inflated layout; it is only valid after
        // setContentView.
        return this.titleLayout
    }

    /**
     * 设置邀请部分数据显示
     */
    private fun setInvitData(){
        // Lengths below 4.5 collapse the trailer and extra-image sections and show the "more" row,
        // e.g. 4.2 collapses. A length of 4.5 or above, e.g. 9.6, shows everything and hides the
        // "more" row.
        if (carViewModel.selectCarLen < 4.5) {
            layout_trailer.visibility = View.GONE

            layout_other_img.visibility = View.GONE

            layout_more.visibility = View.VISIBLE
            layout_hideinfo.visibility = View.GONE
        } else {
            layout_trailer.visibility = View.VISIBLE
            layout_other_img.visibility = View.VISIBLE
            layout_more.visibility = View.GONE
            layout_hideinfo.visibility = View.VISIBLE
        }
    }

}
