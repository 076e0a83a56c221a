/*
 * Shows one waybill's details and lets the driver accept extra fees, correct the weighed quantity
 * and open the contract preview. The view model's mWaybill is the shared state: it is set from the
 * launch intent, replaced by each successful load, and read by every method that builds a request.
 * Each request is a RequestEntity with a bearer Authorization header taken from the view model's
 * token and query parameters keyed by waybill or fee id. Results come back on the LiveData
 * observers registered in initEvent, which fill views, show toasts and dismiss the loading view.
 * Pull-to-refresh runs refreshDatas, which requests the waybill info and the extra fees together.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.WaybillOtherListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.WaybillOther
import com.quamero.jalnovan.ui.waybill.WaybillDetailVIewMode
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.layout_goods_details.*
import org.jetbrains.anko.internals.AnkoInternals

class GoodsDetailsActivity : BaseActivity() {

    private val TAG = GoodsDetailsActivity::class.java.simpleName
    /**
     * Shown by the fee-accept, contract and quantity-edit requests and dismissed in their
     * observers; the fee-list observer also dismisses it even though getWaybillOther never shows
     * it.
     */
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    /**
     * Scoped to this activity, so mWaybill and the token survive for as long as the activity's
     * view model store does.
     */
    private val detailViewModel by lazy { ViewModelProviders.of(this).get(WaybillDetailVIewMode::class.java) }
    /**
     * Assigned only in setWaybillOtherData when the fee list is non-empty, and not read anywhere
     * before that.
     */
    private lateinit var adapter: WaybillOtherListAdapter
    private var materialHeader: MaterialHeader?=null

    override fun getTitleMenu(): TitleMenuLayout? {
        return null
    }

    /**
     * initViews reads the intent and calls autoRefresh, and initEvent then registers the observers
     * that receive the refresh results.
     */
    override fun init() {
        initViews()
        initMenu()
        initEvent()
    }

    private fun initMenu() {
        layout_back.setOnClickListener {
            finish()
            // Plays the reverse of the slide animation that startAction uses on entry.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }

        tv_checkagre.setOnClickListener {
            getContractPreview()
        }
    }

    private fun initViews() {
        // The cast assumes the layout's refresh header is a MaterialHeader; any other header type
        // throws a ClassCastException here.
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader?.run {
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.login_register_text_clolor)
            setShowBezierWave(true)
        }

        refreshLayout.setOnRefreshListener {
            refreshDatas()
        }

        tv_dw_modify.setOnClickListener {
            showModifyUnitView()
        }

        // The extra must be present, so the activity has to be started through startAction. A
        // missing extra makes this non-null cast throw.
        val mWaybill = intent.getSerializableExtra("waybill") as UWaybill
        detailViewModel.mWaybill=mWaybill
        // Triggers the refresh listener, so the first data load runs through refreshDatas.
        refreshLayout.autoRefresh()
    }

    private fun initEvent() {
        detailViewModel.run {
            // 同意其他费用返回
            driverAgreeLiveData.observe(this@GoodsDetailsActivity, Observer {
                LogUtil.d(TAG, it.toString())
                val response = it.getOrNull()
                // A failed Result gives a null response and lands in else with its exception
                // message. A response whose code is not 0 also lands in else, but exceptionOrNull
                // is null there, so no toast appears.
                if (response?.code == 0) {
                    showToast("处理成功")
                } else {
                    val error = it.exceptionOrNull()?.message
                    error?.let { message -> showToast(message) }
                }

                loadingView.dismiss()
                // Reloads both the waybill and the fee list whether the accept succeeded or
                // failed.
                refreshLayout.autoRefresh()
            })

            // 其他费用
            waybillOtherPriceLiveData.observe(this@GoodsDetailsActivity, Observer {
                LogUtil.d(TAG, it.toString())
                val response = it.getOrNull()
                if (response?.code == 0) {
                    // A null data field renders nothing, and the loading view is still dismissed
                    // below.
                    response.data?.let { it1 -> setWaybillOtherData(it1) }
                } else {
                    val error = it.exceptionOrNull()?.message
                    error?.let { message -> showToast(message) }
                }
                loadingView.dismiss()
            })

            // 修改单位数
            modifyUnitLiveData.observe(this@GoodsDetailsActivity, Observer {
                LogUtil.d(TAG, it.toString())
                val response = it.getOrNull()
                if (response?.code == 0) {
                    showToast("修改成功")
                    // Reloads the waybill so tv_dw shows the saved weight.
                    refreshLayout.autoRefresh()
                } else {
                    val error = it.exceptionOrNull()?.message
                    error?.let { message -> showToast(message) }
                }
                loadingView.dismiss()
            })

            waybillDetailLiveData.observe(this@GoodsDetailsActivity, Observer {
                LogUtil.d(TAG, it.toString())
                val response = it.getOrNull()
                if (response?.code == 0) {
                    // The response data goes straight to CommonWebActivity, titled as the
                    // electronic contract.
                    CommonWebActivity.startAction(this@GoodsDetailsActivity, "电子合同", response.data)
                } else {
                    val error = it.exceptionOrNull()?.message
                    error?.let { message -> showToast(message) }
                }
                loadingView.dismiss()
            })

            checkWaybillInfoLiveData.observe(this@GoodsDetailsActivity, Observer {
                LogUtil.d(TAG, it.toString())
                val waybillDetailRes = it.getOrNull()
                // Unlike the other observers, this one tests the Result for null instead of
                // checking a code. A result whose waybill is null leaves every view as it was.
                if (waybillDetailRes != null) {
                   waybillDetailRes.waybill?.let { it1 -> setWaybillDatas(it1, waybillDetailRes.ableModify) }
                } else {
                    val error = it.exceptionOrNull()?.message
                    error?.let { message -> showToast(message) }
                }

                // Runs on both success and failure, so the refresh spinner always stops; the fee
                // request does not touch the refresh state.
                refreshLayout.finishRefresh()
            })
        }
    }

    /**
     * Fires both requests without waiting, and their observers can run in either order.
     */
    private fun refreshDatas() {
        checkWaybillInfo()
        getWaybillOther()
    }

    // 校验运单信息
    private fun checkWaybillInfo() {
        // showToast returns Unit, so the elvis return both shows the message and exits when there
        // is no waybill.
        val waybill: UWaybill = detailViewModel.mWaybill ?: return showToast("运单信息为空")
        val headers: Map<String, String> = mapOf(
            "Authorization" to ("bearer " + detailViewModel.token)
        )
        val querys: Map<String, String> = mapOf(
            "waybillId" to waybill.waybillid.toString()
        )
        detailViewModel.checkWaybillInfo(RequestEntity(headers, querys))
    }

    private fun setWaybillDatas(waybill: UWaybill, ableModify:Boolean) {
        // Stored so that later contract, fee and quantity-edit requests use the freshly loaded
        // waybill.
        detailViewModel.mWaybill = waybill
        // 合同详情
        if (waybill.status == 0) {
            tv_checkagre.visibility = View.GONE
        } else {
            tv_checkagre.visibility = View.VISIBLE
        }

        tv_waybillid.text = waybill.waybillid
        val startcity = waybill.fromprovince + "-" + waybill.fromcity + "-" + waybill.fromarea
        tv_start_addr.text = startcity
        tv_fhrname.text = waybill.shippername
        waybill.run {
            // Business type 5 hides the contract button and masks the shipper's phone. Every other
            // type shows the phone in full.
            if(businesstype !=5){
                tv_fhr_phone.text = shipperphone
            }else{
                tv_checkagre.visibility = View.GONE
                shipperphone?.run {
                    // Keeps the first 3 and last 4 characters and masks the rest. An 11-character
                    // number is shown as "abc****hijk". Anything shorter than 7 characters shows
                    // only "****".
                    tv_fhr_phone.text = if (length >= 7) replaceRange(3, length - 4, "****") else "****"
                }
            }


        }
        val endcity = waybill.toprovince + "-" + waybill.tocity + "-" + waybill.toarea
        tv_end_addr.text = endcity
        tv_start_location.text = waybill.fromlocation.toString()
        tv_end_location.text = waybill.tolocation.toString()
        tv_shrname.text = waybill.consigneename
        tv_shr_phone.text = waybill.consigneephone
        tv_hwmc.text = waybill.goodsname
        var ucreditid = waybill.ucreditid
        tv_hwsl.text = ucreditid?.toString()
        val remark: String? = waybill.remarks
        tv_bz.text = remark
        tv_khm.text = waybill.customername
        tv_htbh.text = waybill.contractnum
        tv_hwfl.text = waybill.goodname
        tv_createtime.text = waybill.createtime

        // Unit price is (driverprice + oilprice) / ucreditid. For example, 900 + 100 with
        // ucreditid 20 gives 1000.0 / 20 = 50.0, which is formatted as "50.00". If either price is
        // null, money stays 0.0.
        var money = 0.0
        if (waybill.driverprice != null && waybill.oilprice != null) {
            money = (waybill.driverprice!! + waybill.oilprice!!).toDouble()
        }
        val danjia =
            if (ucreditid != null) (money / ucreditid) else null
        val prices = String.format("%.2f", danjia)

        // A missing unit leaves nothing after the slash, for example "50.00元/".
        val taskunit = if (waybill.taskunit.isNullOrEmpty()) {
            ""
        } else {
            waybill.taskunit
        }

        // 查看是否具有查看运费权益
        if (waybill.isdrivershowprice != 0) {
            tv_yj.text = "****元/$taskunit"
            tv_sjyf.text = "****元"
        } else {
            tv_sjyf.text = "${waybill.driverprice}元"
            tv_yj.text = "${prices}元/$taskunit"
        }

        // 是否可以修改
        if (ableModify) {
            if (waybill.businesstype != 5) {
                waybill.ordertype?.run {
                    if (this == 1) {
                        waybill.status.run {
                            if (this == 4) {
                                tv_dw_modify.visibility = View.VISIBLE
                                // 出场过磅完成加
                                if (waybill.onshipWeight != null) {
                                    tv_dw.text = "${waybill.onshipWeight} $taskunit"
                                } else {
                                    tv_dw.text = "${waybill.ucreditid} $taskunit"
                                }
                            }else if(this in 5..6){
                                tv_dw_modify.visibility = View.VISIBLE
                                // 送达过磅完成显示
                                if (waybill.finishWeight != null) {
                                    tv_dw.text = "${waybill.finishWeight} $taskunit"
                                } else {
                                    tv_dw.text = "${waybill.ucreditid} $taskunit"
                                }
                            }else{
                                tv_dw.text = "${waybill.ucreditid} $taskunit"
                                tv_dw_modify.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }else{
            tv_dw_modify.visibility = View.GONE
        }

        tv_ssgs.text = waybill.companyname
        tv_hwms.text = waybill.goodsdescribe
        tv_tel.text = waybill.drivermobile
        tv_drivername.text = waybill.drivername
        tv_cardnum.text = waybill.drivercardid
        tv_cph.text = waybill.carnumber

        // 设置图片
        val pickupurl = waybill.pickupurl
        val unloadurl = waybill.unloadurl
        val podurl = waybill.podurl

        // 预览地址
        if (!pickupurl.isNullOrEmpty()) {
            // The thumbnail loads from the preview URL with both the disk and memory caches
            // skipped, so each refresh fetches it again. A tap opens the full URL in
            // PreviewActivity.
            val previewurl = PhotoUtils.getPicPreviewUrl(pickupurl)
            Glide.with(this).load(previewurl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img_pickup)
            img_pickup.setOnClickListener {
                PreviewActivity.startAction(this@GoodsDetailsActivity, pickupurl, "提货照")
            }
        }

        // Same pattern as the pickup photo, for the unload photo.
        if (!unloadurl.isNullOrEmpty()) {
            val previewurl = PhotoUtils.getPicPreviewUrl(unloadurl)
            Glide.with(this).load(previewurl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img_unload)
            img_unload.setOnClickListener {
                PreviewActivity.startAction(this@GoodsDetailsActivity, unloadurl, "卸货照")
            }
        }

        // Same pattern as the pickup photo, for the receipt photo.
        if (!podurl.isNullOrEmpty()) {
            val previewurl = PhotoUtils.getPicPreviewUrl(podurl)
            Glide.with(this).load(previewurl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img_pod)
            img_pod.setOnClickListener {
                PreviewActivity.startAction(this@GoodsDetailsActivity, podurl, "回单照")
            }
        }

        tv_pickup_time.text = waybill.pickuptime
        tv_unload_time.text = waybill.unloadtime
        tv_pod_time.text = waybill.unloadtime

    }

    // 其他费用申请
    private fun getWaybillOther() {
        val waybill: UWaybill = detailViewModel.mWaybill ?: return showToast("运单信息为空")
        val headers: Map<String, String> = mapOf(
            "Authorization" to ("bearer " + detailViewModel.token)
        )
        val querys =
            mapOf("waybillId" to waybill.waybillid.toString())
        detailViewModel.waybillOtherPrice(RequestEntity(headers, querys))
    }

    // 其他费用设置
    private fun setWaybillOtherData(waybillOthers:List<WaybillOther>){
        // An empty list returns without changing the section's visibility.
        if(waybillOthers.isNotEmpty()){
            val linearLayout = findViewById<LinearLayout>(R.id.layout_other_price)
            linearLayout.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(this)

            // The section is shown before filtering, so if every fee has a non-zero isShould, it
            // appears with an empty list.
            val list = mutableListOf<WaybillOther>()
            // 只保留 isShould 为 0 的费用
            for(waybillOther in waybillOthers){
                if(waybillOther.isShould==0){
                    list.add(waybillOther)
                }
            }

            adapter = WaybillOtherListAdapter(this,list)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun <T> onItemClick(idx: Int, entitys: T) {
                    // The cast assumes the adapter passes WaybillOther items; the fee id then goes
                    // to the confirmation dialog.
                    val model = entitys as WaybillOther
                    showAgreeView(model.id)
                }
            })
        }
    }

    /**
     * b is the fee id. Confirming sends the accept request, and cancelling does nothing.
     */
    private fun showAgreeView(b:Int) {
        DialogView.showView(
            "确定后将从你的运费中扣除相关费用金额！",
            supportFragmentManager,
            "AgreeView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    doWaybillOtherAgree(b)
                }

                override fun onCancel() {

                }

            })
    }

    // 同意其他费用
    private fun doWaybillOtherAgree(waybillOtherId: Int) {
        val headers: Map<String, String> = mapOf(
            "Authorization" to ("bearer " + detailViewModel.token)
        )

        // The fee id is the only query; no waybill id or mWaybill check is involved.
        val querys: MutableMap<String, String> = mutableMapOf(
            "id" to waybillOtherId.toString()
        )

        loadingView.show()
        detailViewModel.driverAgree(RequestEntity(headers, querys))
    }

    // 生成电子合同
    private fun getContractPreview() {
        val waybill: UWaybill = detailViewModel.mWaybill ?: return showToast("运单信息为空")
        val headers: Map<String, String> = mapOf(
            "Authorization" to ("bearer " + detailViewModel.token)
        )
        val querys: Map<String, String> = mapOf(
            "waybillId" to waybill.waybillid.toString()
        )

        loadingView.show()
        detailViewModel.contractPreview(RequestEntity(headers, querys))
    }

    private fun showModifyUnitView() {
        val waybill: UWaybill = detailViewModel.mWaybill ?: return showToast("运单信息为空")
        // The title matches the branches in setWaybillDatas: status 4 means the outbound weighing,
        // and any other non-null status means the delivery weighing.
        var title = when (waybill.status) {
            null -> "提示"
            4 -> "出场过磅数据"
            else -> {
                "送达过磅数据"
            }
        }

        // The input is prefilled from tv_dw only when it contains the ton unit. For example, "32.5
        // 吨" becomes "32.5". Any other unit gives an empty field.
        val dw = tv_dw.text.toString()
        val prices = if (dw.isNotEmpty() && dw.contains("吨")) {
            dw.replace("吨", "").replace(" ", "")
        } else {
            ""
        }

        XPopup.Builder(this).hasStatusBarShadow(false).hasNavigationBar(true)
            .isDestroyOnDismiss(true).autoOpenSoftInput(true)
            .isDarkTheme(false)
            .asInputConfirm(title,
                "按照过磅数据填写真实数据，如错误填写将影响运费到账",
                prices,
                "",
                OnInputConfirmListener { text ->
                    if (text == null || text.isEmpty()) {
                        // An empty entry only shows a toast and sends no request.
                        showToast("输入吨位为空")
                    }else{
                        // 修改吨位数
                        modifyUnit(text)
                    }
                }, null, R.layout.layout_dialog_modify_unit)
            .show()
    }

    private fun modifyUnit(unit: String) {
        val waybill: UWaybill = detailViewModel.mWaybill ?: return showToast("运单信息为空")
        val headers: Map<String, String> = mapOf(
            "Authorization" to ("bearer " + detailViewModel.token)
        )

        // The typed text is sent unchanged as ucreditid, with no numeric check on this side.
        val querys =
            mapOf(
                "waybillId" to waybill.waybillid.toString(),
                "ucreditid" to unit,
                "modifyType" to "3"
            )
        loadingView.show()
        detailViewModel.modifyUnit(RequestEntity(headers, querys))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view has to be set before init, because the synthetic view properties used
        // there resolve against this layout.
        setContentView(R.layout.layout_goods_details)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, waybill: UWaybill) {
            // The "waybill" key must match the one initViews reads, and UWaybill must be
            // Serializable to travel in the intent.
            AnkoInternals.internalStartActivity(activity, GoodsDetailsActivity::class.java, arrayOf(
                "waybill" to waybill
            ))
            // The enter slide is the mirror of the exit animation applied by layout_back.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
