/*
 * Shows a driver's document photos from the server: ID card front and back, driving licence and
 * road transport permit, plus the front and back of the first car's vehicle licence. newInstance
 * stores the driver object in the arguments under "entity". initView reads it back and binds the
 * six ImageViews, and initData then fills them, so the views must be bound before initData runs.
 * Each photo is fetched only when its path is non-empty; otherwise its view is left untouched.
 * showMsgView offers to clear the stored session values and open the login route.
 */
package com.jalnovan.library.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jalnovan.library.R
import com.jalnovan.library.api.Cons
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CpmttDriverCar
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.utils.SPreference
import kotlin.jvm.JvmStatic
import org.jetbrains.anko.alert

class JalnoVanImgFragment : CBaseFragment() {
    //行驶证正面照片
    private var mImgXSZ_Z: ImageView? = null
    //行驶证反面照片
    private var mImgXSZ_F: ImageView? = null
    //身份证正面照片
    private var mImgCard_Z: ImageView? = null
    //身份证反面照片
    private var mImgCard_F: ImageView? = null
    //驾驶执照照片
    private var mImgJsz: ImageView? = null
    //道路运输经营许可证照片
    private var mImgDLYSJYXKZ_GS: ImageView? = null
    //          用户信息对象
    var mCpmttDriverInfo: CpmttDriverInfo = CpmttDriverInfo()
    /**
     * Car whose vehicle licence photos are shown. initData replaces it with the first entry of the
     * driver's car list; it stays an empty object when that list is null or empty.
     */
    private var mCarInfo: CpmttDriverCar = CpmttDriverCar()

    companion object {
        @JvmStatic
        fun newInstance(cpmttDriverInfo: CpmttDriverInfo): JalnoVanImgFragment {
            val fragment = JalnoVanImgFragment()
            val bundle = Bundle()
            // The key "entity" must match the one initView reads, and the driver object must be
            // Serializable to travel in the Bundle.
            bundle.putSerializable("entity", cpmttDriverInfo)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_jalnovan_img
    }

    override fun initView(view: View) {
        // Reads back the object stored by newInstance. The views are bound only when it is
        // present; otherwise a prompt to log in again is shown instead.
        mCpmttDriverInfo = arguments?.getSerializable("entity") as CpmttDriverInfo
        if (mCpmttDriverInfo == null) {
            showMsgView("用户信息为空！")
            return
        }
        mImgXSZ_Z = view.findViewById(R.id.img_xsz_z)
        mImgXSZ_F = view.findViewById(R.id.img_xsz_f)
        mImgCard_Z = view.findViewById(R.id.img_card_z)
        mImgCard_F = view.findViewById(R.id.img_card_f)
        mImgJsz = view.findViewById(R.id.img_jsz)
        mImgDLYSJYXKZ_GS = view.findViewById(R.id.img_dlysxkz_gs)
    }

    override fun initData() {
        // With no cars the method returns before any load, so the driver's own ID, licence and
        // permit photos are skipped too, not just the car photos.
        if (mCpmttDriverInfo.cpmttDriverCarList == null || mCpmttDriverInfo.cpmttDriverCarList.size == 0) {
            return;
        }
        // Only the first car is used; with three cars, entries 1 and 2 are ignored.
        mCarInfo = mCpmttDriverInfo.cpmttDriverCarList[0]
        if (!mCpmttDriverInfo.identityUpImg.isNullOrEmpty()) {
            // Every load below uses these same options: a placeholder while loading, and both disk
            // and memory caching turned off, so the image is fetched from the server each time a
            // view is filled.
            val requestOptions = RequestOptions
                .placeholderOf(R.mipmap.ic_no_img)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .skipMemoryCache(true)
                .centerCrop()
            Glide.with(this)
                .load(getUrl(mCpmttDriverInfo.identityUpImg))
                .apply(requestOptions)
                .into(mImgCard_Z!!);
        }
        if (!mCpmttDriverInfo.identityDownImg.isNullOrEmpty()) {
            val requestOptions = RequestOptions
                .placeholderOf(R.mipmap.ic_no_img)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .skipMemoryCache(true)
                .centerCrop()
            Glide.with(this)
                .load(getUrl(mCpmttDriverInfo.identityDownImg))
                .apply(requestOptions)
                .into(mImgCard_F!!);
        }
        if (!mCpmttDriverInfo.linceseImg.isNullOrEmpty()) {
            val requestOptions = RequestOptions
                .placeholderOf(R.mipmap.ic_no_img)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .skipMemoryCache(true)
                .centerCrop()
            Glide.with(this)
                .load(getUrl(mCpmttDriverInfo.linceseImg))
                .apply(requestOptions)
                .into(mImgJsz!!);
        }
        // The two vehicle licence paths come from the selected car rather than from the driver,
        // unlike the other four photos.
        if (!mCarInfo.linceseUpImg.isNullOrEmpty()) {
            val requestOptions = RequestOptions
                .placeholderOf(R.mipmap.ic_no_img)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .skipMemoryCache(true)
                .centerCrop()
            Glide.with(this)
                .load(getUrl(mCarInfo.linceseUpImg))
                .apply(requestOptions)
                .into(mImgXSZ_Z!!);
        }
        if (!mCarInfo.linceseDownImg.isNullOrEmpty()) {
            val requestOptions = RequestOptions
                .placeholderOf(R.mipmap.ic_no_img)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .skipMemoryCache(true)
                .centerCrop()
            Glide.with(this)
                .load(getUrl(mCarInfo.linceseDownImg))
                .apply(requestOptions)
                .into(mImgXSZ_F!!);
        }
        if (!mCpmttDriverInfo.roadTransportLinceseImg.isNullOrEmpty()) {
            val requestOptions = RequestOptions
                .placeholderOf(R.mipmap.ic_no_img)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .skipMemoryCache(true)
                .centerCrop()
            Glide.with(this)
                .load(getUrl(mCpmttDriverInfo.roadTransportLinceseImg))
                .apply(requestOptions)
                .into(mImgDLYSJYXKZ_GS!!);
        }
    }


    private fun showMsgView(msg: String) {
        // The dialog is built only while the fragment is attached. The positive button ends the
        // session; the negative one only closes the dialog.
        activity?.alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                // Token, user id and user info are cleared before routing, so no stored session
                // values remain when the login screen opens.
                SPreference.getInstance(activity!!).token = null
                SPreference.getInstance(activity!!).userId = null
                SPreference.getInstance(activity!!).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                // Finishing the host activity removes this screen, so Back from the login screen
                // does not return to it.
                activity!!.finish()
            }
            negativeButton(android.R.string.no) {
            }
        }!!.show()
    }

    /**
     * Appends the relative path to the base URL with no separator. For example, base B and path
     * "img/a.jpg" give "Bimg/a.jpg", and a null path gives "Bnull".
     */
    fun getUrl(path: String?): String {
        return Cons.WEBSERVICE_URL + path
    }
}
