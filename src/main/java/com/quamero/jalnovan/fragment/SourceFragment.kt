/*
 * Shows a paged list of freight sources that the driver can filter by start and end area, refresh,
 * page through, call the shipper about, grab, or bid on. Each user action builds a RequestEntity
 * from a bearer-token header and a string body map and hands it to SourceViewModel. Results come
 * back through LiveData observers registered in initEvent, which update the list, the status view
 * and the refresh layout, and dismiss the loading popup. The list, page number, area filter and
 * the waybill and mode awaiting a car list all live in the view model. initView must create the
 * adapter and popup before initEvent wires listeners to them, and initData starts the first load
 * through autoRefresh.
 */
package com.quamero.jalnovan.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.BiddingDetailsActivity
import com.quamero.jalnovan.activity.SearchTaskActivity
import com.quamero.jalnovan.activity.SourceDetailActivity
import com.quamero.jalnovan.adapter.SourceAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.interface_.OnAddressSelectListener
import com.quamero.jalnovan.interface_.OnBiddingListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.interface_.OnSourceItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.waybill.SourceViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.BiddingDialog
import com.quamero.jalnovan.view.CustomPartShadowPopupView
import com.quamero.jalnovan.view.MultipleStatusView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.util.XPopupUtils
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import pub.devrel.easypermissions.EasyPermissions
import java.util.ArrayList

//货源
class SourceFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

    /**
     * Request code that ties the phone-permission request to the EasyPermissions callbacks below,
     * which ignore any other code.
     */
    private val PHONE_PERMISSION_REQUEST_CODE: Int = 1003
    private val TAG = SourceFragment::class.java.simpleName

    /**
     * Created on first use, so requireActivity() is only called once the fragment is attached; the
     * same popup is shown before each request and dismissed by the matching observer.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(requireActivity())
    }

    private val SDK_PAY_FLAG = 1

    companion object {
        @JvmStatic
        fun newInstance() =
            SourceFragment()
    }

    /**
     * Scoped to this fragment, so the list, paging and filter state it holds live as long as the
     * fragment does, not just its view.
     */
    private val sourceViewMode by lazy {
        ViewModelProviders.of(this).get(SourceViewModel::class.java)
    }

    /**
     * Assigned in initPicker; the search-area click listener uses it, so initPicker must run
     * before that click can happen.
     */
    private lateinit var popupView: CustomPartShadowPopupView
    private lateinit var adapter: SourceAdapter
    private var materialHeader: MaterialHeader? = null

    /**-----------------------start   拨打电话权限请求---------------------------**/
    var phonwNum: String? = null

    /**
     * If the permission is missing, the number is parked in phonwNum and the call waits for
     * onPermissionsGranted; otherwise it dials at once.
     */
    private fun checkPhonePersimmions(num: String) {
        val perms = PermisDatas.callPhonePermis
        if (!EasyPermissions.hasPermissions(requireActivity(), *perms)) {
            // 没有权限时请求打电话权限
            EasyPermissions.requestPermissions(
                this, "货运快车应用需要申请打电话权限",
                PHONE_PERMISSION_REQUEST_CODE, *perms
            )
            // Read back by onPermissionsGranted once the user allows the request.
            phonwNum = num
        } else {
            doCall(num)
        }
    }

    /**
     * The lint warning is suppressed because checkPhonePersimmions checks the call permission
     * before this runs; ACTION_CALL dials directly instead of opening the dialer.
     */
    @SuppressLint("MissingPermission")
    private fun doCall(num: String?) {
        if (num != null) {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$num")
            startActivity(intent)
        }
    }


    /**
     * Only the phone request is handled: it dials the number saved when the request was made.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == PHONE_PERMISSION_REQUEST_CODE) {
            phonwNum?.let { doCall(it) }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == PHONE_PERMISSION_REQUEST_CODE) {
            showToast("未获取允许拨打电话权限")
        }
    }

    //这里用来添加权限申请的结果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // EasyPermissions needs the raw result forwarded here so it can call onPermissionsGranted
        // or onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**-----------------------end   拨打电话权限请求---------------------------**/
    private fun doGrabOrders(carInfo: CarInfo, waydill: UWaybill) {//抢单
        // The chosen car's plate and the waybill id go in the body; the addwaybillStriveLiveData
        // observer handles the reply.
        val headers = mapOf("Authorization" to "bearer ${sourceViewMode.token}")
        val body = mapOf("carnumber" to carInfo.licenseplateno,
            "id" to waydill.id.toString())
        loadingView.show()
        sourceViewMode.addwaybillStrive(RequestEntity(headers, body))
    }

    /**
     * Starts a filtered search from page 1. Unlike refreshDatas it keeps startArea and endArea, so
     * the filter just chosen in the picker is sent.
     */
    private fun doSearchSource() {//搜索货源
        sourceViewMode.pageCurrent = 1
        sourceViewMode.mList.clear()
        adapter.setData(sourceViewMode.mList)
        getSourceInfo()
    }

    /**
     * biddingPrice arrives already converted by showBiddingView into whole hundredths as a string,
     * for example "1250" for 12.5.
     */
    private fun doSubmitBidding(licenseplateno: String, biddingPrice: String, waydill: UWaybill) {//提交竞价
        val headers = mapOf("Authorization" to "bearer ${sourceViewMode.token}")
        val body = mapOf("plateNum" to licenseplateno,
            "biddingPrice" to biddingPrice,
            "striveId" to waydill.id.toString())
        loadingView.show()
        sourceViewMode.saveBydriver(RequestEntity(headers, body))
    }

    /**
     * type is 1 for grabbing and 2 for bidding. The waybill and type are stored in the view model
     * because the reply arrives later in the myCarsLiveData observer, which reads them back.
     */
    private fun getDriverCarList(waybill: UWaybill, type: Int) {//获取司机车辆列表

        val headers = mapOf("Authorization" to "bearer ${sourceViewMode.token}")
        loadingView.show()
        // Must be set before getMyCars so the observer finds the mode and waybill when the car
        // list returns.
        sourceViewMode.sourceSelcetType = type
        sourceViewMode.waybill = waybill
        sourceViewMode.getMyCars(RequestEntity(headers, emptyMap<String,String>()))
    }

    /**
     * Requests the page in pageCurrent; results go to refreshLiveData, whose observer appends them
     * to mList, so callers clear mList first.
     */
    private fun getSourceInfo() {
        val headers = mapOf("Authorization" to "bearer ${sourceViewMode.token}")
        val body: MutableMap<String, String> = mutableMapOf(
            "type" to "0",
            "current" to sourceViewMode.pageCurrent.toString(),
            "size" to sourceViewMode.pageSize.toString()
        )
        // Area filters are sent only when set, so an empty area means the server gets no filter
        // for that end.
        if (!sourceViewMode.startArea.isNullOrEmpty()) {
            body["fromArea"] = sourceViewMode.startArea
        }
        if (!sourceViewMode.endArea.isNullOrEmpty()) {
            body["toArea"] = sourceViewMode.endArea
        }
        sourceViewMode.refreshWaybillStrive(RequestEntity(headers, body))
    }

    /**
     * Registers all click, refresh, scroll, adapter and LiveData listeners; it needs the adapter
     * and popupView from initView and initPicker to exist already.
     */
    private fun initEvent() {
        requireView().findViewById<TextView>(R.id.tv_search_id).setOnClickListener {
            val input = requireView().findViewById<EditText>(R.id.editinputid).text.toString()
            SearchTaskActivity.startAction(requireActivity(), input.ifEmpty { "" })
        }

        // Opens the start/end area picker anchored under the top search bar.
        requireView().findViewById<RelativeLayout>(R.id.layout_search).setOnClickListener {
            popupView.show()
        }

        // Pull-to-refresh goes through refreshDatas, which also clears the area filter, so a
        // refresh always reloads the unfiltered list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                refreshDatas()
            }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                loadMore()
            }

        // Triggers load-more when scrolling stops on the last fully visible item after a downward
        // drag, and tracks a scroll distance used to flip the view model's visible flag.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // True when the most recent scroll step moved the content down the list (dy > 0).
                private var isSlidingToLast = false

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val manager = recyclerView.layoutManager as LinearLayoutManager?
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 获取最后一个完全显示的ItemPosition
                        val lastVisibleItem = manager?.findLastCompletelyVisibleItemPosition()
                        val totalItemCount = manager?.itemCount

                        // 判断是否滚动到底部、并且是向下滚动
                        if (totalItemCount != null && lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                            // For example, with 20 items, lastVisibleItem 19 and a downward drag,
                            // this starts the same loadMore as a footer pull.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .autoLoadMore()
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                    isSlidingToLast = dy > 0
                    //大于0表示正在向上滚动，小于等于0表示停止或向下滚动
                    if (sourceViewMode.distance > sourceViewMode.THRESHOLD && sourceViewMode.visible) {
                        // The flag flips only on a later scroll step after distance has crossed
                        // the limit, and distance restarts at 0 so the opposite change must build
                        // up again from scratch.
                        sourceViewMode.visible = false
                        sourceViewMode.distance = 0f
                    } else if (sourceViewMode.distance < -20 && !sourceViewMode.visible) {
                        sourceViewMode.visible = true
                        sourceViewMode.distance = 0f
                    }
                    // Distance grows only in the direction that would flip the flag. For example,
                    // while visible, steps of dy 10 add up until distance passes THRESHOLD; while
                    // hidden, steps of dy -10 push it below -20 after three steps, and the next
                    // step shows it again.
                    if (sourceViewMode.visible && dy > 0 || !sourceViewMode.visible && dy < 0) {
                        sourceViewMode.distance += dy
                    }
                }
            })

        //Adapter 监听
        adapter.setOnItemClickListener(object : OnSourceItemClickListener {
            // Grabbing first fetches the driver's cars (mode 1), since a plate number is needed
            // before the grab request can be sent.
            override fun onQDClick(idx: Int, waybill: UWaybill) {//抢单
                getDriverCarList(waybill, 1)
            }

            // Asks the server for the shipper's number for this waybill; getMixcomNumLiveData's
            // observer shows it in a bottom list.
            override fun onCallPhone(idx: Int, waybill: UWaybill) {//呼叫货主
                val headers = mapOf("Authorization" to "bearer ${sourceViewMode.token}")
                val body = mapOf("waybillId" to waybill.waybillid.toString())
                loadingView.show()
                sourceViewMode.getMixcomNum(RequestEntity(headers, body))
            }

            // Opens the detail screen only when the waybill has a number; otherwise only a toast
            // is shown.
            override fun onItemClick(idx: Int, waybill: UWaybill) {
                waybill.waybillid?.let { SourceDetailActivity.startAction(requireActivity(), it) }
                    ?: showToast("运单号为空")
            }

            override fun onJJClick(idx: Int, waybill: UWaybill) {//竞价
                getDriverCarList(waybill, 2)
            }

            // Matchmaking grabs use the same car-fetch path and mode 1 as a normal grab.
            override fun onMatchMakingRob(idx: Int, waybill: UWaybill) {//撮合抢单
                getDriverCarList(waybill, 1)
            }

            override fun onRecordClick(idx: Int, waybill: UWaybill) {//竞价记录
                BiddingDetailsActivity.startAction(requireActivity())
            }
        })

        //刷新 list
        sourceViewMode.refreshLiveData.observe(viewLifecycleOwner) { result ->
            LogUtil.d(TAG, result.toString())
            // Success needs both a value and code 0. A failed Result or a non-zero code shows the
            // error state, and any exception message is shown as a toast.
            val responseEntity = result.getOrNull()
            if (responseEntity != null && responseEntity.code == 0) {
                val records = responseEntity.data.records
                val total = responseEntity.data.total
                val tv = requireView().findViewById<TextView>(R.id.tv_all_msg)
                tv.text = "共${total}条数据"
                // Records are appended, so the list holds only this result because refreshDatas or
                // doSearchSource cleared mList before the request.
                if (!records.isNullOrEmpty()) {
                    sourceViewMode.mList.addAll(records)
                    adapter.setData(sourceViewMode.mList)
                    val multiplestatusview =
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                    multiplestatusview?.showContent()
                } else {
                    val multiplestatusview =
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                    multiplestatusview?.showEmpty()
                }
            } else {
                val multiplestatusview =
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                multiplestatusview?.showError()
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishRefresh()
        }

        //加载更多 list
        sourceViewMode.loadMoreLiveDate.observe(viewLifecycleOwner) { result ->
            LogUtil.d(TAG, result.toString())
            // Same success rule as the refresh observer, but an empty page keeps the list as it is
            // and only reports that there is no more data.
            val responseEntity = result.getOrNull()
            if (responseEntity != null && responseEntity.code == 0) {
                val records = responseEntity.data.records
                val total = responseEntity.data.total
                val tv = requireView().findViewById<TextView>(R.id.tv_all_msg)
                tv.text = "共${total}条数据"
                if (!records.isNullOrEmpty()) {
                    sourceViewMode.mList.addAll(records)
                    adapter.setData(sourceViewMode.mList)
                    val multiplestatusview =
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                    multiplestatusview?.showContent()
                } else {
                    // pageCurrent is not rolled back here, so the next loadMore asks for the page
                    // after this empty one.
                    showToast("没有更多数据！")
                }
            } else {
                // Undoes the increment made in loadMore so the next load-more retries the same
                // page; the error state is shown only if nothing is on screen.
                sourceViewMode.pageCurrent -= 1
                if (sourceViewMode.mList.isEmpty()) {
                    val multiplestatusview =
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                    multiplestatusview?.showError()
                }
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMore()
        }

        //获取司机手机号
        sourceViewMode.getMixcomNumLiveDate.observe(viewLifecycleOwner) { result ->
            LogUtil.d(TAG, result.toString())
            val responseEntity = result.getOrNull()
            // A number is shown only when code is 0 and data is non-empty; the loading popup is
            // dismissed in every case.
            if (responseEntity != null && responseEntity.code == 0) {
                val data = responseEntity.data
                if (!data.isNullOrEmpty()) {
                    showMobileView(data)
                } else {
                    showToast("获取司机手机号为空")
                }
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        }

        //抢单
        sourceViewMode.addwaybillStriveLiveData.observe(viewLifecycleOwner) { result ->
            LogUtil.d(TAG, result.toString())
            val responseEntity = result.getOrNull()
            if (responseEntity != null && responseEntity.code == 0) {
                showToast("抢单成功")
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
            // The list is reloaded from page 1 whether the grab succeeded or failed, so each card
            // shows its latest state.
            refreshDatas()
        }

        //竞价
        sourceViewMode.saveBydriverLiveData.observe(viewLifecycleOwner) { result ->
            LogUtil.d(TAG, result.toString())
            val responseEntity = result.getOrNull()
            if (responseEntity != null && responseEntity.code == 0) {
                showToast("竞价成功")
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
            // The bid result, success or failure, also reloads the list from page 1.
            refreshDatas()
        }

        //获取我的车辆
        sourceViewMode.myCarsLiveData.observe(viewLifecycleOwner) { result ->
            LogUtil.d(TAG, result.toString())
            val responseEntity = result.getOrNull()
            if (responseEntity != null && responseEntity.code == 0) {
                val data = responseEntity.data
                if (!data.isNullOrEmpty()) {
                    // These were stored by getDriverCarList before the request; if either is
                    // missing, no grab or bid is attempted.
                    val waydill = sourceViewMode.waybill
                    val sourceSelcetType = sourceViewMode.sourceSelcetType
                    if (sourceSelcetType == null || waydill == null) {
                        showToast("车辆信息为空！")
                    } else {
                        setDatas(data, waydill, sourceSelcetType)
                    }
                } else {
                    showToast("车辆信息为空！")
                }
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
            // Comes after setDatas so the stored waybill and mode have already been read for this
            // reply before the view model resets them.
            sourceViewMode.clearTempData()
        }
    }

    /**
     * Builds the area picker. Each selection must be a string of exactly three dash-separated
     * parts, and only the third part is kept: "A-B-C" stores "C".
     */
    private fun initPicker() {//初始化开始地址和结束地址
        val popView = CustomPartShadowPopupView(requireActivity())
        popView.setOnAddressSelectListener(object : OnAddressSelectListener {
            override fun onSelect(start: String, end: String) {
                // A selection without a dash or without exactly three parts leaves the previously
                // stored area in place.
                if (start.isNotEmpty() && start.contains("-")) {
                    val split = start.split("-")
                    if (split.size == 3) {
                        sourceViewMode.startArea = split[2]
                    }
                }

                if (end.isNotEmpty() && end.contains("-")) {
                    val split = end.split("-")
                    if (split.size == 3) {
                        sourceViewMode.endArea = split[2]
                    }
                }

                // The search runs only when both ends are set, whether they come from this
                // selection or an earlier one.
                if (sourceViewMode.startArea.isNullOrEmpty()) {
                    showToast("起点地址为空！")
                    return
                }

                if (sourceViewMode.endArea.isNullOrEmpty()) {
                    showToast("终点地址为空！")
                    return
                }
                doSearchSource()
            }

        })
        // The popup is anchored below the top search bar, lets touches pass through it, and stays
        // open when that bar is tapped.
        popupView = XPopup.Builder(requireActivity())
            .atView(requireView().findViewById<RelativeLayout>(R.id.layout_top_search))
            .isClickThrough(true)
            .notDismissWhenTouchInView(requireView().findViewById<RelativeLayout>(R.id.layout_top_search))
            .asCustom(popView) as CustomPartShadowPopupView
    }

    /**
     * Moves to the next page before sending the request; if the request fails, the
     * loadMoreLiveDate observer moves it back.
     */
    private fun loadMore() {
        // For example, after the first load pageCurrent 1 becomes 2, so the request asks for items
        // pageSize+1 to 2×pageSize.
        sourceViewMode.pageCurrent += 1
        val headers = mapOf("Authorization" to "bearer ${sourceViewMode.token}")
        val body: MutableMap<String, String> = mutableMapOf(
            "type" to "0",
            "current" to sourceViewMode.pageCurrent.toString(),
            "size" to sourceViewMode.pageSize.toString()
        )
        if (!sourceViewMode.startArea.isNullOrEmpty()) {
            body["fromArea"] = sourceViewMode.startArea
        }
        if (!sourceViewMode.endArea.isNullOrEmpty()) {
            body["toArea"] = sourceViewMode.endArea
        }
        sourceViewMode.loadMoreWaybillStrive(RequestEntity(headers, body))
    }

    //刷新
    private fun refreshDatas() {
        sourceViewMode.pageCurrent = 1
        sourceViewMode.mList.clear()
        adapter.setData(sourceViewMode.mList)
        // Clearing both areas means getSourceInfo sends no fromArea or toArea, so the full list
        // comes back.
        sourceViewMode.startArea = ""
        sourceViewMode.endArea = ""
        getSourceInfo()
    }

    /**
     * Mode 1 grabs with the only car straight away, or asks the driver to pick when there are
     * several; mode 2 always opens the bidding dialog with the whole car list.
     */
    private fun setDatas(cars: List<CarInfo>?, waybill: UWaybill, type: Int) {
        when (type) {
            1 -> {//抢单
                if (!cars.isNullOrEmpty()) {
                    // One car means no choice is needed, so the grab request goes out without
                    // showing a picker.
                    if (cars.size == 1) {
                        doGrabOrders(cars[0], waybill)
                    } else {
                        showSelectCarView(cars as ArrayList<CarInfo>, waybill)
                    }
                }
            }
            2 -> {//竞价
                // Unlike mode 1, this branch does not check cars for null or empty before passing
                // them on.
                showBiddingView(waybill, cars as ArrayList<CarInfo>)
            }
        }
    }

    private fun showBiddingView(waybill: UWaybill, cars: ArrayList<CarInfo>) {
        // The dialog opens only when the waybill has a driver price; it is shown as a double
        // string, for example 1200 becomes "1200.0".
        waybill.driverprice?.let {
            val price = it.toDouble().toString()
            BiddingDialog.showView(price, cars, childFragmentManager, "BiddingView",
                object : OnBiddingListener {
                    override fun onSelect(num: String, cph: String) {
                        //处理好竞价之后开始调用接口
                        val amount = Math.round(num.toDouble() * 100).toString()
                        doSubmitBidding(cph, amount, waybill)
                    }
                })
        }
    }

    /**
     * A one-entry bottom list; tapping it goes through the permission check before dialing, and
     * the popup is freed when dismissed.
     */
    private fun showMobileView(phone: String) {
        XPopup.Builder(context)
            .isDarkTheme(false)
            .isViewMode(true)
            .hasBlurBg(true)
            .isDestroyOnDismiss(true)
            .borderRadius(XPopupUtils.dp2px(context, 16f).toFloat())
            .asBottomList(
                "货主电话", arrayOf("呼叫 ： $phone"),
                object : OnSelectListener {
                    override fun onSelect(position: Int, text: String?) {
                        // The position is ignored because the list has a single entry.
                        checkPhonePersimmions(phone)
                    }

                }
            )
            .show()
    }

    /**
     * Only a CarInfo item starts the grab; any other clicked item type is ignored.
     */
    private fun showSelectCarView(cars: ArrayList<CarInfo>, waybill: UWaybill) {
        SelectCarView.showView(childFragmentManager, "SelectCarView", cars,
            object : OnItemClickListener {
                override fun <T> onItemClick(idx: Int, t: T) {
                    if (t is CarInfo) {
                        doGrabOrders(t, waybill)
                    }
                }

            })
    }

    /**
     * Without a token no request is made; otherwise autoRefresh fires the refresh listener from
     * initEvent, which runs refreshDatas for page 1.
     */
    override fun initData() {
        if (sourceViewMode.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        // Relies on initEvent having registered the refresh listener already, or nothing would
        // load.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initView(v: View) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshFooter(ClassicsFooter(requireActivity()))
        // The cast assumes the layout declares a MaterialHeader as the refresh header; it then
        // takes the app's colours and a wave effect.
        materialHeader =
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as MaterialHeader
        materialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        materialHeader?.setColorSchemeResources(R.color.login_register_text_clolor)
        materialHeader?.setShowBezierWave(true)

        // The adapter is built over the view model's mList, and every observer calls setData with
        // that same list after changing it.
        adapter = SourceAdapter(requireActivity(), sourceViewMode.mList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The empty state is shown until the first refresh result replaces it with content, empty
        // or error.
        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
        // initPicker runs before initEvent so popupView and the adapter exist when listeners that
        // use them are registered.
        initPicker()
        initEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter keeps timers of its own; stopping them here ends them with the view even
        // though the view model and its list survive.
        adapter.stopTimers()
    }

    /**
     * Layout that supplies every view id looked up in this fragment.
     */
    override fun getLayoutId() = R.layout.fragment_source
}
