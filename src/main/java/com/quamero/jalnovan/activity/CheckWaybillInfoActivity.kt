/*
 * Shows one waybill's details. onCreate sets the layout and calls init, which sets up the title
 * bar, subscribes to the view model's waybill LiveData, and then checks the token and the
 * "waybillId" extra before it requests the waybill with a bearer header. The observer fills the
 * text fields. For each photo URL that is not null, it loads a preview and opens a full preview on
 * tap. The observer also dismisses the loading view shown before the request. startAction opens
 * the screen with a slide-in animation, and the back button plays the reverse animation.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.waybill.WaybillViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.RoundImageView
import com.quamero.jalnovan.view.TitleMenuLayout

import org.jetbrains.anko.startActivity

/**
 * 查看运单信息
 * */
class CheckWaybillInfoActivity : BaseActivity() {

    private val TAG =  CheckWaybillInfoActivity::class.java.simpleName

    // 进度
    private val loadingView by lazy { LoadingViewUtil.init(this) }

    /**
     * Scoped to this activity, so the token, the waybillId set in initData and the result LiveData
     * all live in one instance for the whole request.
     */
    private val waybillViewMode by lazy {
        ViewModelProviders.of(this).get(WaybillViewModel::class.java)
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * The observer is attached in initEvent before initData sends the request.
     */
    override fun init() {
        initMenu()
        initEvent()
        initData()
    }

    /**
     * 初始化 menu
     * */
    private fun initMenu() {
        // The back animation reverses the one played in startAction. The right menu click does
        // nothing.
        titleMenu("运单信息", false, object : TitleMenuLayout.OnMenuClickListener{
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    private fun initEvent() {
        // 返回查询运单信息
        waybillViewMode.getWaybillByIdLiveData.observe(this, androidx.lifecycle.Observer {
            LogUtil.d(TAG, it.toString())
            it.onSuccess {
                if (it.code == 0) {
                    val responseData = it.data
                    setWaybillInfo(responseData)
                }
            }
            it.onFailure {
                it.message?.showToast()
            }
            // Runs for every result, success or failure, and closes the loading view that
            // getWaybillInfo showed.
            loadingView.dismiss()
        })
    }

    /**
     * 设置运单信息
     * @param [data] 返回数据
     * */
    private fun setWaybillInfo(data: UWaybill) {
        // If any part is null, the string template writes the word null, as in "A-null-C".
        val fromAddress = "${data.fromprovince}-${data.fromcity}-${data.fromarea}"
        findViewById<TextView>(R.id.tv_start_addr).text = fromAddress
        // Optional fields are set only when not null or empty, so the layout's default text stays
        // otherwise.
        if (!data.shippername.isNullOrEmpty()) findViewById<TextView>(R.id.tv_fhrname).text = data.shippername
        if (!data.shipperphone.isNullOrEmpty()) findViewById<TextView>(R.id.tv_fhr_phone).text = data.shipperphone
        val toAddress = "${data.toprovince}-${data.tocity}-${data.toarea}"
        findViewById<TextView>(R.id.tv_end_addr).text = toAddress
        if (!data.consigneename.isNullOrEmpty()) findViewById<TextView>(R.id.tv_shrname).text = data.consigneename
        if (!data.consigneephone.isNullOrEmpty()) findViewById<TextView>(R.id.tv_shr_phone).text = data.consigneephone
        if (!data.goodsname.isNullOrEmpty()) findViewById<TextView>(R.id.tv_hwmc).text = data.goodsname
        if (!data.contractnum.isNullOrEmpty()) findViewById<TextView>(R.id.tv_hth).text = data.contractnum
        if (!data.customername.isNullOrEmpty()) findViewById<TextView>(R.id.tv_khmc).text = data.customername
        if (!data.waybillid.isNullOrEmpty()) findViewById<TextView>(R.id.tv_waybillid).text = data.waybillid

        if (!data.drivername.isNullOrEmpty()) findViewById<TextView>(R.id.tv_driverName).text = data.drivername
        if (!data.drivermobile.isNullOrEmpty()) findViewById<TextView>(R.id.tv_driverphone).text = data.drivermobile
        if (!data.carnumber.isNullOrEmpty()) findViewById<TextView>(R.id.tv_cph).text = data.carnumber
        // Each photo is loaded with disk and memory caching turned off, so every load fetches the
        // image again. A non-null but empty URL still takes this branch.
        if (data.pickupurl != null ) { // 有提货单图片
            findViewById<RoundImageView>(R.id.img_thz).let { imageView ->
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                val path =  PhotoUtils.getPicPreviewUrl(data.pickupurl)
                // The target passed to into() is looked up again by id, and it is the same view as
                // imageView.
                Glide.with(this).load(path)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(findViewById(R.id.img_thz))
                imageView.setOnClickListener {
                    // The preview gets the stored URL, not the converted preview path, plus a
                    // title for the screen.
                    PreviewActivity.startAction(this, data.pickupurl,"提货照")
                }
            }
        }
        if (data.unloadurl != null) { // 有卸货图片
            findViewById<RoundImageView>(R.id.img_xhz).let { imageView ->
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                val path =  PhotoUtils.getPicPreviewUrl(data.unloadurl)
                Glide.with(this)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(findViewById(R.id.img_xhz))
                imageView.setOnClickListener {
                    PreviewActivity.startAction(this,data.unloadurl,"卸货照")
                }
            }
        }

        // The receipt photo follows the same pattern as the pickup and unloading photos above.
        if (data.podurl != null) {
            findViewById<RoundImageView>(R.id.img_hdz).let { imageView ->
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                val path =  PhotoUtils.getPicPreviewUrl(data.podurl)
                Glide.with(this).load(path)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(findViewById(R.id.img_hdz))
                imageView.setOnClickListener {
                    PreviewActivity.startAction(this, data.podurl,"回单照")
                }
            }
        }

    }

    /**
     * 获取运单信息
     * */
    private fun getWaybillInfo() {
        // Both maps are built from the view model state that initData has already checked for null
        // or empty.
        val header = mapOf("Authorization" to "bearer ${waybillViewMode.token}")
        val query = mapOf("waybillid" to "${waybillViewMode.waybillId}")
        // The loading view stays up until the observer receives a result.
        loadingView.show()
        waybillViewMode.getWaybillById(RequestEntity(header,query))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_waybill_info)
        init()
    }

    /**
     * Two guards run before the request. If either fails, the activity toasts and stops, so no
     * request is sent and the loading view never shows.
     */
    private fun initData() {
        // 获取用户token
        if (waybillViewMode.token.isNullOrEmpty()) {
            "用户信息为空，请重新登陆！".showToast()
            return // 终止执行
        }

        // getStringExtra returns null when the activity is started without this extra, and the
        // next check catches that.
        waybillViewMode.waybillId = intent.getStringExtra("waybillId")  // 运单id
        if (waybillViewMode.waybillId.isNullOrEmpty()) {
            "waybillId 为空！".showToast()
            return
        }

        getWaybillInfo()

    }

    companion object{
        @JvmStatic
        fun startAction(activity: Activity, waybillId: String) {
            activity.startActivity<CheckWaybillInfoActivity>("waybillId" to waybillId)
            activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left)
        }
    }
}
