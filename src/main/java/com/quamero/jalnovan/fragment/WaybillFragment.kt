/*
 * Shows a paged list of waybills for one list type and runs the driver's actions on each item as
 * chains of server requests: accepting, pick-up, unloading, rating, calling the shipper,
 * navigation, and pausing, restarting or stopping location reporting. Before each request the
 * fragment stores its working data on the fragment-scoped WaybillViewModel, such as mWaybill,
 * mBankCard, modifyType, containerList, sdkInvokeType and faceSignResult. The matching LiveData
 * observer registered in initDataInfo reads that data back to choose the next step. Pick-up and
 * unloading first compare the device's district with the waybill's area, then check tonnage, then
 * call doPS or doSD. Runtime permissions return through the EasyPermissions callbacks.
 */
package com.quamero.jalnovan.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.DPoint
import com.amap.api.services.core.ServiceSettings
import com.google.gson.Gson
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.GoodsDetailsActivity
import com.quamero.jalnovan.activity.PickUpImgActivity
import com.quamero.jalnovan.activity.UpLoadImgActivity
import com.quamero.jalnovan.adapter.WaybillAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.entity.WlhyAccount
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.interface_.OnEvaluateListener
import com.quamero.jalnovan.interface_.OnGetLocationListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.interface_.OnLocationMapListener
import com.quamero.jalnovan.interface_.OnMapSelectListener
import com.quamero.jalnovan.logic.UpLoadLocation
import com.quamero.jalnovan.logic.model.ContainerEntity
import com.quamero.jalnovan.logic.model.EvaluateEntity
import com.quamero.jalnovan.logic.model.FaceSign
import com.quamero.jalnovan.logic.model.FaceSignResult
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.waybill.WaybillViewModel
import com.quamero.jalnovan.utils.AlctHelper
import com.quamero.jalnovan.utils.AmapLocationUtil
import com.quamero.jalnovan.utils.DateUtils
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LocationSDKUtils
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.MapUtils
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.SafetyEduUtils
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.utils.WbCoudFaceManager
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.EvaluateDialog
import com.quamero.jalnovan.view.FactTestDialog
import com.quamero.jalnovan.view.LocationMapDialog
import com.quamero.jalnovan.view.MapTypeDialog
import com.quamero.jalnovan.view.SelectCardDialog
import com.quamero.jalnovan.view.SignAgreView
import com.quamero.jalnovan.view.TipsView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.util.XPopupUtils
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.tongan.learn.StudyActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_waybill.*
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks, so results forwarded from
 * onRequestPermissionsResult arrive in onPermissionsGranted and onPermissionsDenied, which branch
 * on the request codes declared below.
 */
class WaybillFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {
    private val PHONE_PERMISSION_REQUEST_CODE = 1003
    private val LOCATION_PERMISSION_REQUEST_CODE = 1001
    private val BACKGROUND_LOCATION_REQUEST_CODE = 1004
    private val TAG = WaybillFragment::class.java.simpleName
    /**
     * Request code for PickUpImgActivity; onActivityResult expects the "waybill" and "list" extras
     * back with it.
     */
    private val REQUEST_CODE = 1001
    /**
     * Request code whose OK result must carry a "waybill" extra; onActivityResult then restarts
     * the accept flow from the bank-card list.
     */
    private val HEALTHY_REQUEST_CODE = 1002
    /**
     * Collects the RxBus subscription made in initBus; onDestroy clears it so no more events reach
     * refreshDatas.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Lazy so that requireActivity() runs on first use, which must come after the fragment is
     * attached. uploadLocation, alctHelper and loadingView below follow the same rule.
     */
    private val uploadLocation by lazy {
        UpLoadLocation(requireActivity())
    }
    private val alctHelper by lazy {
        AlctHelper(requireActivity() as AppCompatActivity)
    }
    /**
     * A single loading popup shared by every request. Each flow shows it before sending a request,
     * and most observers dismiss it when the answer arrives.
     */
    private val loadingView: LoadingPopupView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LoadingViewUtil.init(requireActivity())
    }
    /**
     * Holds the number to dial while the CALL_PHONE permission request is pending;
     * onPermissionsGranted reads it back and places the call.
     */
    var phonwNum: String? = null
    /**
     * Scoped to this fragment, so the list, the paging counters and the cached per-flow state
     * outlive view recreation but belong to this fragment instance.
     */
    private val waybillViewModel by lazy {
        ViewModelProviders.of(this).get(WaybillViewModel::class.java)
    }
    private var adapter: WaybillAdapter? = null
    private var materialHeader: MaterialHeader? = null

    companion object {
        @JvmStatic
        fun newInstance(type: Int): WaybillFragment {
            val fragment = WaybillFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 校验运单操作所用的手机系统
     */
    private fun waybillSystem(waubill: UWaybill, type: Int) {
        // Asks the server which phone system handled this waybill. waybillSystemLiveData then
        // continues with getWlhyAccount only when the answer is empty or "android".
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(
                "waybillId" to "${waubill.waybillid}"
            )
        )
        loadingView.show()
        // The type (1 pause, 2 restart, 3 stop) and the waybill are cached because the reply is
        // handled in an observer that has no other access to them.
        waybillViewModel.sdkInvokeType = type //记录操作类型
        waybillViewModel.mWaybill = waubill //缓存运单
        waybillViewModel.waybillSystem(request)
    }

    /**
     * 停止定位
     */
    private fun showStopView(waybill: UWaybill, wlhyAccount: WlhyAccount) {
        // The chosen index picks both the reason text and the bracketed code sent to
        // LocationSDKUtils.stop. For example, choosing index 1 sends "卸车操作[01]" followed by the
        // second reason.
        val reasons = arrayOf("车辆损坏", "货主临时改变收货位置")
        XPopup.Builder(requireActivity())
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList(
                "停止原因", reasons
            ) { i, _ ->
                val localOperateType =
                    when (i) {
                        0 -> "卸车操作[00]${reasons[0]}"
                        1 -> "卸车操作[01]${reasons[1]}"
                        else -> null
                    }
                // The else branch of the when yields null, so an index outside 0..1 stops nothing.
                if (null != localOperateType) {
                    LocationSDKUtils.stop(requireActivity(), localOperateType, waybill, wlhyAccount)
                }
            }
            .show()
    }

    /**
     * type 1 confirms a pause and type 2 confirms a restart; any other type shows the dialog, but
     * confirming does nothing. Cancelling never calls the location SDK.
     */
    private fun showLocationView(type: Int, title: String, msg: String, waybill: UWaybill, wlhyAccount: WlhyAccount) {
        DialogView.showView(
            title,
            msg,
            "取消",
            "确定",
            childFragmentManager,
            "LocationView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    when (type) {
                        1 -> {
                            pauseLocation(waybill, wlhyAccount)
                        }
                        2 -> {
                            restartLocation(waybill, wlhyAccount)
                        }
                        else -> {}
                    }
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * 重新定位
     */
    private fun restartLocation(uWaybill: UWaybill, wlhyAccount: WlhyAccount) {
        // Resumes location reporting for this waybill on the new phone under the fixed reason
        // "[02]换手机". Success and failure are only reported as toasts.
        LocationSDKUtils.restart(
            requireActivity(),
            "[02]换手机",
            uWaybill,
            wlhyAccount,
            object : OnResultListener {
                override fun onFailure(p0: String?, p1: String?) {
                    showToast("重新定位失败，原因：$p0:$p1")
                }

                override fun onSuccess(p0: List<ShippingNoteInfo>?) {
                    showToast("重新定位成功")
                }
            }
        )
    }

    /**
     * 暂停定位
     */
    private fun pauseLocation(uWaybill: UWaybill, wlhyAccount: WlhyAccount) {
        // Pauses location reporting under the fixed reason "[03]换手机". On success the driver is
        // shown a tip whose only button calls exitApp.
        LocationSDKUtils.pause(
            requireActivity(),
            "[03]换手机",
            uWaybill,
            wlhyAccount,
            object : OnResultListener {
                override fun onFailure(p0: String?, p1: String?) {
                    showToast("更换手机失败，原因：$p0:$p1")
                }

                override fun onSuccess(p0: List<ShippingNoteInfo>?) {
                    showPauseLocationView("操作成功！点击「确定」按钮关闭应用。")
                }
            })

    }

    /**
     * 保存运单提醒
     */
    private fun saveWaybillRemind(waybill: UWaybill) {
        waybillViewModel.addWaybillRemind(waybill)
    }

    /**
     * 获取公司信息
     */
    private fun getWlhyAccount() {
        // mWaybill is set by waybillSystem before this runs; the null check covers a reply that
        // arrives after that state was cleared.
        val waybill = waybillViewModel.mWaybill
        if (waybill == null) {
            showToast("运单信息为空")
            return
        }

        // Looks up the monitoring-platform company account by the waybill's companyid.
        // wlhyAccountLiveData receives the account and opens the dialog that matches
        // sdkInvokeType.
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(
                "companyId" to "${waybill.companyid}"
            )
        )
        loadingView.show()
        waybillViewModel.wlhyAccount(request)
    }

    private fun showPauseLocationView(msg: String) {
        TipsView.showView(msg, childFragmentManager, "PauseLocationView", object : OnButtonClickListener {
            override fun onPositiveClick() {
                exitApp()
            }
        })
    }

    /**
     * 触发接口
     */
    private fun invoikeOpenApi(wlhyAccount: WlhyAccount, waybill: UWaybill, type: Int) {
        // type 0 starts location reporting (after pick-up) and type 1 stops it with the fixed
        // reason "卸车操作" (after delivery); other types do nothing. Exceptions from the SDK are
        // printed and swallowed, so the observer that called this still refreshes the list.
        try {
            when (type) {
                0 -> LocationSDKUtils.start(requireActivity(), waybill, wlhyAccount)
                1 -> LocationSDKUtils.stop(
                    requireActivity(),
                    "卸车操作",
                    waybill,
                    wlhyAccount
                )
                else -> {}
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registers every LiveData observer against viewLifecycleOwner, so callbacks stop when the
     * view is destroyed. Most handlers treat a non-null result with code 0 as success and
     * otherwise toast the exception message.
     */
    private fun initDataInfo() {
        // 挂靠企业
        waybillViewModel.wlhyAccountLiveData.observe(viewLifecycleOwner) { res ->
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                var wlhyAccount = result.data
                val waybill = waybillViewModel.mWaybill
                val localSdkInvokeType = waybillViewModel.sdkInvokeType
                if (null != waybill) {
                    if (null != wlhyAccount) {
                        // Chooses the SDK environment from systemcode: "0" selects "debug", and
                        // any other value, null included, selects "release". For example,
                        // systemcode "1" gives "release".
                        wlhyAccount.environment = arrayOf("debug", "release")[if ("0" == wlhyAccount.systemcode) 0 else 1]
                        // sdkInvokeType is the value stored by waybillSystem. 1 and 2 open the
                        // pause or restart confirmation, 3 opens the stop-reason list, and
                        // anything else shows nothing.
                        when (localSdkInvokeType) {
                            1 -> {
                                showLocationView(1, "暂停定位", "在运输过程中如果需要更换手机，点击[确定]后停止驾驶员位置信息获取，更换手机后，需要点击对应运单的[重新定位]恢复位置信息采集。", waybill, wlhyAccount)
                            }
                            2 -> {
                                showLocationView(2, "重新定位", "更换手机后,点击[确定]后恢复对驾驶员位置信息获取。", waybill, wlhyAccount)
                            }
                            3 -> {
                                showStopView(waybill, wlhyAccount)
                            }
                            else -> {}
                        }

                    } else {
                        showCompanyInfoEmptyView("监测平台企业账号信息为空,无法执行操作")
                    }
                }

            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            // Runs on every outcome. The waybill and account were already passed into the dialogs
            // as arguments, so clearing the temporary state here does not affect their later
            // callbacks.
            loadingView.dismiss()
            waybillViewModel.clearTempData()
        }
        // 系统判断
        waybillViewModel.waybillSystemLiveData.observe(viewLifecycleOwner) { res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val data = result.data
                if (null == data) {
                    getWlhyAccount()
                } else {
                    // The comparison is case-sensitive against lowercase "android"; any other
                    // value blocks the action and names that system in the toast.
                    if ("Android".toLowerCase() == data) {
                        getWlhyAccount()
                    } else {
                        showToast("此操作与配送是的手机系统不一致，请使用${data} 版App进行操作")
                    }
                }
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // 送达结果
        waybillViewModel.servedWaybillLiveData.observe(viewLifecycleOwner) { res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            val waybill = waybillViewModel.mWaybill
            // Delivery succeeds only when unloadCode is 0; code is not checked here.
            if (null != result && result.unloadCode == 0) {
                showToast("送达成功！")
                if (null != waybill?.waybillid) {
                    // Reports the delivery event for location upload, keyed by waybillid, before
                    // any navigation away from this screen.
                    uploadLocation.upLoad(waybill.waybillid!!, UpLoadLocation.SD)
                }
                val wlhyAccount = result.wlhyAccount
                if (null != waybill) {
                    // A successful delivery removes the reminder saved by the pick-up handler.
                    delWaybillRemindInfo(waybill)
                    // Business type 5 only opens the photo upload screen and skips both the helper
                    // and the SDK stop. Other types also stop reporting through invoikeOpenApi
                    // type 1 when the reply includes an account.
                    if (5 != waybill.businesstype) {
                        // When alctcode is set, the helper is stopped and the upload screen opened
                        // only if driverid is non-null; with a blank alctcode the screen opens
                        // unconditionally.
                        if (!waybill.alctcode.isNullOrEmpty()) {
                            waybill.driverid?.let {
                                alctHelper.stop()
                                UpLoadImgActivity.startAction(requireActivity(), waybill)
                            }
                        } else {
                            UpLoadImgActivity.startAction(requireActivity(), waybill)
                        }
                        if (null != wlhyAccount) {
                            wlhyAccount.environment = arrayOf("debug", "release")[if ("0" == wlhyAccount.systemcode) 0 else 1]
                            invoikeOpenApi(wlhyAccount, waybill, 1)
                        } else {
                            showToast("监测平台企业账号信息为空")
                        }
                    } else {
                        UpLoadImgActivity.startAction(requireActivity(), waybill)
                    }
                }
            } else {
                val exception = res.exceptionOrNull()
                val errMsg = exception?.message

                if (!errMsg.isNullOrEmpty()) {
                    showToast(errMsg)
                }
            }
            // Reloads the list whether delivery succeeded or failed, so the item's buttons reflect
            // the server state.
            refreshDatas()
            loadingView.dismiss()
            waybillViewModel.clearTempData()
        }
        // 提货接口
        waybillViewModel.distributionWaybillLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            val waybill = waybillViewModel.mWaybill
            var upLoadMsg: String
            // Pick-up succeeds only when pickCode is 0. upLoadMsg is built on both branches and
            // written back to the server below.
            if (null != result && result.pickCode == 0) {
                showToast("配送成功！")
                if (null != waybill?.waybillid) {
                    uploadLocation.upLoad(waybill.waybillid!!, UpLoadLocation.PS)
                }
                val wlhyAccount = result.wlhyAccount

                if (null != waybill) {
                    // Saves a reminder for the waybill in progress; delivery later deletes it
                    // through delWaybillRemindInfo.
                    saveWaybillRemind(waybill)
                    if (5 != waybill.businesstype) {
                        if (!waybill.alctcode.isNullOrEmpty()) {
                            waybill.driverid?.let {
                                // Starts the helper with the driver id only when the waybill has
                                // an alctcode. Location SDK reporting starts separately through
                                // invoikeOpenApi type 0.
                                alctHelper.start(it.toLong())
                            }
                        }
                        if (null != wlhyAccount) {
                            wlhyAccount.environment = arrayOf("debug", "release")[if ("0" == wlhyAccount.systemcode) 0 else 1]
                            invoikeOpenApi(wlhyAccount, waybill, 0)
                        } else {
                            showToast("监测平台企业账号信息为空")
                        }
                    }
                }
                upLoadMsg = "提货成功！"
            } else {
                val exception = res.exceptionOrNull()
                val errMsg = exception?.message
                // Takes the server's reason from messages shaped like "...code...msg=...". For
                // example, "code=1, msg=too early" splits into two parts and yields "提货失败！，too
                // early"; a message with a second "msg=" splits into three parts and keeps the
                // plain failure text.
                if (!errMsg.isNullOrEmpty() && errMsg.contains("code") && errMsg.contains("msg=")) {
                    val msg = errMsg.split("msg=")
                    upLoadMsg = if (msg.size == 2) {
                        "提货失败！，${msg[1]}"
                    } else {
                        "提货失败！"
                    }
                } else {
                    upLoadMsg = "提货失败！"
                }
                if (null != errMsg) {
                    showToast(errMsg)
                }
            }
            // 回写sdk接口信息
            if (null != waybill) {
                if (5 != waybill.businesstype) {
                    if (waybill.alctcode.isNullOrEmpty()) {
                        updateOrderAlctMsg(1, upLoadMsg, waybill)
                    }
                } else {
                    updateOrderAlctMsg(1, upLoadMsg, waybill)
                }
            }
            refreshDatas()
            loadingView.dismiss()
            waybillViewModel.clearTempData()
        }
        //回写SDK
        waybillViewModel.updateAlctMsgLiveData.observe(viewLifecycleOwner) {
            LogUtil.d(TAG, it.toString())
        }
        // 修改吨位
        waybillViewModel.modifyUnitLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                showToast("修改成功")
                val waybill = waybillViewModel.mWaybill
                if (null != waybill) {
                    when (waybillViewModel.modifyType) {
                        1 -> {
                            doPS(waybill, waybillViewModel.containerList)
                        }
                        2 -> {
                            doSD(waybill)
                        }
                        else -> {
                        }
                    }
                }
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // 检查是否需要修改吨位
        waybillViewModel.checkDriverModifyUnitLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            val waybill = waybillViewModel.mWaybill
            if (null != result && result.code == 0) {
                val isModify = result.data

                if (true == isModify) {
                    if (waybill != null) {
                        if (5 != waybill.businesstype && waybill.ordertype == 1) {
                            showModifyUnitView()
                        } else {
                            when (waybillViewModel.modifyType) {
                                1 -> {
                                    doPS(waybill, waybillViewModel.containerList)
                                }
                                2 -> {
                                    doSD(waybill)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                } else {
                    if (waybill != null) {
                        when (waybillViewModel.modifyType) {
                            1 -> {
                                doPS(waybill, waybillViewModel.containerList)
                            }
                            2 -> {
                                doSD(waybill)
                            }
                            else -> {
                            }
                        }
                    }
                }
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // 接单结果
        waybillViewModel.waybillReceiveLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                showToast("接单成功！")
                val waybill = waybillViewModel.mWaybill
                if (null != waybill) {
                    val waybillId = waybill.waybillid
                    if (null != waybillId) {
                        // Reports the accept event for location upload, keyed by waybillid.
                        uploadLocation.upLoad(waybillId, UpLoadLocation.JD)
                    }
                }
            } else if (null != result) {
                val msg = result.msg
                if (!msg.isNullOrEmpty() && msg.contains("安全教育课程")) {
                    showStudyEduTips(msg)
                }
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            refreshDatas()
            waybillViewModel.clearTempData()
            loadingView.dismiss()
        }
        // 刷脸认证校验结果
        waybillViewModel.faceSignLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val isExist = result.data
                if (isExist == true) {
                    doOnReceive()
                } else {
                    showFaceView("首次接单，请先完成刷脸认证！")
                }
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // 校验是否已支付
        waybillViewModel.checkOwnerPayResLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val isPay = result.data
                if (isPay == true) {
                    val waybill = waybillViewModel.mWaybill
                    if (null != waybill) {
                        doOnPick(waybill)
                    }
                } else {
                    showToast("货主未支付，不能配送")
                }

            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // 确认是否有进行中的运单
        waybillViewModel.inProgressLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val isNotout = result.data
                if (isNotout == true) {
                    showInProgressView(result.msg)
                } else {
                    val waybill = waybillViewModel.mWaybill
                    if (null != waybill) {
                        if (5 != waybill.businesstype) {
                            doOnPick(waybill)
                        } else {
                            checkOwnerPayRes(waybill)
                        }
                    }
                }
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // 获取联系电话
        waybillViewModel.getMixcomNumLiveDate.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val data = result.data
                if (!data.isNullOrEmpty()) {
                    showMobileView(data)
                } else {
                    showToast("获取司机手机号为空")
                }
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // 刷新数据
        waybillViewModel.waybillRefreshLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val data = result.data
                if (!data.records.isNullOrEmpty()) {
                    waybillViewModel.waybillList.addAll(data.records!!)
                    adapter?.setData(waybillViewModel.waybillList)
                    multipleStatusView?.showContent()
                } else {
                    multipleStatusView?.showEmpty()
                }
            } else {
                multipleStatusView?.showError()
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            refreshLayout.finishRefresh()
        }
        // 加载更多数据
        waybillViewModel.waybillLoadMoreLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val data = result.data
                if (!data.records.isNullOrEmpty()) {
                    waybillViewModel.waybillList.addAll(data.records!!)
                    adapter?.setData(waybillViewModel.waybillList)
                } else {
                    showToast("没有更多数据！")
                }
            } else {
                waybillViewModel.pageCurrent -= 1
                if (waybillViewModel.waybillList.isEmpty()) {
                    multipleStatusView?.showError()
                }
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            refreshLayout.finishLoadMore()
        }
        // 获取银行卡列表
        waybillViewModel.bankCardLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val banklist = result.data
                if (!banklist.isNullOrEmpty()) {
                    showSelectCardView(banklist as ArrayList<BankCardEntity>)
                } else {
                    showToast("银行卡信息为空！")
                }

            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // 获取刷脸参数
        waybillViewModel.faceSignInfoLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val data = result.data
                initFaceTest(data)
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }
        // 保存人脸验证结果信息
        waybillViewModel.saveFaceSignInfoLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                val faceSignResult = waybillViewModel.faceSignResult
                val errCode = faceSignResult?.statu
                val msg = faceSignResult?.errorMsg
                if (faceSignResult != null && errCode != null && errCode != 1 && msg != null) {
                    showFaceTestView(faceSignResult.account,faceSignResult.name,faceSignResult.identity,msg)
                }
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            waybillViewModel.clearTempData()
        }
        //评价
        waybillViewModel.waybillEvalLiveData.observe(viewLifecycleOwner) {res ->
            LogUtil.d(TAG, res.toString())
            val result = res.getOrNull()
            if (null != result && result.code == 0) {
                showToast("评价成功")
            } else {
                res.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
            refreshDatas()
        }

    }

    /**
     * 签约提示
     */
    private fun showBestSignTips(bankCard: BankCardEntity, type: Int) {
        // type is passed to SignAgreView as is: 1 when the card holder's name differs from the
        // driver's, 0 when they match, 2 for type-5 waybills. Confirming starts the
        // face-verification check.
        SignAgreView.showView("接单后上上签将使用您的数字证书为该运单签署运输服务合同，签署后您可以在运单详情中查看合同详情，是否进行授权？", type, childFragmentManager, "signAgreTips", object : OnAcceptAgreListener {
            override fun onSelect() {
               bestSignCheckDriver(bankCard)
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * 校验司机是否已完成刷脸认证
     */
    private fun bestSignCheckDriver(bankCard: BankCardEntity) {
        // Caches the chosen card because doOnReceive, reached later from faceSignLiveData or the
        // face SDK callback, reads mBankCard to build the take request.
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(

            )
        )
        loadingView.show()
        waybillViewModel.mBankCard = bankCard
        waybillViewModel.checkDriverFaceSign(request)
    }

    /**
     * 发起人脸认证
     */
    private fun initFaceTest(faceSign: FaceSign) {
        // Collects the parameters the face SDK needs from the server reply and runs verification.
        // Both outcomes save a FaceSignResult with fromStatus 0: statu 1 for success and statu 3,
        // with the failure message, for failure.
        val ordeNo = faceSign.orderNo
        val userId = faceSign.webankUserId
        val randomStr = faceSign.randomStr
        val faceAuthPostBody = faceSign.faceAuthSign
        val account = faceSign.account
        val name = faceSign.name
        val identity = faceSign.identity

        val mWbCloudFaceManager = WbCoudFaceManager(
            userId,
            randomStr,
            ordeNo,
            "YOUR_WEBANK_APP_ID",
            identity,
            name,
            faceAuthPostBody,
            requireActivity()
        )
        mWbCloudFaceManager.setOnFaceListener(object : WbCoudFaceManager.OnFaceListener {
            override fun onSucccess() {
                // On success the waybill is taken before the result is saved. The save's observer
                // then clears the temporary state, possibly while takeWaybill is still in flight.
                doOnReceive()
                val faceSignResult = FaceSignResult(account,name,identity,ordeNo,1,0,"")
                saveFaceTestResult(faceSignResult)
            }

            override fun onFail(msg: String?) {
                val faceSignResult = FaceSignResult(account,name,identity,ordeNo,3,0,msg?: "")
                saveFaceTestResult(faceSignResult)
            }
        })
        mWbCloudFaceManager.execute()
    }

    /**
     * Caches the result so saveFaceSignInfoLiveData can decide whether to show the failure dialog
     * once the save call returns.
     */
    private fun saveFaceTestResult(res: FaceSignResult) {

        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(
                "account" to res.account,
                "name" to res.name,
                "identity" to res.identity,
                "orderNo" to res.orderNo,
                "statu" to res.statu.toString(),
                "fromStatus" to res.fromStatus.toString()
            )
        )
        // Set before the request so the observer can read it when the reply arrives.
        waybillViewModel.faceSignResult = res
        waybillViewModel.saveFaceSign(request)
    }

    /**
     * 人脸认证
     */
    private fun getFaceSign() {
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(

            )
        )
        loadingView.show()
        waybillViewModel.getFaceSign(request)
    }

    /**
     * 卸车操作
     */
    private fun doUnLoad(waybill: UWaybill) {
        // Gets the device location once and compares its district with the waybill's destination
        // area. A match proceeds to the tonnage check with modifyType 2; a mismatch opens a map
        // dialog offering navigation to the destination.
        Log.e("waybill", "waybill id=${waybill.waybillid}")
        loadingView.show()
        AmapLocationUtil.getInstance(requireActivity())
            .getLocation(object : OnGetLocationListener {
                override fun onReceiveLocation(aMapLocation: AMapLocation) {
                    loadingView.dismiss()
                    val district = aMapLocation.district
                    if (district.isNullOrEmpty()) {
                        showToast("定位信息为空！")
                        return
                    }
                    val toarea = waybill.toarea
                    // A substring match is used. For example, district "North District" matches
                    // toarea "North". When toarea is null nothing is shown, because the tip is
                    // opened only for a non-null area.
                    if (null != toarea && district.contains(toarea)) {
                        checkDriverModifyUnit(waybill,2)
                    } else {
                        val msg = "你当前处于 [ $district ] 请到 [" + waybill.tocity + " - $toarea ]卸货!"
                        if (null != toarea) {
                            showLocationTips(waybill, toarea, msg, 2)
                        }
                    }
                }

                override fun onGetLocationFail(errorCode: String, errorInfo: String) {
                    loadingView.dismiss()
                    showToast("获取位置信息失败：$errorInfo")
                }
            })
    }

    /**
     * 检查是否需要修改吨位
     */
    private fun checkDriverModifyUnit(waybill: UWaybill, modifyType : Int) {

        // Caches the waybill and modifyType (1 pick-up, 2 delivery) so
        // checkDriverModifyUnitLiveData and modifyUnitLiveData know which action to resume.
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mutableMapOf("waybillId" to "${waybill.waybillid}")
        )
        loadingView.show()
        waybillViewModel.mWaybill = waybill
        waybillViewModel.modifyType = modifyType
        waybillViewModel.checkDriverModifyUnit(request)
    }

    /**
     * 修改吨位
     */
    private fun modifyUnit(unit: String?) {
        // Sends the tonnage the driver entered as ucreditid together with the cached modifyType.
        // The server's answer arrives in modifyUnitLiveData, which resumes doPS or doSD.
        val waybill = waybillViewModel.mWaybill
        if (waybill == null) {
            showToast("运单信息为空")
            return
        }
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(
                "waybillId" to "${waybill.waybillid}",
                "ucreditid" to "${unit}",
                "modifyType" to "${waybillViewModel.modifyType}"
            )
        )
        loadingView.show()
        waybillViewModel.modifyUnit(request)
    }

    /**
     * 送达操作
     */
    private fun doSD(waybill: UWaybill) {

        // Builds the delivery request. Kotlin string templates turn a null alctcode or companyid
        // into the text "null". Type-5 waybills send companyId "0", and every request declares
        // system "Android".
        val headMap = mapOf("Authorization" to "bearer ${waybillViewModel.token}")
        val paramMap = mutableMapOf(
            "id" to "${waybill.id}",
            "alctcode" to "${waybill.alctcode}"
        )

        if (5 != waybill.businesstype) {
            paramMap["companyId"] = "${waybill.companyid}"
        } else {
            paramMap["companyId"] = "0"
        }
        paramMap["system"] = "Android"
        val baiuLocation = MapUtils.converterToBaidu(
            requireActivity(),
            DPoint(waybill.tolat!!.toDouble(), waybill.tolong!!.toDouble())
        )
        paramMap["baiduLatitude"] = "${baiuLocation.latitude}"
        paramMap["baiduLongitude"] = "${baiuLocation.longitude}"
        loadingView.show()
        waybillViewModel.mWaybill = waybill
        waybillViewModel.servedWaybill(RequestEntity(headers = headMap, map = paramMap))

    }

    /**
     * 提货操作
     */
    private fun doPS(waybill: UWaybill, containerList: ArrayList<ContainerEntity>?) {

        // Builds the pick-up request like doSD, but with the origin coordinates and a containerStr
        // holding the container list as Gson JSON. Gson writes a null list as "null".
        val headMap = mapOf("Authorization" to "bearer ${waybillViewModel.token}")
        val paramMap = mutableMapOf(
            "id" to "${waybill.id}",
            "alctcode" to "${waybill.alctcode}",
            "containerStr" to "${Gson().toJson(containerList)}"
        )
        if (5 != waybill.businesstype) {
            paramMap["companyId"] = "${waybill.companyid}"
        } else {
            paramMap["companyId"] = "0"
        }
        paramMap["system"] = "Android"
        val baiuLocation = MapUtils.converterToBaidu(
            requireActivity(),
            DPoint(waybill.fromlat!!.toDouble(), waybill.fromlong!!.toDouble())
        )
        paramMap["baiduLatitude"] = "${baiuLocation.latitude}"
        paramMap["baiduLongitude"] = "${baiuLocation.longitude}"
        loadingView.show()
        waybillViewModel.mWaybill = waybill
        waybillViewModel.distributionWaybill(RequestEntity(headers = headMap, map = paramMap))

    }

    /**
     * 更新订单操作记录
     */
    private fun updateOrderAlctMsg(type : Int, msg : String, uWaybill: UWaybill?) {
        // Does nothing for a null waybill. The reply is only logged by updateAlctMsgLiveData.
        if (null != uWaybill) {
            val request = RequestEntity(
                headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
                map = mapOf(
                    "id" to "${uWaybill.id}",
                    "type" to "$type",
                    "msg" to msg,
                )
            )

            waybillViewModel.updateAlctMsg(request)
        }
    }

    /**
     * 操作提货
     */
    private fun doOnPick(waybill: UWaybill) {
        // The pick-up counterpart of doUnLoad. It checks the district against the waybill's origin
        // area; a match shows the connection tip that leads to PickUpImgActivity, and a mismatch
        // offers navigation to the origin (type 1).
        loadingView.show()
        AmapLocationUtil.getInstance(requireActivity())
            .getLocation(object : OnGetLocationListener {
                override fun onReceiveLocation(aMapLocation: AMapLocation) {
                    loadingView.dismiss()
                    val district = aMapLocation.district
                    if (district.isNullOrEmpty()) {
                        showToast("定位信息为空！")
                        return
                    }
                    val fromarea = waybill.fromarea
                    if (null != fromarea && district.contains(fromarea)) {
                        showConnectTips(waybill)
                    } else {
                        val msg = "你当前处于 [ $district ] 请到 [" + waybill.fromcity + " - $fromarea ]提货!"
                        if (null != fromarea) {
                            showLocationTips(waybill, fromarea, msg, 1)
                        }
                    }
                }

                override fun onGetLocationFail(errorCode: String, errorInfo: String) {
                    loadingView.dismiss()
                    showToast("获取位置信息失败：$errorInfo")
                }
            })
    }

    /**
     * Caches the waybill so checkOwnerPayResLiveData can pass it to doOnPick once payment is
     * confirmed.
     */
    private fun checkOwnerPayRes(waybill: UWaybill) {
        waybillViewModel.mWaybill = waybill
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf("waybillId" to "${waybill.waybillid}")
        )
        loadingView.show()
        waybillViewModel.checkOwnerPayRes(request)
    }

    /**
     * The in-progress check sends no parameters; the cached mWaybill is what inProgressLiveData
     * uses afterwards.
     */
    private fun checkInProgress(waybill: UWaybill) {
        waybillViewModel.mWaybill = waybill
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(

            )
        )
        loadingView.show()
        waybillViewModel.inProgress(request)
    }

    /**
     * Requests location permissions only when they are missing and none was denied before; after a
     * denial it only shows a toast. The request itself is asynchronous, so the check below sees
     * the state from before this call, and a fresh grant reaches the background request through
     * onPermissionsGranted instead.
     */
    private fun getPersimmions() {
        if (!EasyPermissions.hasPermissions(requireActivity(), *PermisDatas.locationPermis)) {
            if (!EasyPermissions.somePermissionDenied(this, *PermisDatas.locationPermis)) {
                EasyPermissions.requestPermissions(
                    this,
                    "${resources.getString(R.string.app_name)}应用需要申请定位权限用于电子围栏预警和运输轨迹存储，以保证运单真实性",
                    LOCATION_PERMISSION_REQUEST_CODE,
                    *PermisDatas.locationPermis
                )
            } else {
                showToast("请打开${resources.getString(R.string.app_name)}定位权限，否则可能会影响某些功能正常使用")
            }
        }
        if (EasyPermissions.hasPermissions(requireActivity(), "android.permission.ACCESS_FINE_LOCATION") || EasyPermissions.hasPermissions(requireActivity(), "android.permission.ACCESS_COARSE_LOCATION")) {
            getBackgroundLocationPersimmions()
        }
        // The map services and location client privacy flags are set as shown and agreed on every
        // call, whatever the permission outcome.
        ServiceSettings.updatePrivacyShow(requireActivity(), true, true)
        ServiceSettings.updatePrivacyAgree(requireActivity(), true)
        AMapLocationClient.updatePrivacyShow(requireActivity(), true, true)
        AMapLocationClient.updatePrivacyAgree(requireActivity(), true)
    }

    /**
     * Background location exists only as a separate permission on Android 10 (Q) and later. It is
     * requested only when the PermisDatas constant is non-empty and not yet granted.
     */
    private fun getBackgroundLocationPersimmions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!PermisDatas.ACCESS_BACKGROUND_LOCATION.isNullOrEmpty() &&
                !EasyPermissions.hasPermissions(requireActivity(), PermisDatas.ACCESS_BACKGROUND_LOCATION)) {
                EasyPermissions.requestPermissions(
                    this,
                    "${resources.getString(R.string.app_name)}应用需要申请后台始终定位权限，否则可能会影响某些功能正常使用。",
                    BACKGROUND_LOCATION_REQUEST_CODE,
                    PermisDatas.ACCESS_BACKGROUND_LOCATION
                )
            }
        }
    }

    /**
     * The first step of accepting a waybill: caches it, then loads the driver's bank cards for
     * bankCardLiveData.
     */
    private fun getUserBankList(waybill: UWaybill) {

        waybillViewModel.mWaybill = waybill
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(

            )
        )
        loadingView.show()
        waybillViewModel.bankCardList(request)
    }


    /**
     * The page number is advanced before sending; waybillLoadMoreLiveData undoes this on failure.
     */
    private fun loadMore() {
        waybillViewModel.pageCurrent += 1
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(
                "type" to "${waybillViewModel.type}",
                "current" to "${waybillViewModel.pageCurrent}",
                "size" to "${waybillViewModel.pageSize}"
            )
        )
        waybillViewModel.loadMoreWaybill(request)
    }

    /**
     * Empties the shared list and shows it empty at once, then asks for page 1 with the current
     * type and page size. The refresh observer appends the new records to that emptied list.
     */
    private fun refreshDatas() {
        waybillViewModel.waybillList.clear()
        adapter?.setData(waybillViewModel.waybillList)
        waybillViewModel.pageCurrent = 1
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(
                "type" to "${waybillViewModel.type}",
                "current" to "${waybillViewModel.pageCurrent}",
                "size" to "${waybillViewModel.pageSize}"
            )
        )
        waybillViewModel.refreshWaybill(request)
    }

    /**
     * HEALTHY_REQUEST_CODE resumes accepting from the bank-card list. REQUEST_CODE brings back the
     * pick-up containers, which are cached for doPS before the tonnage check with modifyType 1.
     * Results other than RESULT_OK and results missing extras are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HEALTHY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (null != data && data.hasExtra("waybill")) {
                val uWaybill = data.getSerializableExtra("waybill") as UWaybill
                getUserBankList(uWaybill)
            }
        } else if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (null != data && data.hasExtra("waybill") && data.hasExtra("list")) {
                val uWaybill = data.getSerializableExtra("waybill") as UWaybill
                val list = data.getParcelableArrayListExtra<ContainerEntity>("list")
                if (null != list) {
                    waybillViewModel.containerList = list

                    checkDriverModifyUnit(uWaybill, 1)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_waybill

    override fun initView(view: View) {
        waybillViewModel.type = requireArguments().getInt("type", 0)
        refreshLayout.setRefreshFooter(ClassicsFooter(requireActivity()))
        // Casts the layout's refresh header, so a header of any other type makes this throw
        // ClassCastException.
        materialHeader = (refreshLayout.refreshHeader as MaterialHeader)
        materialHeader?.let {
            it.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            it.setColorSchemeResources(R.color.login_register_text_clolor)
            it.setShowBezierWave(true)
        }
        // The adapter gets the view model's list; later setData calls pass that same list after it
        // has been cleared or extended.
        adapter = WaybillAdapter(requireActivity(), waybillViewModel.waybillList, waybillViewModel.type)

        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        // Starts in the empty state until the first refresh reply switches it.
        multipleStatusView.showEmpty()

        refreshLayout.setOnRefreshListener {
            refreshDatas()
        }

        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }

        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                if (entity is UWaybill) {
                    val uWaybill = entity
                    GoodsDetailsActivity.startAction(requireActivity(), uWaybill)
                }
            }

            // Checks location permissions first, then starts the accept chain; the permission
            // result does not gate the bank-card request.
            override fun onReceiveClick(idx: Int, waybill: UWaybill) {
                getPersimmions()
                getUserBankList(waybill)
            }

            // Pick-up starts with the in-progress check; the location check, container photos,
            // tonnage check and doPS follow from the observers.
            override fun onPickClick(idx: Int, waybill: UWaybill) {
                checkInProgress(waybill)
            }

            override fun onUnoadClick(idx: Int, waybill: UWaybill) {
                getPersimmions()
                doUnLoad(waybill)

            }

            override fun onEvaluateClick(idx: Int, waybill: UWaybill) {
                showEvaluateView(waybill)
            }

            override fun onCallPhone(idx: Int, waybill: UWaybill) {
                val request = RequestEntity(
                    headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
                    map = mapOf("waybillId" to "${waybill.waybillid}")
                )
                loadingView.show()
                waybillViewModel.getMixcomNum(request)
            }

            override fun onTakePicClick(idx: Int, waybill: UWaybill) {
                UpLoadImgActivity.startAction(requireActivity(), waybill)
            }

            override fun onGuideClick(idx: Int, waybill: UWaybill) {
                toEndGuide(waybill)
            }

            // The pause, restart and stop callbacks all start at waybillSystem with types 1, 2 and
            // 3. Any exception thrown while the request is built and sent is toasted and printed.
            override fun onPauseLocation(idx: Int, waybill: UWaybill) {
                // 停用操作
                try {
                    waybillSystem(waybill, 1)
                } catch (e: Exception) {
                    e.message?.let { showToast(it) }
                    e.printStackTrace()
                }
            }

            override fun onRestartLocation(idx: Int, waybill: UWaybill) {
                // 重启操作
                try {
                    waybillSystem(waybill, 2)
                } catch (e: Exception) {
                    e.message?.let { showToast(it) }
                    e.printStackTrace()
                }
            }

            override fun onStopLocation(idx: Int, waybill: UWaybill) {
                // 停止操作
                try {
                    waybillSystem(waybill, 3)
                } catch (e: Exception) {
                    e.message?.let { showToast(it) }
                    e.printStackTrace()
                }
            }
        })

        // Loads more when scrolling stops with the last item fully visible and the last movement
        // was downward. isSlidingToLast keeps the sign of the latest dy, so an upward fling that
        // ends at the bottom does not trigger a load.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem = manager?.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = manager?.itemCount
                    if (totalItemCount != null && lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                        refreshLayout.autoLoadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = dy > 0
            }
        })

        // Subscribes to RxBus and registers all LiveData observers once the view exists.
        initBus()
        initDataInfo()
    }

    /**
     * Fields are checked in order and only the first empty one is reported. Navigation starts only
     * when latitude, longitude and address are all present.
     */
    private fun toEndGuide(uWaybill: UWaybill) {
        val tolat = uWaybill.tolat
        val tolong = uWaybill.tolong
        val tolocation = uWaybill.tolocation
        when {
            tolat.isNullOrEmpty() -> {
                showToast("到货地纬度为空！")
            }
            tolong.isNullOrEmpty() -> {
                showToast("到货地经度为空！")
            }
            tolocation.isNullOrEmpty() -> {
                showToast("到货地地址为空！")
            }
            else -> {
                doGuide(tolat, tolong, tolocation)
            }
        }
    }

    private fun toStartGuide(uWaybill: UWaybill) {
        val fromlat = uWaybill.fromlat
        val fromlong = uWaybill.fromlong
        val tolocation = uWaybill.fromlocation
        when {
            fromlat.isNullOrEmpty() -> {
                showToast("提货地纬度为空！")
            }
            fromlong.isNullOrEmpty() -> {
                showToast("提货地经度为空！")
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
            }
            tolocation.isNullOrEmpty() -> {
                showToast("提货地地址为空！")
            }
            else -> {
                doGuide(fromlat, fromlong, tolocation)
            }
        }
    }

    /**
     * The picked index selects the map app: 0, 1 and 2 each check their app is installed before
     * handing over the coordinates and address. Any other index does nothing.
     */
    private fun doGuide(lat: String, lon: String, address: String) {
        MapTypeDialog.showView(childFragmentManager, "MapTypeView", object : OnMapSelectListener {
            override fun onSelect(type: Int) {
                when (type) {
                    0 -> {
                        if (!MapUtils.isInstalled(requireActivity(), MapUtils.GAODE_MAP)) {
                            showToast("未安装高德地图！")
                            return
                        }
                        MapUtils.goToAmap(requireActivity(), lat, lon, address)
                    }
                    1 -> {
                        if (!MapUtils.isInstalled(requireActivity(), MapUtils.BAIDU_MAP)) {
                            showToast("未安装百度地图！")
                            return
                        }
                        MapUtils.goToBaidu(requireActivity(), lat, lon, address)
                    }
                    2 -> {
                        if (!MapUtils.isInstalled(requireActivity(), MapUtils.TENXUN_MAP)) {
                            showToast("未安腾讯地图！")
                            return
                        }
                        MapUtils.goToTenCent(requireActivity(), lat, lon, address)
                    }
                }
            }
        })
    }

    private fun showEvaluateView(waybill: UWaybill) {
        EvaluateDialog.showView(childFragmentManager, "EvaluateView", object : OnEvaluateListener {
            override fun onComplate(entity: EvaluateEntity) {
                doEvaluate(waybill, entity)
            }

            override fun onClose() {

            }
        })
    }

    private fun doEvaluate(waybill: UWaybill, entity: EvaluateEntity) {

        // Sends the six rating fields from the dialog under the server's own parameter names; the
        // reply refreshes the list.
        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(
                "waybillid" to "${waybill.waybillid}",
                "adminpingjia" to "${entity.adminpingjia}",
                "huozhupingjia" to "${entity.huozhupingjia}",
                "zhuanghuojishi" to "${entity.zhuanghuojishi}",
                "huozhutaidu" to "${entity.huozhutaidu}",
                "jiesuan" to "${entity.jiesuan}",
                "shouhuojishi" to "${entity.shouhuojishi}"
            )
        )
        loadingView.show()
        waybillViewModel.waybillEval(request)
    }

    /**
     * Enforces the card type each business type requires: non-type-5 waybills need cardtype 3 and
     * type 5 needs cardtype 1. A valid card leads to the signing tip. When userInfo or the cached
     * waybill is missing, the selection is dropped.
     */
    private fun showSelectCardView(banklist: ArrayList<BankCardEntity>?) {
        if (banklist.isNullOrEmpty()) {
            showToast("银行卡信息为空！")
            return
        }
        SelectCardDialog.showView(
            banklist,
            childFragmentManager,
            "BankCardView",
            object : OnItemClickListener {
                override fun <T> onItemClick(idx: Int, entity: T) {
                    if (entity is BankCardEntity) {
                        val data = entity
                        val cardtype = data.cardtype

                        val userInfo = waybillViewModel.userInfo
                        if (null == userInfo) {
                            showToast("用户信息为空，请重新登录！")
                            return
                        }
                        // True when the card holder's name is not the driver's name; it chooses
                        // tip type 1 instead of 0.
                        val isChecked = userInfo.drivername != data.name
                        val waybill = waybillViewModel.mWaybill
                        if (null != waybill) {
                            if (5 != waybill.businesstype) {
                                if (cardtype != 3) {
                                    showToast("该运单为干线运输运单，必须选择银行卡账户类型")
                                    return
                                } else {
                                    // 签约提示
                                    showBestSignTips(data, if (isChecked) 1 else 0)
                                }
                            } else {
                                if (cardtype != 1) {
                                    showToast("该运单为货运在线运单，必须选择支付宝账户类型")
                                    return
                                } else {
                                    // 签约提示
                                    showBestSignTips(data,2)
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * 接单
     */
    private fun doOnReceive() {
        // Takes the waybill with the cached card. A null waybill or card becomes the text "null"
        // through the string templates.
        val waybill = waybillViewModel.mWaybill
        val bankCard = waybillViewModel.mBankCard

        val request = RequestEntity(
            headers = mapOf("Authorization" to "bearer ${waybillViewModel.token}"),
            map = mapOf(
                "id" to "${waybill?.id}",
                "bankCardId" to "${bankCard?.id}",
                "system" to "Android"
            )
        )
        loadingView.show()
        waybillViewModel.takeWaybill(request)

    }

    /**
     * Both buttons open PickUpImgActivity, so the tip is informational only.
     */
    private fun showConnectTips(waybill: UWaybill) {
        val string = resources.getString(R.string.connect_tips)
        DialogView.showView(
            string,
            childFragmentManager,
            "connectTips",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    startPickUpImg(waybill)
                }

                override fun onCancel() {
                    startPickUpImg(waybill)
                }
            })
    }

    private fun startPickUpImg(waybill: UWaybill) {
        val intent = Intent(requireActivity(), PickUpImgActivity::class.java)
        intent.putExtra("waybill", waybill)
        // Started for a result so onActivityResult can receive the container list under
        // REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE)

    }

    /**
     * Subscribed on the io scheduler and observed on the main thread, so refreshDatas touches the
     * views on the main thread. Only EventEntity type 7 triggers a refresh.
     */
    private fun initBus() {
        mCompositeDisposable.add(RxBus.instance.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { o: Any? ->
                if (o is EventEntity) {
                    if (o.type == 7) {
                        refreshDatas()
                    }
                }
            }))
    }

    /**
     * type 1 navigates to the pick-up origin and any other value to the destination, matching the
     * calls from doOnPick and doUnLoad.
     */
    private fun showLocationTips(waybill: UWaybill, area: String, tips: String, type: Int) {
        LocationMapDialog.showView(
            childFragmentManager,
            "locationTips",
            area,
            tips,
            object : OnLocationMapListener {
                override fun onGuideClick() {
                    if (type == 1) {
                        toStartGuide(waybill)
                    } else {
                        toEndGuide(waybill)
                    }
                }
            })
    }

    private fun showInProgressView(msg: String?) {
        TipsView.showView(msg, childFragmentManager, "nProgressView", object : OnButtonClickListener {
            override fun onPositiveClick() {
            }
        })
    }

    private fun delWaybillRemindInfo(waybill: UWaybill) {
        waybillViewModel.delWaybillRemind(waybill)
    }

    /**
     * The sheet has a single entry; selecting it goes through the CALL_PHONE permission check
     * before dialing.
     */
    private fun showMobileView(mobile : String) {
        XPopup.Builder(context)
            .isDarkTheme(false)
            .isViewMode(true)
            .hasBlurBg(true)
            .isDestroyOnDismiss(true)
            .borderRadius(XPopupUtils.dp2px(context, 15f))
            .asBottomList(
                "货主电话",
                arrayOf(
                    "呼叫 ：${mobile}",
                ),
                OnSelectListener { _, text ->
                    checkPhonePersimmions(mobile)
                }
            ).show()
    }

    /**
     * Without permission the number is kept in phonwNum and the call resumes in
     * onPermissionsGranted; with permission it dials at once.
     */
    private fun checkPhonePersimmions(num : String?) {
        if (!EasyPermissions.hasPermissions(requireActivity(), *PermisDatas.callPhonePermis)) {
            EasyPermissions.requestPermissions(
                this,
                "货运快车应用需要申请打电话权限",
                PHONE_PERMISSION_REQUEST_CODE,
                *PermisDatas.callPhonePermis
            )
            phonwNum = num
        }else {
            doCall(num)
        }
    }

    private fun doCall(num : String?){
        if (num != null) {
            // ACTION_CALL dials directly rather than opening the dialer, which is why the
            // CALL_PHONE permission is checked first.
            val intent = Intent(Intent.ACTION_CALL)
            val data = Uri.parse("tel:$num")
            intent.data = data
            startActivity(intent)
        }
    }

    private fun showCompanyInfoEmptyView(msg : String) {
        TipsView.showView(msg, childFragmentManager, "CompanyInfoEmpty",
            object : OnButtonClickListener {
                override fun onPositiveClick() {
                }
            }
        )
    }

    private fun showModifyUnitView() {
        val waybill = waybillViewModel.mWaybill
        if (waybill == null) {
            showToast("运单信息为空")
            return
        }

        XPopup.Builder(requireActivity())
            .hasStatusBarShadow(false)
            .hasNavigationBar(true)
            .isDestroyOnDismiss(true)
            .autoOpenSoftInput(true)
            .isDarkTheme(false)
            .asInputConfirm(
                "提示",
                "按照过磅数据填写真实数据，如错误填写将影响运费到账",
                "${waybill.ucreditid}",
                "",
                OnInputConfirmListener { text ->
                    if (!text.isNullOrEmpty()) {
                        modifyUnit(text)
                    } else {
                        showToast("输入吨位为空")
                    }
                },
                OnCancelListener { },
                R.layout.layout_dialog_modify_unit
            )
            .show()
    }

    private fun showFaceView(msg : String) {
        DialogView.showView(
            "提示",
            msg,
            "取消",
            "去刷脸",
            childFragmentManager,
            "RZTips",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    getFaceSign()
                }

                override fun onCancel() {
                }
            })
    }

    private fun showFaceTestView(account: String, name: String, identity: String, errorMsg: String) {
        FactTestDialog.showView(childFragmentManager, "FaceTestView", account, name, identity, errorMsg)
    }

    /**
     * Forwards the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied with the same request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Without a token no refresh is started. autoRefresh fires the refresh listener, which calls
     * refreshDatas.
     */
    override fun initData() {
        val token = waybillViewModel.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        refreshLayout.autoRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.clear()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == PHONE_PERMISSION_REQUEST_CODE) {
            showToast("未获取允许拨打电话权限")
        }else if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            showToast("定位权限申请失败！")
        } else if (requestCode == BACKGROUND_LOCATION_REQUEST_CODE) {
            // Records the time of the background-location denial in the view model before offering
            // the app settings screen.
            waybillViewModel.setLocationPermisDenied(DateUtils.getStringNowTime())
            showToast("后台定位权限申请失败！")
            showToSettingView()
        }
    }

    private fun showToSettingView() {
        DialogView.showView(
            "你可以在【权限管理】-> 【位置信息】中设置应用定位权限【始终允许】，否则可能会影响某些功能使用",
            childFragmentManager,
            "ToAppSettingView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    // Opens this app's system details page; any exception from starting it is
                    // ignored.
                    try {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                        startActivity(intent)
                    } catch (_: Exception) {

                    }
                }

                override fun onCancel() {

                }
            })
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == PHONE_PERMISSION_REQUEST_CODE) {
            phonwNum?.let {
                doCall(it)
            }
        }else if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // A granted foreground location permission, fine or coarse, is followed by the
            // background request.
            if (perms.contains("android.permission.ACCESS_FINE_LOCATION") ||
                perms.contains("android.permission.ACCESS_COARSE_LOCATION")
            ) {
                getBackgroundLocationPersimmions()
            }
        }
    }

    private fun showStudyEduTips(msg: String) {
        DialogView.showView(
            "提示",
            msg,
            "取消",
            "去学习",
            childFragmentManager,
            "EduTips",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    doStartSafetyEdu()
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Reached when takeWaybill is refused for a missing safety course. The driver's details are
     * turned into a signed course URL by SafetyEduUtils.
     */
    private fun doStartSafetyEdu() {
        val userInfo = waybillViewModel.userInfo
        toStartSafetyEdu(userInfo)
    }

    private fun toStartSafetyEdu(uDriver: UDriver) {
        val signUrl = SafetyEduUtils.getSignUrl(uDriver)

        val intent = Intent(requireActivity(), StudyActivity::class.java)
        // StudyActivity reads the course URL and a colour string from these two extras.
        intent.putExtra("tongan_lms_url", signUrl)
        intent.putExtra("tongan_lms_status", "#FF2F2F2F")
        startActivity(intent)
    }
}
