/*
 * Shows one type of waybill as a paged, pull-to-refresh list and runs each row's actions. initView
 * reads the type argument, the token and the stored driver JSON, wires the list, binds
 * LocationService (whose callback keeps the current district in area) and listens on CRxBus.
 * initData, refresh and loadMore share pageCurrent, mList and the adapter. Accepting a waybill is
 * a chain of callbacks: card lookup, card choice, an optional face check, then acceptance and two
 * signing posts. Pickup and delivery require area to match the waybill and pass through upload
 * activities. doPS or doSD then report to the server and to alctManager, whose callbacks post
 * alctResult.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.jalnovan.library.R
import com.jalnovan.library.api.Cons
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CompanyEntity
import com.jalnovan.library.entity.CpmttDriverBankCard
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.CspsWaybillDestination
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.ui.activity.GoodsDetailsActivity
import com.jalnovan.library.ui.activity.TakePicActivity
import com.jalnovan.library.ui.activity.UploadPSImgActivity
import com.jalnovan.library.ui.activity.UploadSDImgActivity
import com.jalnovan.library.ui.adapter.JalnoVanWWCAdapter
import com.jalnovan.library.ui.service.LocationService
import com.jalnovan.library.ui.view.EvaluateDialogFragment
import com.jalnovan.library.ui.view.FactTestDialog
import com.jalnovan.library.ui.view.LocationTextureMapViewDialog
import com.quamero.jalnovan.view.MultipleStatusView
import com.jalnovan.library.ui.view.RecyclerViewNoBugLinearLayoutManager
import com.jalnovan.library.ui.view.SelectCardDialog
import com.jalnovan.library.utils.CRxBus
import com.jalnovan.library.utils.JalnoVanAlctManager
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.jalnovan.library.utils.WbCoudFaceManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is also the ServiceConnection for LocationService and the result listener for
 * JalnoVanAlctManager. initView passes this instance to both, so onServiceConnected,
 * onServiceDisconnected, onSuccess and onError all run on it. Those callbacks feed area, psbind
 * and uploadAlctResult, which the row handlers and doPS and doSD depend on.
 */
class JalnoVanWWCFragment : CBaseFragment(), ServiceConnection, JalnoVanAlctManager.OnAlctResultListener {

    /**
     * Shared by the pickup upload screen and the unload upload screen. onActivityResult tells the
     * two flows apart only by result code: 1002 carries a CspsWaybill for doPS and 1003 carries a
     * CspsWaybillDestination for doSD. Changing this value requires no other edit, because every
     * startActivityForResult in this class uses it.
     */
    private val REQUEST_CODE = 1001
    /**
     * Read from SPreference in initView. When it is null or empty, initView returns early, and
     * initData, refresh and onDestroy test it first. Every request method passes it with !!, so a
     * request started before a non-empty token was read throws NullPointerException.
     */
    private var token: String? = null
    /**
     * List type from the fragment arguments. It is sent unchanged as "type" in the page request
     * built by initData, refresh and loadMore, so one fragment instance only ever shows one type.
     */
    private var type: String? = null
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var mMaterialHeader: MaterialHeader? = null
    private var mMultipleStatusView: MultipleStatusView? = null
    /**
     * Read by the scroll listener: while it is true, reaching the bottom of the list does not call
     * loadMore. The next page is also requested only when the user was scrolling down.
     */
    private var isLoadMoreEmpty = false
    /**
     * The same list object is handed to the adapter in initView. refresh and initData clear it
     * before the first page is added, loadMore appends to it, and setDatas passes the same
     * instance back to the adapter after every change.
     */
    private var mList = ArrayList<CspsWaybill>()
    private var driverId: String? = null
    private var adapter: JalnoVanWWCAdapter? = null
    /**
     * pageSize is fixed at 10 rows per request and is sent as "pageSize" alongside "pageNum".
     */
    private val pageSize = 10
    /**
     * 1-based page number sent as "pageNum". Example: two successful loadMore calls move it from 1
     * to 3. A third loadMore moves it to 4, and if that page comes back empty it returns to 3, so
     * the next scroll asks for page 4 again.
     */
    private var pageCurrent = 1
    /**
     * One dialog instance is reused by every blocking request. showF runs before the call, and
     * dismissAllowingStateLoss runs in both the success and error consumers, which lets the
     * dismissal run even after the fragment's state has been saved. doEvaluate, getCompanyInfo,
     * the two signing posts and uploadAlctResult do not show it.
     */
    val loadingView = CLoadingDialogFragment.getInstance()
    private var mobile: String? = null
    private var mCpmttDriverInfo: CpmttDriverInfo? = null
    /**
     * Binder from LocationService. It is set in onServiceConnected and cleared in
     * onServiceDisconnected. The pickup and delivery handlers call startLocationService through it
     * when no district is known yet, and they skip that call while it is null.
     */
    private var psbind: LocationService.MyBind? = null
    /**
     * Created in initView with this fragment as its result listener. doPS and doSD call alctPickup
     * and alctUnLoad on it after the server accepts the step, and its outcome returns through
     * onSuccess or onError.
     */
    private var alctManager: JalnoVanAlctManager? = null
    /**
     * District from the last location fix whose errorCode was 0; it stays null until such a fix
     * arrives. Pickup and delivery clicks test it with contains against the waybill's from or to
     * area. If area and fromArea are the same district name, the upload screen opens; any other
     * district shows the map dialog instead.
     */
    private var area: String? = null
    /**
     * Created in initBus. It holds the bus subscription and the requests started by initData,
     * refresh and loadMore, and onDestroy clears it. All other requests in this class are
     * subscribed without being added, so they run to completion.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * Stores the type under the key "type" in the arguments Bundle, which Android restores when
     * the fragment is recreated; initView reads it back under the same key.
     */
    companion object {
        @JvmStatic
        fun newInstance(type: String) =
            JalnoVanWWCFragment().apply {
                val bundle = Bundle()
                bundle.putString("type", type)
                arguments = bundle
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_jalnovan_wwc
    }

    /**
     * Order matters here. The list, the adapter and initEvent are set up before the token check,
     * so the empty view and the listeners exist even when the method returns early. Service
     * binding, the alct manager and the bus subscription are set up only once a token exists.
     * initView must run before initData, because initData uses the views, the adapter and driverId
     * set here.
     */
    override fun initView(view: View) {
        type = arguments?.getString("type")
        smartRefreshLayout = requireView().findViewById(R.id.wwc_RefreshLayout)
        // The cast assumes the layout's refresh header is a MaterialHeader; any other header type
        // throws ClassCastException at this point.
        mMaterialHeader = smartRefreshLayout?.refreshHeader as MaterialHeader
        this.mMaterialHeader!!.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        this.mMaterialHeader!!.setColorSchemeResources(R.color.actionbar_color)
        this.mMaterialHeader!!.setShowBezierWave(true)
        mMultipleStatusView = requireView().findViewById(R.id.wwc_MultipleStatusView)
        // The list starts in the empty state. The first list response that returns rows switches
        // it to content, and errors switch it to the error view.
        mMultipleStatusView!!.showEmpty()
        requireView().findViewById<RecyclerView>(R.id.wwc_RecyclerView).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.wwc_RecyclerView).layoutManager =
            RecyclerViewNoBugLinearLayoutManager(activity)
        // activity!! requires an attached fragment, which is the case while the view is being set
        // up. mList is passed by reference, so later changes to it reach the adapter together with
        // setDatas.
        adapter = JalnoVanWWCAdapter(activity!!, mList)
        requireView().findViewById<RecyclerView>(R.id.wwc_RecyclerView).adapter = adapter
        initEvent()

        // Without a token, the dialog offers to go to login and the method stops. No service is
        // bound and no bus subscription exists in that case, and onDestroy uses the same test to
        // skip unbindService.
        token = SPreference.getInstance(activity!!).token
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        // userinfo holds CpmttDriverInfo as JSON. The !! throws if the preference is null, while
        // an empty string shows the relogin dialog. In both dialog cases, driverId, mobile and
        // mCpmttDriverInfo stay null, yet the method goes on to bind the service.
        val userInfo = SPreference.getInstance(activity!!).userinfo!!
        if (userInfo.isNotEmpty()) {
            // The date pattern must match how the stored driver JSON writes its date fields;
            // otherwise Gson fails to parse them and the call throws instead of returning a
            // driver. setBankCardDatas uses the same pattern for the server copy.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val uDriverInfo = gson.fromJson(userInfo, CpmttDriverInfo::class.java)
            if (uDriverInfo != null) {
                driverId = uDriverInfo.id
                mobile = uDriverInfo.phone
                mCpmttDriverInfo = uDriverInfo
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }

        val locationService = Intent(activity, LocationService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later
        // in onServiceConnected, so psbind and area are null until then, and a row tapped that
        // early only shows the missing-location toast.
        activity!!.bindService(locationService, this, Context.BIND_AUTO_CREATE)

        alctManager = JalnoVanAlctManager.newInstance(activity)
        alctManager!!.setOnAlctResultListener(this)
        initBus()
    }

    /**
     * Subscribes to the app-wide CRxBus and delivers events on the main thread, because refresh
     * touches views. Only an RxBusEvent of type WAYBILL_UNDOWN_REFRASH triggers refresh; other
     * objects are ignored. The WAYBILL_COUNT_REFRASH event that refresh sends is a different type,
     * so it does not loop back into this subscriber.
     */
    private fun initBus() {
        mCompositeDisposable = CompositeDisposable()
        val disposable = CRxBus.getInstance().toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event: Any? ->
                if (event is RxBusEvent) {
                    if (event.type == RxBusEvent.Event.WAYBILL_UNDOWN_REFRASH) {
                        refresh()
                    }
                }
            })
        mCompositeDisposable!!.add(disposable)
    }


    /**
     * Registers pull-to-refresh, bottom-of-list paging and the row callbacks. initView calls it
     * after the adapter exists, because the adapter is dereferenced with !! here.
     */
    fun initEvent() {
        if (smartRefreshLayout != null) {
            smartRefreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    refresh()
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.wwc_RecyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Updated on every scroll step. It is true only when the last vertical delta was
                // positive, meaning the user was moving toward the end of the list.
                internal var isSlidingToLast = false
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val manager = recyclerView.layoutManager as LinearLayoutManager?
                    // 当不滚动时
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个完全显示的ItemPosition
                        val lastVisibleItem = manager!!.findLastCompletelyVisibleItemPosition()
                        // Paging fires only when scrolling stops with the final row fully visible
                        // and the last movement was downward. Example: with 10 rows,
                        // lastVisibleItem must be 9 and itemCount 10. Flinging upward from the
                        // bottom leaves isSlidingToLast false, so no request is made.
                        val totalItemCount = manager.itemCount

                        // 判断是否滚动到底部，并且是向下滚动
                        if (lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                            //加载更多功能的代码
                            if (!isLoadMoreEmpty) {
                                loadMore()
                            }
                        }
                    }
                }

                // dx is ignored. A zero dy, such as one from a layout pass, also sets the flag to
                // false.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                    isSlidingToLast = dy > 0
                }
            })
        // Every callback receives the row's waybill together with isMoreAddrs from the adapter.
        // That flag chooses the several-destinations path in the delivery, guide and photo
        // handlers.
        adapter!!.setOnItemClickListener(object : JalnoVanWWCAdapter.OnItemClickListener {
            // Pickup needs a location fix first. If area contains fromArea, the upload screen
            // opens for a result, and result 1002 then leads to doPS. Otherwise the map dialog
            // shows the pickup point with pointType 1. With no fix yet, a toast appears and
            // location is restarted, so a later tap can go ahead.
            override fun onPSClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                if (!area.isNullOrEmpty()) {
                    // fromArea!! throws if the waybill has no from area. fromLat, fromLong and
                    // fromPlaceName in the else branch are asserted the same way before the dialog
                    // opens.
                    if (area!!.contains(uWaybill.fromArea!!)) {
                        //配送
                        val upPSPicturesIntent = Intent(activity, UploadPSImgActivity::class.java)
                        upPSPicturesIntent.putExtra("entity", uWaybill)
                        startActivityForResult(upPSPicturesIntent, REQUEST_CODE)
                        activity!!.overridePendingTransition(
                            R.anim.slide_from_right,
                            R.anim.slide_to_left
                        )
                    } else {
                        val fromCity = uWaybill.fromCity
                        val fromArea = uWaybill.fromArea
                        val msg = "你当前处于 [ " + area + " ] 请到 [" + fromCity + " - " + fromArea + " ]提货!"
                        val lat = uWaybill.fromLat!!
                        val lon = uWaybill.fromLong!!
                        val location = uWaybill.fromPlaceName!!
                        showLocationView(fromArea!!, msg, lat, lon, location, 1)
                    }
                } else {
                    val toast = Toast.makeText(activity!!, "定位信息为空！", Toast.LENGTH_SHORT)
                    toast.show()
                    if (psbind != null) {
                        psbind!!.startLocationService()
                    }
                }
            }

            // Delivery always compares area with the first destination's toArea, even when there
            // are several destinations. On a match with several destinations, the details screen
            // opens with area attached and the stop is chosen there. On a match with a single
            // destination, the evaluation dialog opens first, then the unload upload. On a
            // mismatch, the map dialog shows the first destination with pointType 2.
            override fun onSDClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                if (!area.isNullOrEmpty()) {
                    // Indexing the first entry throws if the destination list is null or empty,
                    // before any location check is made.
                    val cspsWaybillDestination = uWaybill.cspsWaybillDestinationList!![0]
                    val toArea = cspsWaybillDestination.toArea
                    if (isMoreAddrs) {
                        if (area!!.contains(toArea!!)) {
                            val upLoadPicturesIntent = Intent(activity, GoodsDetailsActivity::class.java)
                            upLoadPicturesIntent.putExtra("entity", uWaybill)
                            upLoadPicturesIntent.putExtra("area", area)
                            startActivity(upLoadPicturesIntent)
                            activity!!.overridePendingTransition(
                                R.anim.slide_from_right,
                                R.anim.slide_to_left
                            )
                        } else {
                            val toCity = cspsWaybillDestination.toCity
                            val msg = "你当前处于 [ " + area + " ] 请到 [" + toCity + " - " + toArea + " ]卸货!"
                            val lat = cspsWaybillDestination.toLat!!
                            val lon = cspsWaybillDestination.toLong!!
                            val location = cspsWaybillDestination.toPlaceName ?: ""
                            showLocationView(toArea, msg, lat, lon, location, 2)
                        }
                    } else {
                        if (area!!.contains(toArea!!)) {
                            // A reduced copy carrying only alctCode, goodsName and id is attached
                            // to the destination. That destination travels through the upload
                            // activity and comes back to doSD, which passes its waybill to
                            // alctUnLoad.
                            val cspsWaybill = CspsWaybill()
                            cspsWaybill.alctCode = uWaybill.alctCode
                            cspsWaybill.goodsName = uWaybill.goodsName
                            cspsWaybill.id = uWaybill.id
                            cspsWaybillDestination.waybill = cspsWaybill
                            showEvaluateView(cspsWaybillDestination)

                        } else {
                            val toCity = cspsWaybillDestination.toCity
                            val msg = "你当前处于 [ " + area + " ] 请到 [" + toCity + " - " + toArea + " ]卸货!"
                            val lat = cspsWaybillDestination.toLat!!
                            val lon = cspsWaybillDestination.toLong!!
                            val location = cspsWaybillDestination.toPlaceName ?: ""
                            showLocationView(toArea, msg, lat, lon, location, 2)
                        }
                    }
                } else {
                    val toast = Toast.makeText(activity!!, "定位信息为空！", Toast.LENGTH_SHORT)
                    toast.show()
                    if (psbind != null) {
                        psbind!!.startLocationService()
                    }
                }
            }

            // Starts the acceptance chain. The waybill is passed along each step so checkUserType
            // can write the card fields onto it before doJD.
            override fun onJDClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                getMyCardInfo(uWaybill)
            }

            override fun onDetailsClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                val activity = activity!!
                val upLoadPicturesIntent = Intent(activity, GoodsDetailsActivity::class.java)
                upLoadPicturesIntent.putExtra("entity", uWaybill)
                startActivity(upLoadPicturesIntent)
                activity.overridePendingTransition(
                    R.anim.slide_from_right,
                    R.anim.slide_to_left
                )
            }

            override fun onCancelClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {

            }

            // The route and the checks live in toEndGuide. This handler and onDetailsClick differ
            // only in that the guide path can navigate directly when there is a single
            // destination.
            override fun onGuideClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                toEndGuide(uWaybill, isMoreAddrs)
            }

            // Opens the photo screen for the chosen destination through doPZ, without waiting for
            // a result.
            override fun onPZClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                doPZ(uWaybill, isMoreAddrs)
            }

            override fun onItemClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                val upLoadPicturesIntent = Intent(activity, GoodsDetailsActivity::class.java)
                upLoadPicturesIntent.putExtra("entity", uWaybill)
                startActivity(upLoadPicturesIntent)
                activity!!.overridePendingTransition(
                    R.anim.slide_from_right,
                    R.anim.slide_to_left
                )
            }
        })
    }

    /**
     * The dialog is shown before its listener is set. Closing and completing both go on to the
     * unload upload screen, so the rating is optional. Only completing sends doEvaluate, and the
     * screen opens without waiting for that request.
     */
    fun showEvaluateView(cspsWaybillDestination: CspsWaybillDestination) {
        val evaluateDialogFragment = EvaluateDialogFragment.getInstance()
        evaluateDialogFragment.show(childFragmentManager, "EvaluateView")
        evaluateDialogFragment.setOnReasonDialogListener(object : EvaluateDialogFragment.OnReasonDialogListener {
            override fun onCloseListener() {
                evaluateDialogFragment.dismiss()
                toStartActivity(cspsWaybillDestination)
            }

            // waybill is the reduced copy attached in onSDClick, so its id is always set on this
            // path.
            override fun onComplateListener(adminpingjia: Int, huozhupingjia: Int) {
                evaluateDialogFragment.dismiss()
                doEvaluate(cspsWaybillDestination.waybill?.id!!, adminpingjia, huozhupingjia)
                toStartActivity(cspsWaybillDestination)
            }
        })
    }

    /**
     * Sends both star values as strings under platformStar and consignorStar. A 401 shows the
     * relogin dialog; any other code is ignored without a message. Parse failures and network
     * errors only show a toast, and only while the fragment is attached.
     */
    fun doEvaluate(waybillid: String, adminpingjia: Int, huozhupingjia: Int) {
        val json = JSONObject()
        json.put("driverId", driverId)
        json.put("waybillId", waybillid)
        json.put("platformStar", adminpingjia.toString())
        json.put("consignorStar", huozhupingjia.toString())
        val body =
            RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .evaluate(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                try {
                    val res = response.string()
                    Log.e("evaluate", "evaluate===$res")
                    val resObj = JSONObject(res)
                    val code = resObj.getInt("code")
                    if (code == 401) {
                        showMsgView("token过期，请重新登陆")
                        return@Consumer
                    }
                } catch (e: Exception) {
                    if (activity != null) {
                        val toast = Toast.makeText(activity, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }, Consumer { throwable ->
                if (activity != null) {
                    val toast = Toast.makeText(activity, throwable.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            })
    }

    /**
     * Opens the unload upload screen for a result under REQUEST_CODE. When it returns result 1003
     * with the destination, onActivityResult asks about entrust and calls doSD.
     */
    fun toStartActivity(cspsWaybillDestination: CspsWaybillDestination) {
        val endIntent = Intent(activity, UploadSDImgActivity::class.java)
        endIntent.putExtra("entity", cspsWaybillDestination)
        startActivityForResult(endIntent, REQUEST_CODE)
        activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    /**
     * Shows the required district and the message on a map dialog. The guide button closes it and
     * navigates to lat and lon through openAMap; the other button only closes it. Both dismissals
     * allow state loss.
     */
    private fun showLocationView(addrs: String, msg: String, lat: String, lon: String, location: String, pointType: Int) {
        val locationDialog = LocationTextureMapViewDialog.newInstance(addrs, msg)
        locationDialog.showF(childFragmentManager, "LocationMapView")
        locationDialog.setOnSelectListener(object : LocationTextureMapViewDialog.OnSelectListener {
            override fun onButtonClick() {
                locationDialog.dismissAllowingStateLoss()
            }

            override fun onGuideClick() {
                locationDialog.dismissAllowingStateLoss()
                openAMap(lat, lon, location)
            }
        })
    }


    fun openAMap(lat: String, lon: String, location: String) {
        if (TextUtils.isEmpty(lat)) {
            Toast.makeText(activity, "纬度为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(lon)) {
            Toast.makeText(activity, "经度为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(location)) {
            Toast.makeText(activity, "地址为空！", Toast.LENGTH_SHORT).show()
            return
        }
        val latLng = LatLng(lat.toDouble(), lon.toDouble())
        val mEndPoi = Poi(location, latLng, "")
        // Only the end point is given, with driver navigation. Keeping the drive manager alive
        // after navigation exits lets a later call reuse it; toEndGuide builds the same
        // parameters.
        val naviParams = AmapNaviParams(null, null, mEndPoi, AmapNaviType.DRIVER)
        //设置内置语音播报
        naviParams.isUseInnerVoice = true
        //设置退出导航时是否主动销毁导航实例
        naviParams.isNeedDestroyDriveManagerInstanceWhenNaviExit = false
        // 调起高德地图组件
        AmapNaviPage.getInstance().showRouteActivity(
            activity!!.applicationContext,
            naviParams, null)
    }

    /**
     * Fetches the driver record from the server with driverId, so the card list reflects the
     * current bindings rather than the stored preference. The raw body is then passed to
     * setBankCardDatas, which parses it again. A 401 shows the relogin dialog instead.
     */
    fun getMyCardInfo(uWaybill: CspsWaybill) {
        //显示loading
        loadingView.showF(childFragmentManager, "loadingView")
        val json = JSONObject()
        json.put("userId", driverId)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .getDriverInfoById(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                loadingView.dismissAllowingStateLoss()
                // The loading dialog is already gone at this point, so a slow parse or a card
                // dialog opening next does not overlap it.
                try {
                    val res = response.string()
                    val resultData = JSONObject(res)
                    val code = resultData.getInt("code")
                    if (code == 401) {
                        showMsgView("token过期，请重新登陆")
                        return@Consumer
                    }
                    //解析数据
                    setBankCardDatas(res, uWaybill)
                } catch (e: Exception) {
                    if (activity != null) {
                        val toast = Toast.makeText(activity, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }, Consumer { throwable ->
                loadingView.dismissAllowingStateLoss()
                if (activity != null) {
                    val toast = Toast.makeText(activity, throwable.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            )
    }

    /**
     * Only code 200 with a non-empty card list continues to the card picker. An empty or null list
     * shows a toast asking for a bound card, and other codes show the server's msg. A
     * JSONException, for example a missing "msg" or "data", is only printed, so the user sees
     * nothing.
     */
    fun setBankCardDatas(data: String, uWaybill: CspsWaybill) {
        try {
            val resultData = JSONObject(data)
            val code = resultData.getInt("code")
            // msg is read before code is tested, so a body without "msg" throws even when code is
            // 200.
            val msg = resultData.getString("msg")
            if (code == 200) {
                val dataObj = resultData.getJSONObject("data")
                val json = dataObj.toString()
                if (json.isNotEmpty()) {
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                    val uDriverInfo = gson.fromJson(dataObj.toString(), CpmttDriverInfo::class.java)
                    if (uDriverInfo != null) {
                        val cpmttDriverBankCardList = uDriverInfo.cpmttDriverBankCardList
                        if (cpmttDriverBankCardList != null && cpmttDriverBankCardList.size > 0) {
                            showSelectBankView(cpmttDriverBankCardList, uWaybill)
                        } else {
                            if (activity != null) {
                                val toast = Toast.makeText(activity, "银行卡信息为空！请绑定银行卡", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }
                    }
                }
            } else {
                if (activity != null) {
                    val toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The chain continues only through onSelect into checkUserType. Closing the dialog without
     * picking a card ends the acceptance with no request sent.
     */
    fun showSelectBankView(cpmttDriverBankCardList: ArrayList<CpmttDriverBankCard>, uWaybill: CspsWaybill) {
        val selectDialog = SelectCardDialog.getInstance(cpmttDriverBankCardList)
        selectDialog.show(childFragmentManager, "selectBankView")
        selectDialog.setOnSelectListener(object : SelectCardDialog.OnSelectListener {
            override fun onSelect(pos: Int, uCardEntity: CpmttDriverBankCard) {
                checkUserType(uWaybill, uCardEntity)
            }
        })
    }

    /**
     * Compares the card owner with the driver's name exactly. The same name gives userType 1 and
     * isSelf 0; a different name gives userType 3 and isSelf 1. complateParms later sends these as
     * userType, agreType and isSelf. A null driver name against a named owner falls into the
     * second case.
     */
    fun checkUserType(uWaybill: CspsWaybill, uCardEntity: CpmttDriverBankCard) {
        val userName = mCpmttDriverInfo?.name
        val ownerName = uCardEntity.ownerName
        if (ownerName  == userName) {
            uWaybill.userType = 1
            uWaybill.bank_user_name = ownerName
            uWaybill.bank_user_account = uCardEntity.cardNo
            uWaybill.isSelf = 0
        } else {
            uWaybill.userType = 3
            uWaybill.bank_user_name = ownerName
            uWaybill.bank_user_account = uCardEntity.cardNo
            uWaybill.isSelf = 1
        }
        selectUDriverIsFaceTest(uWaybill, uCardEntity)
    }

    /**
     * Phone, name and identity number must all be present before the server is asked; each missing
     * one stops the chain with a toast. The server's success flag decides the path: true goes
     * straight to doJD, false opens the face-verification prompt.
     */
    fun selectUDriverIsFaceTest(waybill: CspsWaybill?, bankCard: CpmttDriverBankCard?) {
        var identityNo: String? = null
        var driverName: String? = null
        var account: String? = null
        try {
            account = mCpmttDriverInfo?.phone
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(activity, "手机号为空，请重新登录！", Toast.LENGTH_SHORT).show()
                return
            }
            driverName = mCpmttDriverInfo?.name
            if (TextUtils.isEmpty(driverName)) {
                Toast.makeText(activity, "姓名为空，请重新登录！", Toast.LENGTH_SHORT).show()
                return
            }
            identityNo = mCpmttDriverInfo?.identityNo
            if (TextUtils.isEmpty(identityNo)) {
                Toast.makeText(activity, "身份证号为空，请重新登录！", Toast.LENGTH_SHORT).show()
                return
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Only the account and a fixed statu of "1" are sent; name and identity are kept locally
        // for the face flow.
        val json = JSONObject()
        json.put("account", account)
        json.put("statu", "1")
        loadingView.showF(childFragmentManager, "loadingView")
        Log.e("jsonBody", "jsonBody==$json")
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .selectUDriverIsFaceTest(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                loadingView.dismissAllowingStateLoss()
                try {
                    val res = response.string()
                    Log.e("getDriverInfoById", "getDriverInfoById==$res")
                    val resObj = JSONObject(res)
                    // getBoolean throws if "success" is missing or not a boolean, and the catch
                    // below turns that into a toast.
                    val isSuccess = resObj.getBoolean("success")
                    if (isSuccess) {
                        doJD(waybill!!, bankCard?.id)
                    } else {
                        showFaceView(account!!, driverName!!, identityNo!!, waybill!!, bankCard?.id)
                    }
                } catch (e: Exception) {
                    val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }, Consumer { throwable ->
                loadingView.dismissAllowingStateLoss()
                Log.e("getDriverInfoById", "error==" + throwable.message)
                val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            })
    }

    /**
     * Yes starts idcardFaceVerify with the same values. No closes the prompt and ends the
     * acceptance with no request.
     */
    private fun showFaceView(account: String, driverName: String, identityNo: String, waybill: CspsWaybill, bankCardId: String?) {
        activity!!.alert(message = "请进行刷脸认证！", title = "提示") {
            positiveButton(android.R.string.yes) {
                idcardFaceVerify(account, driverName, identityNo, waybill, bankCardId)
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
    }

    /**
     * @param account     当前登录用户账号
     * @param driverName  当前登录用户姓名
     * @param identityNo  身份证号
     * @param uWaybill    当前运单信息
     */
    fun idcardFaceVerify(account: String, driverName: String, identityNo: String, uWaybill: CspsWaybill, bankCardId: String?) {
        // An identity number containing a lower-case x is sent upper-cased, so "…123x" becomes
        // "…123X". The shadowed value, not the parameter, is what initFaceTest and
        // addDriverSignInfo later receive.
        var identityNo = identityNo
        if (!TextUtils.isEmpty(identityNo) && identityNo.contains("x")) {
            identityNo = identityNo.replace('x', 'X')
        }
        loadingView.showF(childFragmentManager, "loadingView")
        val json = JSONObject()
        json.put("account", account)
        json.put("name", driverName)
        json.put("identity", identityNo)
        Log.e("idcardFaceVerify", "jsonBody==" + json.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .idcardFaceVerify(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                loadingView.dismissAllowingStateLoss()
                try {
                    val res = response.string()
                    Log.e("idcardFaceVerify", "idcardFaceVerify==" + res)
                    val resObj = JSONObject(res)
                    val isSuccess = resObj.getBoolean("success")
                    // On success, the "msg" field is itself a JSON string carrying the face
                    // session values, so it is parsed a second time. A missing key inside it makes
                    // initFaceTest throw, and the catch below shows that as a toast.
                    if (isSuccess) {
                        val msg = resObj.getString("msg")
                        val msgObj = JSONObject(msg)
                        initFaceTest(msgObj, account, driverName, identityNo, uWaybill, bankCardId)
                    } else {
                        val msg = resObj.getString("msg")
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }, Consumer { throwable ->
                Log.e("idcardFaceVerify", "error==" + throwable.message)
                loadingView.dismissAllowingStateLoss()
                val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            })
    }

    /**
     * @param resultObject 刷脸认证所需的参数
     */
    @Throws(JSONException::class)
    private fun initFaceTest(resultObject: JSONObject, account: String, driverName: String, identityNo: String, waybill: CspsWaybill, bankCardId: String?) {
        // Reads the four session values and builds WbCoudFaceManager with the app id from Cons.
        // Success records fromStatus 0 and statu 1 through addDriverSignInfo. Failure shows a
        // toast and opens the manual dialog with statu 0. orderNo is carried into
        // addDriverSignInfo on both paths, and execute starts the check only after the listener is
        // set.
        val orderNo = resultObject.getString("orderNo")
        val webankUserId = resultObject.getString("webankUserId")
        val randomStr = resultObject.getString("randomStr")
        val faceAuthSign = resultObject.getString("faceAuthSign")
        val wbCoudFaceManager = WbCoudFaceManager(
            webankUserId,
            randomStr,
            orderNo,
            Cons.FACE_APPID,
            identityNo,
            driverName,
            faceAuthSign,
            activity
        )
        wbCoudFaceManager.setOnFaceListener(object : WbCoudFaceManager.OnFaceListener {
            override fun onSucccess() {
                Log.e("wbCoudFaceManager", "initFaceTest==onSucccess")
                addDriverSignInfo(account, driverName, identityNo, waybill, 0, 1, orderNo, bankCardId)
            }

            override fun onFail(msg: String) {
                Toast.makeText(activity, "认证失败$msg", Toast.LENGTH_SHORT).show()
                Log.e("wbCoudFaceManager", "initFaceTest==$msg")
                showFaceTestView(account, driverName, identityNo, waybill, 0, orderNo, bankCardId)
            }
        })
        wbCoudFaceManager.execute()
    }

    /**
     * Reached only from the failure path, with statu 0. Confirming records fromStatus 1 with that
     * same statu. Because statu is 0, addDriverSignInfo saves the record but does not accept the
     * waybill.
     */
    private fun showFaceTestView(account: String, name: String, identity: String, waybill: CspsWaybill, statu: Int, orderNo: String,bankCardId:String?) {
        val dialog = FactTestDialog.newInstance(account, name, identity)
        dialog.show(childFragmentManager, "showFaceTestView")
        dialog.setOnCheckListener(object : FactTestDialog.OnCheckListener {
            override fun onCheck() {
                dialog.dismissAllowingStateLoss()
                addDriverSignInfo(account, name, identity, waybill, 1, statu, orderNo,bankCardId)
            }

            override fun onDismiss() {
                dialog.dismissAllowingStateLoss()
            }
        })
    }


    /**
     * @param statu     刷脸认证的结果
     * @param orderNo   刷脸认证订单号 ，刷脸认证成功后，由刷脸返回
     */
    private fun addDriverSignInfo(account: String, name: String, identity: String, waybill: CspsWaybill, fromStatus: Int, statu: Int, orderNo: String,bankCardId: String?) {
        // Saves the face result with fromStatus and statu as strings. Traced cases: a face success
        // sends 0 and 1, saves, then calls doJD; a failure confirmed in the dialog sends 1 and 0,
        // saves, and stops. success false shows a save-failure toast and does not accept.
        loadingView.showF(childFragmentManager, "loadingView")
        val json = JSONObject()
        json.put("account", account)
        json.put("name", name)
        json.put("identity", identity)
        json.put("fromStatus", fromStatus.toString())
        json.put("statu", statu.toString())
        json.put("orderNo", orderNo)
        Log.e("addDriverSignInfo", "addDriverSignInfo==" + json.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .addDriverSignInfo(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                loadingView.dismissAllowingStateLoss()
                try {
                    val res = response.string()
                    val resObj = JSONObject(res)
                    val isSuccess = resObj.getBoolean("success")
                    if (isSuccess) {
                        //认证成功，才执行接单操作
                        if (statu == 1) {
                            doJD(waybill, bankCardId)
                        }
                    } else {
                        Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }, Consumer { throwable ->
                loadingView.dismissAllowingStateLoss()
                val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            })
    }


    /**
     * Requires the waybill to carry chooseCarInfo; without it, a toast appears and nothing is
     * sent. The chosen card id may be null, and org.json's put removes the key in that case.
     * Acceptance uses driverId, not the account used in the face steps.
     */
    @Throws(JSONException::class)
    fun doJD(uWaybill: CspsWaybill, chooseBankCardId: String?) {
        if (uWaybill.chooseCarInfo == null) {
            val toast = Toast.makeText(activity!!, "车辆信息为空！", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        loadingView.showF(childFragmentManager, "loadingView")
        val json = JSONObject()
        json.put("userId", driverId)
        json.put("waybillId", uWaybill.id)
        json.put("chooseBankCardId", chooseBankCardId)
        Log.e("acceptWaybill", "acceptWaybill===" + json.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .acceptWaybill(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                loadingView.dismissAllowingStateLoss()
                try {
                    val res = response.string()
                    Log.e("beginWaybill", "beginWaybill==$res")
                    val resultData = JSONObject(res)
                    val code = resultData.getInt("code")
                    if (code == 401) {
                        showMsgView("Token过期，请重新登陆！")
                        return@Consumer
                    }
                    // The same body is parsed a second time, so code1 always equals code. By this
                    // point, only non-401 codes remain.
                    val result = JSONObject(res)
                    val code1 = result.getInt("code")
                    val msg = result.getString("msg")
                    // On 200, the company lookup and the driver signing post start side by side
                    // and are not awaited. Their failures surface only as toasts or log lines
                    // after the success toast, and the list refresh runs regardless.
                    if (code1 == 200) {
                        //获取企业信息
                        getCompanyInfo(uWaybill)
                        //保存签约信息
                        submitBestSignInfo(uWaybill)
                        val toast = Toast.makeText(activity!!, "接单成功！", Toast.LENGTH_SHORT)
                        toast.show()
                        //刷新
                        refresh()
                    } else {
                        val toast = Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: Exception) {
                    val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }, Consumer { throwable ->
                Log.e("beginWaybill", "beginWaybill==" + throwable.message)
                loadingView.dismissAllowingStateLoss()
                val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            })
    }

    /**
     * Looks up the company by tripartiteCompanyId. If "data" parses to a CompanyEntity, the
     * company signing parameters are posted. No loading dialog is shown, and a 401 shows the
     * relogin dialog.
     */
    @Throws(JSONException::class)
    fun getCompanyInfo(waybill: CspsWaybill?) {
        val json = JSONObject()
        json.put("id", waybill!!.tripartiteCompanyId)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .getCompanyInfoById(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(object : Consumer<ResponseBody> {
                override fun accept(response: ResponseBody) {
                    try {
                        val res = response.string()
                        Log.e("CompanyInfo", "CompanyInfo==$res")
                        val result = JSONObject(res)
                        val code = result.getInt("code")
                        val msg = result.getString("msg")
                        if (code == 401) {
                            showMsgView("Token过期，请重新登陆！")
                            return
                        }
                        if (code == 200) {
                            val uConpanyInfo = Gson().fromJson(
                                result.getJSONObject("data").toString(), CompanyEntity::class.java
                            )
                            if (uConpanyInfo == null) {
                                val toast = Toast.makeText(activity!!, "企业信息为空！", Toast.LENGTH_SHORT)
                                toast.show()
                            } else {
                                submitBestSignInfoForCompany(waybill!!, uConpanyInfo)
                            }

                        } else {
                            val toast = Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    } catch (e: Exception) {
                        val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    Log.e("CompanyInfo", "CompanyInfo==" + throwable.message)
                    val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            })
    }

    //保存企业签约信息
    fun submitBestSignInfoForCompany(uWaybill: CspsWaybill, uConpany: CompanyEntity) {
        // A null map means the parameter builder rejected the data. Nothing is sent, and apart
        // from the missing-name case no message is shown. The response is only logged.
        val map = creatCompanyParams(uWaybill, uConpany)
        if (map != null) {
            val json = JSONObject(map)
            val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
            RetrofitManager.getService()
                .autoSignAgreToCompanmy(this.token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(object : Consumer<ResponseBody> {
                    override fun accept(response: ResponseBody) {
                        try {
                            val res = response.string()
                            Log.e("autoSignCompanmy", "autoSignCompanmy==$res")
                        } catch (e: Exception) {
                            val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        Log.e("autoSignCompanmy", "autoSignCompanmy==" + throwable.message)
                        val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                })
        }
    }

    //保存司机签约信息
    fun submitBestSignInfo(uWaybill: CspsWaybill) {
        // Same pattern for the driver: a null map from complateParms skips the post, and the
        // response is only logged.
        val map = complateParms(uWaybill)
        if (map != null) {
            val json = JSONObject(map)
            val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
            RetrofitManager.getService()
                .autoSignAgre(this.token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(object : Consumer<ResponseBody> {
                    override fun accept(response: ResponseBody) {
                        try {
                            val res = response.string()
                            Log.e("autoSignAgre", "autoSignAgre==$res")
                        } catch (e: Exception) {
                            val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        Log.e("autoSignAgre", "autoSignAgre==" + throwable.message)
                        val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                })
        }
    }

    //企业签约参数构建
    private fun creatCompanyParams(uWaybill: CspsWaybill, uCompany: CompanyEntity): Map<String, String>? {
        // chooseCarInfo must be set; doJD already checked it before this path. With more than one
        // destination, the loop keeps the last entry flagged isLast "Y", so flags N, Y, Y pick the
        // third, and with no flag the first entry is used. A null or empty list throws.
        val uCar = uWaybill.chooseCarInfo
        val plateNo = uCar!!.plateNo
        //获取到卸货地址集合
        val cspsWaybillDestinationList = uWaybill.cspsWaybillDestinationList
        //判断是否有多个运货地址（一个包含多个）根据isLast判断最后一个地址，如果有只为最后一个地址，没有默认使用第一个地址信息
        val item: CspsWaybillDestination
        item = if (cspsWaybillDestinationList != null && cspsWaybillDestinationList.size > 1) {
            var isLastItem: CspsWaybillDestination? = null
            for (model in cspsWaybillDestinationList) {
                if ("Y" == model.isLast) {
                    isLastItem = model
                }
            }
            isLastItem ?: cspsWaybillDestinationList!![0]
        } else {
            cspsWaybillDestinationList!![0]
        }
        //构建参数
        var account: String? = null
        var name: String? = null
        account = mCpmttDriverInfo?.phone
        name = mCpmttDriverInfo?.name
        // Only the driver's name is validated here. account is asserted with !! further down, so a
        // missing phone throws instead of returning null.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, "姓名为空，请重新登录！", Toast.LENGTH_SHORT).show()
            return null
        }
        val params: MutableMap<String, String> = HashMap()
        val legalPhone = uCompany.legalPersionPhone
        // Each company field is optional, but when present it must pass a length rule: the phone
        // needs exactly 11 characters, the legal name at least 2, and the legal id 15 or 18. Any
        // failure returns null without a message; for example, a 17-character legal id stops the
        // company signing.
        if (!TextUtils.isEmpty(legalPhone)) {
            if (legalPhone!!.length != 11) {
                return null
            }
            params["account"] = legalPhone
            params["legalPhone"] = legalPhone
        }
        val corporateName = uCompany.name
        if (!TextUtils.isEmpty(corporateName)) {
            params["corporateName"] = corporateName!!
        }
        params["userType"] = "2"
        //公司信用代码
        val creditId = uCompany.creditId
        if (!TextUtils.isEmpty(creditId)) {
            params["creditId"] = creditId!!
        }
        val legalName = uCompany.legalPersonName
        if (!TextUtils.isEmpty(legalName)) {
            if (legalName!!.length < 2) {
                return null
            }
            params["legalName"] = legalName
        }
        val legalId = uCompany.legalPersonDnumber
        if (!TextUtils.isEmpty(legalId)) {
            if (legalId!!.length != 15 && legalId.length != 18) {
                return null
            }
            params["legalId"] = legalId
        }
        // From here the fields are required. Each !! throws if the waybill, company or destination
        // lacks the value, and getCompanyInfo's catch turns that into a toast.
        params["rowid"] = uWaybill.id!!
        params["tyf"] = uCompany.name!!
        params["sjcyr"] = name!!
        params["hwmc"] = uWaybill.goodsName!!
        params["fhr"] = uWaybill.consignorName!!
        params["fhrdh"] = uWaybill.consignorPhone!!
        // Plain concatenation of nullable strings writes the text "null" for a missing part;
        // fromProvince null with fromCity "X" gives "nullX".
        params["qyd"] = uWaybill.fromProvince + uWaybill.fromCity
        params["shr"] = item.consigneeName!!
        params["shrdh"] = item.consigneePhone!!
        params["mdd"] = item.toProvince + item.toCity
        params["jsy"] = name
        params["jsydh"] = account!!
        var bzfs = uWaybill.goodsMeterageType
        if (TextUtils.isEmpty(bzfs)) {
            bzfs = ""
        }
        // goodsCount 20 with meterage type "t" gives "20/t". A blank type gives "20/", and bzfs is
        // then sent as an empty string.
        params["dw"] = uWaybill.goodsCount.toString() + "/" + bzfs
        params["bzfs"] = bzfs!!
        params["cph"] = plateNo!!
        params["zhsj"] = "2小时内"
        params["ydsj"] = "2天内"
        params["hz"] = uWaybill.goodsPrice.toString() + ""
        params["yunfei"] = uWaybill.driverIncomeTotal.toString() + ""
        // The date fields come from the device clock at the moment the map is built.
        // Calendar.MONTH is zero-based, hence the +1, so January is sent as "1".
        val calendar = Calendar.getInstance()
        // jf is a fixed literal. yf is the company name here, while complateParms puts the
        // driver's name in yf.
        params["jf"] = "示例物流集团"
        params["yf"] = uCompany.name!!
        params["n"] = "" + calendar[Calendar.YEAR]
        params["y"] = "" + (calendar[Calendar.MONTH] + 1)
        params["r"] = "" + calendar[Calendar.DATE] + ""
        params["hth"] = uWaybill.id!!
        params["qdd"] = uWaybill.fromProvince + uWaybill.fromCity
        return params
    }

    //司机签约参数构建
    private fun complateParms(uWaybill: CspsWaybill): Map<String, String>? {
        // Chooses the destination the same way as creatCompanyParams. It also requires the
        // identity number, which the company builder does not, and it builds mdd from toCity plus
        // toArea instead of toProvince plus toCity.
        val uCar = uWaybill.chooseCarInfo
        val plateNo = uCar!!.plateNo
        //获取到卸货地址集合
        val cspsWaybillDestinationList = uWaybill.cspsWaybillDestinationList
        //判断是否有多个运货地址（一个包含多个）根据isLast判断最后一个地址，如果有只为最后一个地址，没有默认使用第一个地址信息
        val item: CspsWaybillDestination
        item = if (cspsWaybillDestinationList != null && cspsWaybillDestinationList.size > 1) {
            var isLastItem: CspsWaybillDestination? = null
            for (model in cspsWaybillDestinationList) {
                if ("Y" == model.isLast) {
                    isLastItem = model
                }
            }
            isLastItem ?: cspsWaybillDestinationList!![0]
        } else {
            cspsWaybillDestinationList!![0]
        }
        //构建参数
        var account: String? = null
        var name: String? = null
        var identityNo: String? = null
        //获取当前登录用户手机号
        account = mCpmttDriverInfo?.phone
        // A missing name or identity number returns null before any map is built, so
        // submitBestSignInfo sends nothing. The toast tells the driver to log in again.
        try {
            name = mCpmttDriverInfo?.name
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(activity, "姓名为空，请重新登录！", Toast.LENGTH_SHORT).show()
                return null
            }
            //查询当前用户身份证号
            identityNo = mCpmttDriverInfo?.identityNo
            if (TextUtils.isEmpty(identityNo)) {
                Toast.makeText(activity, "身份证号为空，请重新登录！", Toast.LENGTH_SHORT).show()
                return null
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val calendar = Calendar.getInstance()
        val params: MutableMap<String, String> = HashMap()
        val rowid = uWaybill.id!!
        //运单id
        params["rowid"] = rowid
        //isSelf 0 是本人，1为他人代收款
        params["isSelf"] = uWaybill.isSelf.toString()
        //用户手机号
        params["account"] = account!!
        params["name"] = name!!
        //签约type值为1或3，1为本人银行卡，3为他人银行卡
        val userType = uWaybill.userType
        // userType and agreType always carry the same value, 1 or 3, as set by checkUserType from
        // the chosen card.
        params["userType"] = userType.toString()
        params["agreType"] = userType.toString()
        //银行卡户名和卡号
        var userName = uWaybill.bank_user_name
        // Missing bank name or card number fall back to an empty string, so the keys are always
        // present in the map.
        if (TextUtils.isEmpty(userName)) {
            userName = ""
        }
        var userCardNo = uWaybill.bank_user_account
        if (TextUtils.isEmpty(userCardNo)) {
            userCardNo = ""
        }
        params["bank_user_name"] = userName!!
        params["bank_user_account"] = userCardNo!!
        //当前用户身份证号
        params["identity"] = identityNo!!
        params["sjcyr"] = name
        params["hwmc"] = uWaybill.goodsName!!
        params["fhr"] = uWaybill.consignorName!!
        params["fhrdh"] = uWaybill.consignorPhone!!
        params["qyd"] = uWaybill.fromProvince + uWaybill.fromCity
        params["shr"] = item.consigneeName!!
        params["shrdh"] = item.consigneePhone!!
        params["mdd"] = item.toCity + item.toArea
        params["jsy"] = name
        params["jsydh"] = account
        var bzfs = uWaybill.goodsMeterageType
        if (TextUtils.isEmpty(bzfs)) {
            bzfs = ""
        }
        params["dw"] = uWaybill.goodsCount.toString() + "/" + bzfs
        params["bzfs"] = bzfs!!
        params["cph"] = plateNo!!
        params["zhsj"] = "2小时内"
        params["ydsj"] = "2天内"
        params["hz"] = uWaybill.goodsPrice.toString() + ""
        params["yunfei"] = uWaybill.driverIncomeTotal.toString() + ""
        params["jf"] = "示例物流集团"
        params["yf"] = name!!
        params["n"] = "" + calendar[Calendar.YEAR]
        params["y"] = "" + (calendar[Calendar.MONTH] + 1)
        params["r"] = "" + calendar[Calendar.DATE] + ""
        params["hth"] = uWaybill.id!!
        params["qdd"] = uWaybill.fromProvince + uWaybill.fromCity
        Log.e("autoSignParms", params.toString())
        return params
    }

    //配送
    fun doPS(waybill: CspsWaybill) {
        // Called from onActivityResult with the waybill returned by the pickup upload screen,
        // which must carry a non-empty pickImg. On code 200, the pickup is reported to alctManager
        // with a location built from the waybill's own from coordinates, not the device fix, and
        // the list then refreshes.
        val pickImg = waybill.pickImg
        if (pickImg.isNullOrEmpty()) {
            val toast = Toast.makeText(activity!!, "图片地址为空！", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        val json = JSONObject()
        json.put("pickImg", waybill.pickImg)
        json.put("waybillId", waybill.id)
        loadingView.showF(childFragmentManager, "loadingView")
        Log.e("beginWaybill", "beginWaybill params==" + json.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .beginWaybill(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                loadingView.dismissAllowingStateLoss()
                try {
                    val res = response.string()
                    Log.e("beginWaybill", "beginWaybill==$res")
                    val resultData = JSONObject(res)
                    val code = resultData.getInt("code")
                    if (code == 401) {
                        showMsgView("Token过期，请重新登陆！")
                        return@Consumer
                    }
                    val result = JSONObject(res)
                    val code1 = result.getInt("code")
                    val msg = result.getString("msg")
                    if (code1 == 200) {
                        val location = alctManager!!.getLocation(waybill.fromLat, waybill.fromLong)
                        alctManager!!.alctPickup(waybill, location)
                        val toast = Toast.makeText(activity!!, "配送成功！", Toast.LENGTH_SHORT)
                        toast.show()
                        refresh()
                    } else {
                        val toast = Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: Exception) {
                    val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }, Consumer { throwable ->
                Log.e("beginWaybill", "beginWaybill==" + throwable.message)
                loadingView.dismissAllowingStateLoss()
                val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            }
            )
    }

    /**
     * 送达
     */
    fun doSD(destination: CspsWaybillDestination) {
        // Receives the destination from the unload upload screen, with isEntrust set by the dialog
        // in onActivityResult. On code 200, the unload is reported to alctManager with the
        // destination's coordinates and its attached reduced waybill, then the list refreshes.
        val json = JSONObject()
        json.put("destinationId", destination.id)
        json.put("unloadImg", destination.unloadImg)
        json.put("receiptImg", destination.receiptImg)
        json.put("isEntrust", destination.isEntrust)
        loadingView.showF(childFragmentManager, "loadingView")
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .endWaybill(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                loadingView.dismissAllowingStateLoss()
                try {
                    val res = response.string()
                    Log.e("endWaybill", "endWaybill==$res")
                    val resultData = JSONObject(res)
                    val code = resultData.getInt("code")
                    if (code == 401) {
                        showMsgView("Token过期，请重新登陆！")
                        return@Consumer
                    }
                    val result = JSONObject(res)
                    val code1 = result.getInt("code")
                    val msg = result.getString("msg")
                    if (code1 == 200) {
                        val location = alctManager!!.getLocation(destination.toLat, destination.toLong)
                        alctManager?.alctUnLoad(destination.waybill, location)
                        refresh()
                        val toast = Toast.makeText(activity!!, "送达成功！", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        val toast = Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: Exception) {
                    val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }, Consumer { throwable ->
                Log.e("endWaybill", "endWaybill==" + throwable.message)
                loadingView.dismissAllowingStateLoss()
                val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            }
            )
    }

    /**
     * 到达卸货地导航
     */
    fun toEndGuide(uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
        // With several destinations, the details screen opens and the stop is chosen there. With
        // one destination, the first entry's coordinates and place name are checked, and each
        // blank one stops the method with a toast before navigation starts.
        if (isMoreAddrs) {
            val upLoadPicturesIntent = Intent(activity, GoodsDetailsActivity::class.java)
            upLoadPicturesIntent.putExtra("entity", uWaybill)
            startActivity(upLoadPicturesIntent)
            activity!!.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        } else {
            val destination = uWaybill.cspsWaybillDestinationList!![0]
            val toLat = destination.toLat
            val toLong = destination.toLong
            val toPlaceName = destination.toPlaceName
            if (TextUtils.isEmpty(toLat)) {
                Toast.makeText(activity, "到货地纬度为空！", Toast.LENGTH_SHORT).show()
                return
            }
            if (TextUtils.isEmpty(toLong)) {
                Toast.makeText(activity, "到货地经度为空！", Toast.LENGTH_SHORT).show()
                return
            }
            if (TextUtils.isEmpty(toPlaceName)) {
                Toast.makeText(activity, "到货地地址为空！", Toast.LENGTH_SHORT).show()
                return
            }
            val latLng = LatLng(toLat!!.toDouble(), toLong!!.toDouble())
            val mEndPoi = Poi(toPlaceName, latLng, "")
            val naviParams = AmapNaviParams(null, null, mEndPoi, AmapNaviType.DRIVER)
            //设置内置语音播报
            naviParams.isUseInnerVoice = true
            //设置退出导航时是否主动销毁导航实例
            naviParams.isNeedDestroyDriveManagerInstanceWhenNaviExit = false
            // 调起高德地图组件
            AmapNaviPage.getInstance().showRouteActivity(
                activity!!.applicationContext,
                naviParams, null)
        }
    }

    /**
     * The photo screen receives a destination carrying a reduced waybill with only alctCode,
     * goodsName and id. With several destinations, the first entry flagged isLast "Y" is taken and
     * the loop breaks, unlike the parameter builders, which keep the last flagged entry. A missing
     * flag shows a toast.
     */
    fun doPZ(uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
        val cspsWaybill = CspsWaybill()
        cspsWaybill.alctCode = uWaybill.alctCode
        cspsWaybill.goodsName = uWaybill.goodsName
        cspsWaybill.id = uWaybill.id
        if (isMoreAddrs) {
            var cspsWaybillDestination: CspsWaybillDestination? = null
            for (cd in uWaybill.cspsWaybillDestinationList!!) {
                if (cd.isLast == "Y") {
                    cspsWaybillDestination = cd
                    break
                }
            }
            if (cspsWaybillDestination == null) {
                val toast = Toast.makeText(activity!!, "到货地址为空！", Toast.LENGTH_SHORT)
                toast.show()
                return
            }
            cspsWaybillDestination.waybill = cspsWaybill
            val cancelIntent = Intent(activity, TakePicActivity::class.java)
            cancelIntent.putExtra("entity", cspsWaybillDestination)
            startActivity(cancelIntent)
            activity!!.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
            return
        }
        val cspsWaybillDestination = uWaybill.cspsWaybillDestinationList!![0]
        cspsWaybillDestination.waybill = cspsWaybill
        val cancelIntent = Intent(activity, TakePicActivity::class.java)
        cancelIntent.putExtra("entity", cspsWaybillDestination)
        startActivity(cancelIntent)
        activity!!.overridePendingTransition(
            R.anim.slide_from_right,
            R.anim.slide_to_left
        )
    }

    /**
     * Only result codes 1002 and 1003 under REQUEST_CODE are handled; a cancelled or other result
     * does nothing. 1002 carries a CspsWaybill and goes to doPS. 1003 carries a
     * CspsWaybillDestination and asks about entrust first. data!! throws if a handled result
     * arrives without an Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1002) {
            if (requestCode == REQUEST_CODE) {
                if (data!!.hasExtra("entity")) {
                    val entity = data.getSerializableExtra("entity") as CspsWaybill
                    doPS(entity)
                }
            }
        } else if (resultCode == 1003) {
            if (requestCode == REQUEST_CODE) {
                if (data!!.hasExtra("entity")) {
                    var isEntrust: String? = null
                    val c = data.getSerializableExtra("entity") as CspsWaybillDestination
                    // Both buttons set isEntrust, "Y" or "N", and then call doSD. Closing the
                    // dialog any other way sends nothing. activity?. yields null when the fragment
                    // is detached, and the !! then throws.
                    activity?.alert(message = "是否代收费用?", title = "提示") {
                        positiveButton(android.R.string.yes) {
                            isEntrust = "Y"
                            c.isEntrust = isEntrust
                            doSD(c)
                        }
                        negativeButton(android.R.string.no) {
                            isEntrust = "N"
                            c.isEntrust = isEntrust
                            doSD(c)
                        }
                    }!!.show()
                }
            }
        }
    }

    /**
     * Sends the same page request as refresh but keeps the current pageCurrent and does not post
     * the count event. autoRefresh starts the header animation, and both consumers finish it.
     */
    override fun initData() {
        if (token.isNullOrEmpty()) {
            return
        }
        smartRefreshLayout!!.autoRefresh()
        val json = JSONObject()
        json.put("userId", driverId)
        json.put("pageNum", pageCurrent)
        json.put("pageSize", pageSize)
        json.put("type", type)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .getWaybillListByType(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                if (smartRefreshLayout != null) {
                    smartRefreshLayout!!.finishRefresh()
                }
                try {
                    val res = response.string()
                    Log.e("getWaybillListByType", "getWaybillListByType==$res")
                    val resultData = JSONObject(res)
                    val code = resultData.getInt("code")
                    if (code == 401) {
                        showMsgView("Token过期，请重新登陆！")
                        return@Consumer
                    }
                    val resObj = JSONObject(res)
                    val code1 = resObj.getInt("code")
                    val msg = resObj.getString("msg")
                    if (code1 == 200) {
                        val dataObj = resObj.getJSONObject("data")
                        val array = dataObj.getJSONArray("list")
                        if (array.length() > 0) {
                            mMultipleStatusView!!.showContent()
                            // Clearing first and passing the empty list lets the adapter drop the
                            // old rows. setDatas then adds page one to the same list and passes it
                            // again. An empty page only switches to the empty view and leaves
                            // mList unchanged.
                            mList.clear()
                            adapter!!.setDatas(mList)
                            setDatas(array!!)
                        } else {
                            mMultipleStatusView!!.showEmpty()
                        }
                    } else {
                        mMultipleStatusView!!.showError()
                        val toast = Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: Exception) {
                    mMultipleStatusView!!.showError()
                    val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }, Consumer { throwable ->
                if (smartRefreshLayout != null) {
                    smartRefreshLayout!!.finishRefresh()
                }
                Log.e("getWaybillListByType", "getWaybillListByType==" + throwable.message)
                mMultipleStatusView!!.showError()
                val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            }
            ).let { mCompositeDisposable?.add(it) }
    }

    /**
     * All elements are parsed into a temporary list before anything is appended. An element that
     * fails to parse throws before addAll, so none of that page is added, and the caller's catch
     * shows the error view.
     */
    @Throws(JSONException::class)
    fun setDatas(array: JSONArray) {
        val uArray = ArrayList<CspsWaybill>()
        val gson = Gson()
        for (i in 0 until array.length()) {
            uArray.add(gson.fromJson(array.getString(i), CspsWaybill::class.java))
        }
        mList.addAll(uArray)
        adapter!!.setDatas(mList)
    }

    /**
     * Resets pageCurrent to 1 before building the request, so a pull or a bus event always reloads
     * the first page. A missing token only stops the header animation.
     */
    fun refresh() {
        if (token.isNullOrEmpty()) {
            smartRefreshLayout?.finishRefresh()
            return
        }
        pageCurrent = 1
        val json = JSONObject()
        json.put("userId", driverId)
        json.put("pageNum", pageCurrent)
        json.put("pageSize", pageSize)
        json.put("type", type)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .getWaybillListByType(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                if (smartRefreshLayout != null) {
                    smartRefreshLayout!!.finishRefresh()
                }
                try {
                    val res = response.string()
                    Log.e("getWaybillListByType", "getWaybillListByType==$res")
                    val resultData = JSONObject(res)
                    val code = resultData.getInt("code")
                    if (code == 401) {
                        showMsgView("Token过期，请重新登陆！")
                        return@Consumer
                    }
                    val resObj = JSONObject(res)
                    val code1 = resObj.getInt("code")
                    val msg = resObj.getString("msg")
                    if (code1 == 200) {
                        // The count event is posted as soon as the server answers 200, before the
                        // list is checked, so other subscribers update their counts even when this
                        // page is empty.
                        val event = RxBusEvent()
                        event.type = RxBusEvent.Event.WAYBILL_COUNT_REFRASH
                        CRxBus.getInstance().send(event)
                        val jsonObjectData = resObj.getJSONObject("data")
                        val array = jsonObjectData.getJSONArray("list")
                        if (array.length() > 0) {
                            mMultipleStatusView!!.showContent()
                            mList.clear()
                            adapter!!.setDatas(mList)
                            setDatas(array!!)
                        } else {
                            mMultipleStatusView!!.showEmpty()
                        }
                    } else {
                        mMultipleStatusView!!.showError()
                        val toast = Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: Exception) {
                    mMultipleStatusView!!.showError()
                    val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }, Consumer { throwable ->
                if (smartRefreshLayout != null) {
                    smartRefreshLayout!!.finishRefresh()
                }
                Log.e("getWaybillListError", "getWaybillListByType==" + throwable.message)
                mMultipleStatusView!!.showError()
                val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            }
            ).let { mCompositeDisposable?.add(it) }
    }

    /**
     * pageCurrent is advanced before the request is sent and is rolled back when the page is empty
     * or fails, so the next scroll asks for the same page again. Only refresh() resets it to 1.
     */
    fun loadMore() {
        // Unlike refresh, the token is not tested first, and it is passed with !!.
        pageCurrent++
        val json = JSONObject()
        json.put("userId", driverId)
        json.put("pageNum", pageCurrent)
        json.put("pageSize", pageSize)
        json.put("type", type)
        Log.e("loadMore", "loadMore===$json")
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .getWaybillListByType(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer { response: ResponseBody ->
                if (smartRefreshLayout != null) {
                    smartRefreshLayout!!.finishRefresh()
                }
                try {
                    val res = response.string()
                    Log.e("getWaybillListByType", "getWaybillListByType==$res")
                    val resultData = JSONObject(res)
                    val code = resultData.getInt("code")
                    if (code == 401) {
                        showMsgView("Token过期，请重新登陆！")
                        return@Consumer
                    }
                    val resObj = JSONObject(res)
                    val code1 = resObj.getInt("code")
                    val msg = resObj.getString("msg")
                    if (code1 == 200) {
                        val jsonObjectData = resObj.getJSONObject("data")
                        val array = jsonObjectData.getJSONArray("list")
                        // A non-empty page is appended to the rows already shown. An empty page
                        // leaves them in place, shows a toast and steps the page back.
                        if (array.length() > 0) {
                            mMultipleStatusView!!.showContent()
                            setDatas(array)
                        } else {
                            val toast = Toast.makeText(activity!!, "没有更多数据！", Toast.LENGTH_SHORT)
                            toast.show()
                            pageCurrent--
                        }
                    } else {
                        mMultipleStatusView!!.showError()
                        val toast = Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT)
                        toast.show()
                        pageCurrent--
                    }
                } catch (e: Exception) {
                    pageCurrent--
                    mMultipleStatusView!!.showError()
                    val toast = Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }, Consumer { throwable ->
                if (smartRefreshLayout != null) {
                    smartRefreshLayout!!.finishRefresh()
                }
                pageCurrent--
                Log.e("getWaybillListByType", "getWaybillListByType==" + throwable.message)
                mMultipleStatusView!!.showError()
                val toast = Toast.makeText(activity!!, throwable.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            }
            ).let { mCompositeDisposable?.add(it) }
    }

    /**
     * The binder is cast to LocationService.MyBind, and the location listener is set on its
     * service. Only fixes with errorCode 0 update area. Failed fixes are logged and keep the
     * previous district, so a stale value can still pass the area checks.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        psbind = service as LocationService.MyBind
        psbind!!.service.setOnLocationListener(object : LocationService.OnLocationListener {
            override fun onLocationReceive(amapLocation: AMapLocation?) {
                if (amapLocation != null) {
                    if (amapLocation.errorCode == 0) {
                        area = amapLocation.district
                    } else {
                        Log.e("AmapErr", "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo)
                    }
                }
            }
        })
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        psbind = null
    }



    /**
     * Yes clears the stored token, userId and userinfo, opens the "/app/login" route and finishes
     * the host activity. No only closes the dialog, so later requests still send the old token.
     */
    private fun showMsgView(msg: String) {
        activity!!.alert(
            message = msg,
            title = "提示"
        ) {
            positiveButton(android.R.string.yes) {
                //修改登录状态为未登录
                SPreference.getInstance(activity!!).token = null
                SPreference.getInstance(activity!!).userId = null
                SPreference.getInstance(activity!!).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                activity!!.finish()
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
    }

    /**
     * unbindService runs only when a token exists, matching the early return in initView that
     * skips bindService; unbinding a connection that was never bound would throw. Clearing the
     * composite cancels the list requests and the bus subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!token.isNullOrEmpty()) {
            activity!!.unbindService(this)
        }
        mCompositeDisposable?.clear()
    }

    /**
     * Only types 3 and 7 are reported, as pickup and unload success with isSuccess "Y"; other
     * types are only logged. uWaybill!! requires the manager to pass the waybill back.
     */
    override fun onSuccess(type: Int, uWaybill: CspsWaybill?) {
        Log.e("alce success", "type==$type")
        when (type) {
            3 -> uploadAlctResult(uWaybill!!.id, type.toString(), "Y", "提货成功！")
            7 -> uploadAlctResult(uWaybill!!.id, type.toString(), "Y", "卸货成功！")
        }
    }

    /**
     * Only types 4 and 8 are reported, as pickup and unload failures with isSuccess "N" and the
     * manager's message appended to the result text. A null msg is appended as the text "null".
     */
    override fun onError(type: Int, uWaybill: CspsWaybill?, msg: String?) {
        Log.e("alce onError", "type==" + type + "msg=" + msg)
        when (type) {
            4 -> uploadAlctResult(
                uWaybill!!.id, type.toString(), "N", "提货失败！原因：" + msg
            )
            8 -> uploadAlctResult(
                uWaybill!!.id, type.toString(), "N", "卸货失败！原因：" + msg
            )
        }
    }


    /**
     * Fire-and-forget post of the alct outcome. Both consumers are empty, so the reply and any
     * error are dropped silently, and the request is not added to the composite.
     */
    private fun uploadAlctResult(waybillId: String?, type: String, isSuccess: String, result: String) {
        val json = JSONObject()
        json.put("waybillId", waybillId)
        json.put("type", type)
        json.put("isSuccess", isSuccess)
        json.put("result", result)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService()
            .alctResult(this.token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer<ResponseBody> {
            }, Consumer<Throwable> {
            })
    }
}
