/*
 * Shows the details of one waybill, whose id arrives as an intent extra set by `startAction`.
 * `onCreate` inflates the layout and then runs `init`, which sets up the title bar and the
 * pull-to-refresh handling. The id is stored on `SourceViewModel`, and `autoRefresh` fires the
 * refresh listener, which calls `refreshDatas` to request the detail with a bearer token. The
 * reply comes back through `sourceDetailLiveData`. The observer then either fills the views
 * through `setDatas` or toasts the error, and in both cases stops the refresh spinner.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.waybill.SourceViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.jetbrains.anko.startActivity

class SourceDetailActivity : BaseActivity() {
    private val TAG = SourceDetailActivity::class.java.simpleName
    /**
     * `lazy` delays the lookup until first use. Because the provider is scoped to this activity,
     * the view model and its stored `waybillId` outlive configuration changes.
     */
    private val sourceViewMode: SourceViewModel by lazy { ViewModelProviders.of(this).get(SourceViewModel::class.java) }
    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
        initEvent()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_source_detail)
        // This must come after `setContentView`, because `initMenu` and `initEvent` look up views
        // in that layout.
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, waybillId: String) {
            // The extra key "waybillId" must match the key read back in `initEvent`.
            activity.startActivity<SourceDetailActivity>("waybillId" to waybillId)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private var materialHeader: MaterialHeader? = null
    private fun initEvent() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            // The refresh layout's header must be a `MaterialHeader`, or this cast throws
            // `ClassCastException`.
            materialHeader = getRefreshHeader() as MaterialHeader
            // 设置着色进度条背景颜色
            materialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            // 设置进度条颜色主题
            materialHeader?.setColorSchemeResources(R.color.login_register_text_clolor)
            // 是否显示贝塞尔的线
            materialHeader?.setShowBezierWave(true)
            // 注册监听器
            setOnRefreshListener {


                refreshDatas()
            }
        }
        // This may be null if the extra was not supplied. `refreshDatas` catches that case and
        // stops the refresh.
        val waybillId = intent.getStringExtra("waybillId")
        sourceViewMode.waybillId = waybillId


        // The activity is the lifecycle owner, so results are delivered only while it is started,
        // and the observer is removed when it is destroyed.
        sourceViewMode.sourceDetailLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val data = result.getOrNull()
            // The views are filled only when the reply has code 0 and non-null data. A reply with
            // a nonzero code but no exception goes to the else branch, finds no message, and shows
            // nothing.
            if (data != null && data.code == 0) {
                data.data?.apply {
                    setDatas(this)
                }
            } else {
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            // The spinner is stopped on every result, whether success or failure, so the pull
            // gesture never stays stuck.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })
        // This shows the header and invokes the refresh listener, which triggers the first load.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun initMenu() {
        titleMenu("货物详情", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }

        })
    }

    private fun refreshDatas() {
        val waybillId: String? = sourceViewMode.waybillId
        // With no id no request is sent, so no result will arrive to end the refresh. The refresh
        // has to be finished here instead.
        if (waybillId.isNullOrEmpty()) {
            showToast("运单信息为空")
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            return
        }
        // The first map is sent as the Authorization header with the value "bearer <token>". The
        // second map carries the waybill id, and the reply arrives through `sourceDetailLiveData`.
        sourceViewMode.sourceDetail(
            RequestEntity(
                mapOf("Authorization" to "bearer ${sourceViewMode.getToken()}"),
                mapOf(Pair("waybillId", waybillId))
            )
        )
    }

    private fun setDatas(waybill: UWaybill) {
        // String templates print null fields as the text "null". For example, a missing `fromarea`
        // gives "Province-City-null".
        findViewById<TextView>(R.id.tv_start_addr).text = "${waybill.fromprovince}-${waybill.fromcity}-${waybill.fromarea}"
        findViewById<TextView>(R.id.tv_start_location).text = "${waybill.fromlocation}"
        findViewById<TextView>(R.id.tv_fhrname).text = waybill.shippername

        findViewById<TextView>(R.id.tv_end_addr).text = "${waybill.toprovince}-${waybill.tocity}-${waybill.toarea}"
        findViewById<TextView>(R.id.tv_end_location).text = waybill.tolocation.toString()
        findViewById<TextView>(R.id.tv_shrname).text = waybill.consigneename

        findViewById<TextView>(R.id.tv_shr_phone).text = waybill.consigneephone
        findViewById<TextView>(R.id.tv_waybillid).text = waybill.waybillid
        findViewById<TextView>(R.id.tv_khm).text = waybill.customername
        findViewById<TextView>(R.id.tv_htbh).text = waybill.contractnum
        findViewById<TextView>(R.id.tv_hwmc).text = waybill.goodsname
        findViewById<TextView>(R.id.tv_hwfl).text = waybill.goodname

        findViewById<TextView>(R.id.tv_dw).text = "${waybill.ucreditid} ${waybill.taskunit}"

        findViewById<TextView>(R.id.tv_hwms).text = waybill.goodsdescribe
        findViewById<TextView>(R.id.tv_bz).text = waybill.remarks

        findViewById<TextView>(R.id.tv_createtime).text = waybill.createtime
        // Only `businesstype` 5 shows the matchmaking section and the masked shipper phone. A null
        // or any other value takes this branch.
        if (waybill.businesstype == null || waybill.businesstype != 5) {
            findViewById<LinearLayout>(R.id.layout_matchmaking).visibility = View.GONE
            findViewById<TextView>(R.id.tv_fhr_phone).text = waybill.shipperphone
            // Only `ordertype` values 3 and 4 set the type label. Any other value leaves whatever
            // text the view already holds.
            when (waybill.ordertype) {
                3 -> {
                    findViewById<TextView>(R.id.tv_waybill_type).text = "抢单"
                }
                4 -> {
                    findViewById<TextView>(R.id.tv_waybill_type).text = "竞价"
                }
            }
            // The driver price is shown only when `isdrivershowprice` is exactly 0. Null or any
            // other value shows the masked placeholder.
            if (null == waybill.isdrivershowprice || waybill.isdrivershowprice != 0) {
                //不显示未设置
                findViewById<TextView>(R.id.tv_sjyf).text = "****元"
            } else {
                //显示
                findViewById<TextView>(R.id.tv_sjyf).text = "${waybill.driverprice} 元"
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_matchmaking).visibility = View.VISIBLE
            // If `shipperphone` is null, the phone view keeps its previous text.
            waybill.shipperphone?.apply {
                // For "13812345678" the middle "1234" becomes "****", giving "138****5678". The
                // first 3 and last 4 digits stay visible. Numbers shorter than 7 characters show
                // only "****".
                findViewById<TextView>(R.id.tv_fhr_phone).text =
                    if (length >= 7) replaceRange(3, length - 4, "****") else "****"
            }
            findViewById<TextView>(R.id.tv_waybill_type).text = "货运在线"
            // Only `carUseType` 1 maps to the first label. Null or any other value maps to the
            // second.
            findViewById<TextView>(R.id.tv_car_use_type).text = if (waybill.carUseType == 1) "整车" else "散装"
            findViewById<TextView>(R.id.tv_car_ask_type).text = "${waybill.carAskType}"
            // `driverPriceType` 1 and 2 map to the two price labels. Any other value, including
            // null, clears the text.
            findViewById<TextView>(R.id.tv_price_type).text = when (waybill.driverPriceType) {
                1 -> {
                    "一口价"
                }
                2 -> {
                    "吨单价"
                }
                else -> {
                    ""
                }
            }
            findViewById<TextView>(R.id.tv_bzfs).text = "${waybill.packagingMethod}"
            findViewById<TextView>(R.id.tv_pay_status).text = if (waybill.ownerPayStatus == 1) "已支付" else "未支付"
            findViewById<TextView>(R.id.tv_earliest_time).text = "${waybill.loadEarliestTime}"
            findViewById<TextView>(R.id.tv_latest_time).text = "${waybill.loadLatestTime}"
            // Type 1 shows the driver price per trip. Otherwise the task price is shown per task
            // unit, so `taskprice` 120 with unit "吨" displays "120/吨".
            findViewById<TextView>(R.id.tv_sjyf).text = if (waybill.driverPriceType == 1) {
                "${waybill.driverprice}/趟"
            } else {
                "${waybill.taskprice}/${waybill.taskunit}"
            }
        }
    }
}
