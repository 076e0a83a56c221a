/*
 * Shows a driver's certification record: it fetches the record from the server and fills a
 * read-only form with certificate photos, dates, driver type and company or contact details.
 * initData checks that a token exists, then getUserInfo shows a loading popup and asks
 * DriverViewModel for the record. The realNameLiveData observer set up in initView receives the
 * result, stores the record on driverViewModel.driver and calls setLocalInfo to fill the views.
 * The image click listeners read that same driver object when tapped, so they open a preview only
 * once the record holds a URL. onDestroyView asks the view model to clear its temporary data.
 */
package com.quamero.jalnovan.fragment

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.PreviewActivity
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.driver.DriverViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.RoundImageView
import com.lxj.xpopup.impl.LoadingPopupView

/**
 * Gets its layout through getLayoutId and its two setup hooks, initView and initData, from
 * BaseFragment; this class does not inflate any views itself.
 */
class AuthDriverFragment : BaseFragment() {

    /**
     * Log tag; it is used only to print each result that reaches the realNameLiveData observer.
     */
    private val TAG = AuthDriverFragment::class.java.simpleName

    companion object {
        /**
         * Takes no arguments and puts nothing in a Bundle; all state comes from the view model and
         * the network.
         */
        fun newInstance(): AuthDriverFragment {
            return AuthDriverFragment()
        }
    }

    /**
     * Created on first use from the host activity, so requireActivity() only runs when the popup
     * is first shown, once the fragment is attached.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(requireActivity())
    }

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so the token, the driver record
     * and the LiveData survive a configuration change for as long as the fragment does.
     */
    private val driverViewModel: DriverViewModel by lazy {
        ViewModelProviders.of(this).get(DriverViewModel::class.java)
    }

    /**
     * Builds the request from the stored token, sending an Authorization header of the form
     * "bearer <token>" and an empty parameter map; the answer comes back asynchronously through
     * realNameLiveData, not as a return value.
     */
    private fun getUserInfo() {
        val header = mapOf(
            "Authorization" to "bearer ${driverViewModel.token}"
        )
        // Shown before the request starts; the realNameLiveData observer dismisses it on both
        // success and failure, so each result hides it.
        loadingView.show()
        driverViewModel.getRealName(
            RequestEntity(header, emptyMap())
        )
    }

    /**
     * Copies the current driver record into the views, one block per field. Each block runs only
     * when its value is non-null and non-empty. Otherwise that view keeps whatever the layout or
     * an earlier call left in it, so calling this again with a sparser record does not clear old
     * values.
     */
    private fun setLocalInfo() {
        val bean = driverViewModel.driver

        // Image block pattern: the path goes through PhotoUtils.getPicPreviewUrl, and Glide skips
        // both its disk and memory caches, so each call downloads the picture again. Because of
        // this, a replaced file on the server shows up even if the URL is unchanged.
        if (!bean.sfzZUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.sfzZUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_sfz_z))
            driverViewModel.driver.sfzZUrl = bean.sfzZUrl
            // The thumbnail, its status icon and the status text are shown only when a URL exists,
            // so for a missing certificate they stay in the layout's default state.
            requireView().findViewById<ImageView>(R.id.img_sfz_z).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_sfz_z_statu).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_sfz_z_tips).text = "已通过"
        }

        if (!bean.sfzFUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.sfzFUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_sfz_f))
            driverViewModel.driver.sfzFUrl = bean.sfzFUrl
            requireView().findViewById<ImageView>(R.id.img_sfz_f).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_sfz_f_statu).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_sfz_f_tips).text = "已通过"
        }

        // The driver's licence photo follows the same pattern, using the jsz views.
        if (!bean.jszUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.jszUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_jsz_zy))
            driverViewModel.driver.jszUrl = bean.jszUrl
            requireView().findViewById<ImageView>(R.id.img_jsz_zy).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_jsz_zy_statu).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_jsz_zy_tips).text = "已通过"
        }

        // The qualification certificate photo follows the same pattern, using the cyzgz views.
        if (!bean.cyzgzUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.cyzgzUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_cyzgz))
            driverViewModel.driver.cyzgzUrl = bean.cyzgzUrl
            requireView().findViewById<ImageView>(R.id.img_cyzgz).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_cyzgz_statu).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_cyzgz_tips).text = "已通过"
        }

        // The assessment proof image (the cyzgz_examine views) follows the same pattern as the
        // other certificate photos above it.
        if (!bean.qualificationCertificateCheckUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.qualificationCertificateCheckUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_cyzgz_examine))
            driverViewModel.driver.qualificationCertificateCheckUrl = bean.qualificationCertificateCheckUrl
            requireView().findViewById<ImageView>(R.id.img_cyzgz_examine).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_cyzgz_examine_statu).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_cyzgz_examine_tips).text = "已通过"
        }

        // Text field pattern: the value replaces the placeholder text, and the colour changes to
        // login_account_text_clolor so that filled fields look different from unfilled
        // placeholders.
        if (!bean.qualificationCertificateProvince.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_certificate_province).text =
                bean.qualificationCertificateProvince.toString()
            requireView().findViewById<TextView>(R.id.tv_certificate_province).setTextColor(
                resources.getColor(R.color.login_account_text_clolor)
            )
        }

        if (!bean.qualificationCertificateVehicleTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_cyzgz_end_time).text =
                bean.qualificationCertificateVehicleTime.toString()
            requireView().findViewById<TextView>(R.id.tv_cyzgz_end_time).setTextColor(
                resources.getColor(R.color.login_account_text_clolor)
            )
        }

        if (!bean.qualificationCertificateStartTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_cyzgz_start).text =
                bean.qualificationCertificateStartTime.toString()
            requireView().findViewById<TextView>(R.id.tv_cyzgz_start).setTextColor(
                resources.getColor(R.color.login_account_text_clolor)
            )
        }

        if (!bean.qualificationCertificateEndTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_cyzgz_end).text =
                bean.qualificationCertificateEndTime.toString()
            requireView().findViewById<TextView>(R.id.tv_cyzgz_end).setTextColor(
                resources.getColor(R.color.login_account_text_clolor)
            )
        }

        if (!bean.politicalOutlook.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_zzmm).text =
                bean.politicalOutlook.toString()
            requireView().findViewById<TextView>(R.id.tv_zzmm).setTextColor(
                resources.getColor(R.color.login_account_text_clolor)
            )
        }

        if (!bean.qualificationCertificateCheckStartTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_khzq_start).text =
                bean.qualificationCertificateCheckStartTime.toString()
            requireView().findViewById<TextView>(R.id.tv_khzq_start).setTextColor(
                resources.getColor(R.color.login_account_text_clolor)
            )
        }

        if (!bean.qualificationCertificateCheckEndTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_khzq_end).text =
                bean.qualificationCertificateCheckEndTime.toString()
            requireView().findViewById<TextView>(R.id.tv_khzq_end).setTextColor(
                resources.getColor(R.color.login_account_text_clolor)
            )
        }

        if (!bean.drivingLicenseEffectiveVehicleTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_jsz_nsrq).text =
                bean.drivingLicenseEffectiveVehicleTime.toString()
            requireView().findViewById<TextView>(R.id.tv_jsz_nsrq).setTextColor(
                resources.getColor(R.color.login_account_text_clolor)
            )
        }

        // Driver type: a null personalType and a value of 1 both hide the company section and show
        // the individual-driver label; any other non-null value shows the company section and the
        // business label.
        if (bean.personalType != null) {
            if (bean.personalType == 1) {
                requireView().findViewById<TextView>(R.id.personal_type).text = "个人驾驶员"
                requireView().findViewById<LinearLayout>(R.id.layout_company).visibility = View.GONE
            }
            else {
                requireView().findViewById<LinearLayout>(R.id.layout_company).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.personal_type).text = "个体工商户"
            }
        }
        else {
            requireView().findViewById<LinearLayout>(R.id.layout_company).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.personal_type).text = "个人驾驶员"
        }

        // Company and contact images below only load the picture. Unlike the certificate images
        // above, they change no visibility and set no status text.
        if (!bean.identityFrontUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.identityFrontUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_yyzz))
        }

        // Editable fields are filled with setText. A later call with an empty value leaves earlier
        // text in place, including anything the user typed.
        if (!bean.actualCarrierName.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.editCompanyName).setText(
                bean.actualCarrierName.toString()
            )
        }

        if (!bean.legalName.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.editLegalPerson).setText(
                bean.legalName.toString()
            )
        }

        if (!bean.identityNo.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.editCreditId).setText(
                bean.identityNo.toString()
            )
        }

        if (!bean.transportBusinessPermitUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.transportBusinessPermitUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_dlysjjxkz))
        }

        if (!bean.transportBusinessPermitNo.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.editDlysjjxkzh).setText(
                bean.transportBusinessPermitNo.toString()
            )
        }

        // Permit start and end dates set only the text, without the colour change the certificate
        // date fields receive.
        if (!bean.transportBusinessPermitExpireStart.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_dlysjjxkz_start).text =
                bean.transportBusinessPermitExpireStart.toString()
        }

        if (!bean.transportBusinessPermitExpireEnd.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_dlysjjxkz_end).text =
                bean.transportBusinessPermitExpireEnd.toString()
        }

        if (!bean.transportBusinessPermitScope.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.editScop).setText(
                bean.transportBusinessPermitScope.toString()
            )
        }

        if (!bean.contactIdentityFrontUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.contactIdentityFrontUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_lxr_sfz_z))
        }

        if (!bean.contactIdentityBackUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.contactIdentityBackUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_lxr_sfz_f))
        }

        if (!bean.contactName.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.editLxrName).setText(
                bean.contactName.toString()
            )
        }

        if (!bean.contactPhone.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.editLxrPhone).setText(
                bean.contactPhone.toString()
            )
        }

        if (!bean.contactAddress.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.editLxrAddress).setText(
                bean.contactAddress.toString()
            )
        }

        // The back page of the driving licence loads into img_jsz_f, whose click listener opens
        // the same URL in the previewer.
        if (!bean.drivingLicenseEffectiveBackUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .load(PhotoUtils.getPicPreviewUrl(bean.drivingLicenseEffectiveBackUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundImageView>(R.id.img_jsz_f))
        }

        if (!bean.drivingLicenseEffectiveVehicleTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_jsz_nsrq).text =
                bean.drivingLicenseEffectiveVehicleTime.toString()
        }

    }

    /**
     * The only entry point for loading data. Without a token, a toast appears and no request is
     * sent, so the loading popup is never shown and the form keeps its placeholders.
     */
    override fun initData() {
        val token = driverViewModel.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        // Runs only after the token check has passed, so the Authorization header built in
        // getUserInfo always carries a non-empty token.
        getUserInfo()
    }

    /**
     * Registers the preview click listeners and the result observer. The observer is tied to
     * viewLifecycleOwner, so it is removed when the view is destroyed and does not touch a dead
     * view.
     */
    override fun initView(view: View) {
        // Each listener reads driverViewModel.driver at tap time rather than capturing a value
        // now, so a tap before the record arrives, or on an empty URL, does nothing. The preview
        // receives the raw stored path plus a title string, not the preview URL built by
        // getPicPreviewUrl.
        requireView().findViewById<RoundImageView>(R.id.img_sfz_z).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.sfzZUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.sfzZUrl, "人像面")
            }
        }

        requireView().findViewById<RoundImageView>(R.id.img_sfz_f).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.sfzFUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.sfzFUrl, "国徽面")
            }
        }

        requireView().findViewById<RoundImageView>(R.id.img_jsz_zy).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.jszUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.jszUrl, "驾驶证")
            }
        }

        requireView().findViewById<RoundImageView>(R.id.img_cyzgz).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.cyzgzUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.cyzgzUrl, "从业资格证")
            }
        }

        requireView().findViewById<RoundImageView>(R.id.img_cyzgz_examine).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.qualificationCertificateCheckUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.qualificationCertificateCheckUrl, "考核凭证")
            }
        }

        requireView().findViewById<RoundImageView>(R.id.img_jsz_f).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.drivingLicenseEffectiveBackUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.drivingLicenseEffectiveBackUrl, "驾驶证副页")
            }
        }

        requireView().findViewById<RoundImageView>(R.id.img_lxr_sfz_f).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.contactIdentityBackUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.contactIdentityBackUrl, "联系人身份证反面")
            }
        }

        requireView().findViewById<RoundImageView>(R.id.img_lxr_sfz_z).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.contactIdentityFrontUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.contactIdentityFrontUrl, "联系人身份证正面")
            }
        }

        requireView().findViewById<RoundImageView>(R.id.img_dlysjjxkz).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.transportBusinessPermitUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.transportBusinessPermitUrl, "道路运输经营许可证")
            }
        }

        // img_yyzz is loaded from identityFrontUrl in setLocalInfo, and this listener previews
        // that same field.
        requireView().findViewById<RoundImageView>(R.id.img_yyzz).setOnClickListener {
            val bean = driverViewModel.driver
            if (!bean.identityFrontUrl.isNullOrEmpty()) {
                PreviewActivity.startAction(requireActivity(), bean.identityFrontUrl, "营业执照")
            }
        }

        // Receives a Kotlin Result. On success, its data replaces the whole driver object before
        // setLocalInfo runs, so the views and the click listeners read the same record.
        driverViewModel.realNameLiveData.observe(viewLifecycleOwner, Observer { result ->
            LogUtil.d(
                TAG,
                result.toString()
            )
            // getOrNull is non-null only for a success, so the else branch covers every failure.
            val resp = result.getOrNull()
            if (resp != null) {
                val bean = resp.data
                // Must happen before setLocalInfo, which reads driverViewModel.driver rather than
                // taking the record as a parameter.
                driverViewModel.driver = bean
                setLocalInfo()
            } else {
                // A failure whose exception has no message shows no toast at all; the loading
                // popup is still dismissed below.
                val error = result.exceptionOrNull()?.message
                if (error != null) {
                    showToast(error)
                }
            }
            // Placed after both branches, so the popup closes whether the request succeeds or
            // fails.
            loadingView.dismiss()
        })
    }

    /**
     * Runs when the view goes away but the fragment may still exist. The view model persists
     * across this, so the temporary data is cleared explicitly here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        driverViewModel.clearTempData()
    }

    /**
     * Layout that holds every view id looked up with requireView().findViewById in this class; a
     * missing id there would make findViewById return null and crash.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_driver_auth
    }
}
