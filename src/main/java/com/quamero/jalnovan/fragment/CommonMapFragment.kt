/*
 * Shows an AMap map that centres on the device's location and marks nearby places that match a
 * typed keyword. initView registers the map and input listeners and then checks permissions, which
 * leads to startLocation. The location fix stores the search centre lp and calls doSearch, and the
 * asynchronous result arrives in onPoiSearched, which replaces the map's markers through
 * myPoiOverlay. Tapping a result marker highlights it, records it in mlastMarker and mPoiItem and
 * fills the detail panel; tapping the panel then offers navigation apps for that place. No search
 * can run before the first location fix, and the fragment forwards its lifecycle calls to the
 * MapView.
 */
package com.quamero.jalnovan.fragment

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.core.SuggestionCity
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnGetLocationListener
import com.quamero.jalnovan.interface_.OnMapSelectListener
import com.quamero.jalnovan.utils.AmapLocationUtil
import com.quamero.jalnovan.utils.MapUtils
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.MapTypeDialog

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the map, marker, POI search, location and EasyPermissions callbacks itself, so each
 * registration below passes this fragment; several of those callbacks are left empty.
 */
class CommonMapFragment : Fragment(), AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
    AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener,
    AMapLocationListener, EasyPermissions.PermissionCallbacks {

    /**
     * Message code that mHandler acts on; mRunnable sends it after typing pauses.
     */
    private val EDIT_OK = 1001
    /**
     * Request code passed to EasyPermissions.requestPermissions and matched again in
     * onPermissionsDenied.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1001

    /**
     * Set from the fragment arguments in initView before any read. The value 周边 becomes an empty
     * string, so with that argument the input box stays empty and no search starts after the
     * location fix.
     */
    lateinit var keyWord: String
    /**
     * Result marker that currently shows the pressed icon; resetlastmarker restores its numbered
     * icon and sets this back to null.
     */
    private var mlastMarker: Marker? = null
    private var detailMarker: Marker? = null
    /**
     * Place shown in the detail panel; toStartGuide does nothing while this is null, that is,
     * until a result marker has been tapped.
     */
    private var mPoiItem: PoiItem? = null
    /**
     * Overlay for the latest result set; it is replaced on every successful non-empty search.
     */
    private var poiOverlay: com.quamero.jalnovan.fragment.CommonMapFragment.myPoiOverlay? = null// poi图层
    private var poiItems: ArrayList<PoiItem>? = null// poi数据

    private var mAMap: AMap? = null

    /**
     * Numbered icons for the first ten results, indexed by each result's position. Positions 10
     * and above use marker_other_highlight instead, so with 20 results, positions 10 to 19 share
     * that icon.
     */
    private val markers = intArrayOf(
        R.drawable.poi_marker_1,
        R.drawable.poi_marker_2,
        R.drawable.poi_marker_3,
        R.drawable.poi_marker_4,
        R.drawable.poi_marker_5,
        R.drawable.poi_marker_6,
        R.drawable.poi_marker_7,
        R.drawable.poi_marker_8,
        R.drawable.poi_marker_9,
        R.drawable.poi_marker_10
    ) //marker 的icon 图标
    /**
     * Page requested by doSearch; it is reset to 0 for each new search, so only the first page of
     * up to 20 places is fetched.
     */
    private var currentPage = 0

    /**
     * Marker for the device location, added when the location fix arrives.
     */
    private var locationMarker: Marker? = null
    /**
     * Search centre from the last location fix. doSearch sends no request while it is null, and
     * onPoiSearched relies on it being set when it redraws the location marker.
     */
    private var lp: LatLonPoint? = null
    /**
     * Latest query; onPoiSearched compares each result's query with it and ignores responses that
     * do not match.
     */
    private var query: PoiSearch.Query? = null
    private var poiSearch: PoiSearch? = null
    private var poiResult: PoiResult? = null


    /**
     * Reads and trims the input text, then starts an asynchronous POI search for it inside a
     * 5000-metre circle around lp; results arrive in onPoiSearched. Input of only spaces trims to
     * empty and sends nothing. While lp is null, query is still replaced but no request is sent.
     * The privacy flags are set before the search object is created.
     */
    private fun doSearch() {
        val text = view?.findViewById<EditText>(R.id.input_edittext)!!
        val name = text.text.toString()
        val userSearchKey = name.trim()
        if (userSearchKey.isNotEmpty()) {
            ServiceSettings.updatePrivacyShow(requireActivity(), true, true)
            ServiceSettings.updatePrivacyAgree(requireActivity(), true)

            currentPage = 0
            // 第一个参数表示提示框内容，第二个参数表示poi搜索类型，第三个参数表示城市区号或城市名字
            query = PoiSearch.Query(userSearchKey, "", "")
            query?.run {
                // Up to 20 places per page.
                pageSize = 20
                pageNum = currentPage
                if (lp != null) {
                    poiSearch = PoiSearch(activity, query)
                    poiSearch?.setOnPoiSearchListener(this@CommonMapFragment)
                    // Limits results to 5000 metres around the last location fix.
                    poiSearch?.bound = PoiSearch.SearchBound(lp, 5000, true)

                    poiSearch?.searchPOIAsyn()
                }
            }
        }
    }

    /**
     * Shows the clear button when the input holds any text and hides it when the input is empty.
     * It acts only on EDIT_OK and returns quietly once the fragment has no view.
     */
    private val mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (EDIT_OK == msg.what) {
                val input = view?.findViewById<EditText>(R.id.input_edittext) ?: return
                val text = input!!.text
                val length = text.toString().length
                if (length > 0) {
                    view!!.findViewById<ImageView>(R.id.img_search_clear).visibility =
                        View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.img_search_clear).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Posted with an 800 ms delay on each text change and removed on the next change, so a burst
     * of typing yields one EDIT_OK. For example, keys at 0, 300 and 600 ms give a single update at
     * 1400 ms.
     */
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            mHandler.sendEmptyMessage(EDIT_OK)
        }
    }

    /**
     * 检查定位权限，已授权则开始定位
     */
    private fun getPersimmions() {
        // There are three outcomes. If the permissions are already held, location starts at once.
        // If EasyPermissions reports an earlier denial, only a toast appears and no new request is
        // made. Otherwise the explanation dialog opens, and accepting it leads to
        // requestPermissions and then to onPermissionsGranted or onPermissionsDenied.
        val locationPermis = PermisDatas.locationPermis
        if (EasyPermissions.hasPermissions(requireActivity(), *locationPermis)) {
            // 已经同意过定位权限，直接开始定位
            startLocation()
        } else {
            if (EasyPermissions.somePermissionDenied(this@CommonMapFragment, *locationPermis)) {
                // 用户之前拒绝过定位权限，提示手动打开
                "请打开${resources.getString(R.string.app_name)}定位权限，否则可能会影响某些功能正常使用".showToast()
            } else {
                // 申请定位权限
                showPersimmionsView()
            }
        }
        // These privacy updates run after whichever branch above was taken.
        ServiceSettings.updatePrivacyShow(requireActivity(), true, true)
        ServiceSettings.updatePrivacyAgree(requireActivity(), true)

        AMapLocationClient.updatePrivacyShow(requireActivity(), true, true)
        AMapLocationClient.updatePrivacyAgree(requireActivity(), true)
    }




    private fun initView(view: View, savedInstanceState: Bundle?) {
        // The map SDK's privacy flags are set before the MapView is used below.
        MapsInitializer. updatePrivacyShow(context,true,true)
        MapsInitializer. updatePrivacyAgree(context,true)

        //1、参数获取
        keyWord = requireArguments().getString("keyWord") ?: ""
        if (keyWord == "周边") {
            keyWord = ""
        }

        //2、设置点击事件等 、地图配置
        val mapView = requireView().findViewById<View>(R.id.mapView) as MapView
        // The MapView must receive onCreate with the saved state before its map is read below. Its
        // later lifecycle calls are forwarded in onResume, onPause, onSaveInstanceState and
        // onDestroyView.
        mapView.onCreate(savedInstanceState) // 此方法必须重写
        // The detail panel starts hidden and appears only after a result marker is tapped.
        whetherToShowDetailInfo(false)

        val mapview = view.findViewById<View>(R.id.mapView) as MapView
        mAMap = mapview.map
        mAMap?.run {
            setOnMapClickListener(this@CommonMapFragment)
            setOnMarkerClickListener(this@CommonMapFragment)
            setOnInfoWindowClickListener(this@CommonMapFragment)
            setInfoWindowAdapter(this@CommonMapFragment)

            val uiSettings = this.uiSettings
            uiSettings.isZoomControlsEnabled = false
        }
        // Prefilling the box lets the doSearch call that follows the first location fix search for
        // the argument.
        if (keyWord.isNotEmpty()) {
            val text = requireView().findViewById<EditText>(R.id.input_edittext)
            text.setText(keyWord)
        }
        view.findViewById<TextView>(R.id.btn_search).setOnClickListener { doSearch() }
        view.findViewById<ImageView>(R.id.img_search_clear).setOnClickListener {
            view.findViewById<EditText>(R.id.input_edittext).setText("")
            view.findViewById<ImageView>(R.id.img_search_clear).visibility = View.GONE
        }
        // Tapping the detail panel starts the navigation-app choice for mPoiItem.
        view.findViewById<RelativeLayout>(R.id.poi_detail).setOnClickListener { toStartGuide() }
        requireView().findViewById<EditText>(R.id.input_edittext).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // 输入停止800毫秒后再刷新清除按钮的显示状态
                    mHandler.removeCallbacks(mRunnable)
                    mHandler.postDelayed(mRunnable, 800)
                }
                override fun afterTextChanged(s: Editable?) {

                }
            }
        )
        // 3、检查权限
        getPersimmions()
    }

    /**
     * Asks for the location permissions with an explanation text. The answer comes back through
     * onRequestPermissionsResult, which hands it to EasyPermissions.
     */
    private fun requestPermissions() {
        val perms = PermisDatas.locationPermis
        EasyPermissions.requestPermissions(
            this@CommonMapFragment,
            resources.getString(R.string.app_name) + "应用需要申请定位权限查询周边服务",
            LOCATION_PERMISSION_REQUEST_CODE,
            *perms
        )
    }

    /**
     * poi没有搜索到数据，返回一些推荐城市的信息
     */
    private fun showSuggestCity(cities: List<SuggestionCity>) {

        // Builds a header followed by one entry per suggested city, giving its name, city code and
        // adcode.
        val infomation = StringBuilder("推荐城市\n")
        for (i in cities.indices) {
            infomation.append(
                """
                城市名称:${cities[i].cityName}城市区号:${cities[i].cityCode}城市编码:${cities[i].adCode}
                """.trimIndent()
            )
        }
    }

    /**
     * Asks AmapLocationUtil for a location. On failure, a toast shows the code and error; on
     * success, the steps below run.
     */
    private fun startLocation() {
        var aMapLocation: AmapLocationUtil = AmapLocationUtil.getInstance(requireActivity())
        aMapLocation.getLocation(object : OnGetLocationListener {
            override fun onGetLocationFail(code: String, error: String) {
                showToast("定位失败！code is " + code + " error is " + error)
            }

            override fun onReceiveLocation(aMapLocation: AMapLocation) {
                // 指定一个自定义显示的自定义Marker覆盖物
                // 定位成功后把地图定位到当前位置
                val startLocation = LatLng(aMapLocation.latitude, aMapLocation.longitude)
                // Saved so that doSearch can bound the search and onPoiSearched can redraw the
                // location marker after clearing the map.
                lp = LatLonPoint(aMapLocation.latitude, aMapLocation.longitude)
                locationMarker = mAMap?.addMarker(
                    MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(
                                    resources,
                                    R.drawable.point5
                                )
                            )
                        )
                        .position(startLocation)
                )
                // 定位成功后标志物体显示定位物体边框信息
                locationMarker?.showInfoWindow()
                // 将地图定位到当前位置
                mAMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(startLocation, 14f))

                // Searches at once if the input already holds text, such as a keyword from the
                // arguments.
                doSearch()
            }
        })
    }

    /**
     * 开始导航
     */
    private fun toStartGuide() {
        // Passes the selected place's latitude and longitude as strings, plus its title, to the
        // chosen app. Types 0, 1 and 2 select the three apps checked below, and any other type
        // does nothing. Each branch first checks that its app is installed and shows a toast
        // instead of launching when it is not.
        mPoiItem?.run {
            // 选择地图应用进行导航
            val lat = latLonPoint.latitude.toString()
            val lng = latLonPoint.longitude.toString()
            val poiName = title

            MapTypeDialog.showView(
                childFragmentManager,
                "MapTypeDialog",
                object : OnMapSelectListener {
                    override fun onSelect(type: Int) {
                        if (type == 0) {
                            // 高德
                            if (!MapUtils.isInstalled(requireActivity(), MapUtils.GAODE_MAP)) {
                                showToast("未安装高德地图！")
                                // This return leaves only onSelect; toStartGuide has already
                                // returned once the dialog was shown.
                                return
                            }
                            MapUtils.goToAmap(requireActivity(), lat, lng, poiName)
                        } else if (type == 1) {
                            // 百度
                            if (!MapUtils.isInstalled(requireActivity(), MapUtils.BAIDU_MAP)) {
                                showToast("未安装百度地图！")
                                return
                            }
                            MapUtils.goToBaidu(requireActivity(), lat, lng, poiName)
                        } else if (type == 2) {
                            // 腾讯
                            if (!MapUtils.isInstalled(requireActivity(), MapUtils.TENXUN_MAP)) {
                                showToast("未安腾讯地图！")
                                return
                            }
                            MapUtils.goToTenCent(requireActivity(), lat, lng, poiName)
                        }
                    }
                })
        }
    }

    /**
     * Restores the previously pressed marker to the icon getBitmapDescriptor gave it, using the
     * marker's position in the current overlay. For example, position 3 gets markers[3] and
     * position 12 gets marker_other_highlight. Nothing changes while either the overlay or
     * mlastMarker is null.
     */
    private fun resetlastmarker() {
        if (poiOverlay != null && mlastMarker != null) {
            poiOverlay?.getPoiIndex(mlastMarker!!)?.let {
                if (it < 10) {
                    mlastMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources,markers[it])))
                } else {
                    mlastMarker?.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.marker_other_highlight
                            )
                        )
                    )
                }
                // Cleared so that a later reset leaves this marker alone.
                mlastMarker = null
            }
        }

    }

    /**
     * 显示PoiItem的概述信息
     */
    private fun setPoiItemDisplayContent(mCurrentPoi: PoiItem) {
        // Kept for toStartGuide.
        mPoiItem = mCurrentPoi
        var distance = ""
        requireView().findViewById<TextView>(R.id.poi_name).text = mCurrentPoi.title
        val dis = mCurrentPoi.distance
        // A distance of 0 or less leaves the distance text empty; for example, 350 shows as 距离：350
        // 米.
        if (dis > 0) {
            distance = "距离：$dis 米"
        }
        requireView().findViewById<TextView>(R.id.poi_address).text = mCurrentPoi.snippet
        requireView().findViewById<TextView>(R.id.poi_diatace).text = distance
    }

    /**
     * 显示申请定位权限的说明弹窗
     */
    private fun showPersimmionsView() {
        // Accepting runs requestPermissions. Cancelling does nothing, so location is not requested
        // and no search follows.
        DialogView.showView(
            "${resources.getString(R.string.app_name)}应用需要申请定位权限用于查询周边服务",
            childFragmentManager,
            "PersimmionsView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    requestPermissions()
                }
                override fun onCancel() {

                }
            })
    }

    /**
     * 控制详细信息布局
     *
     * @param isToShow 是否显示
     */
    private fun whetherToShowDetailInfo(isToShow: Boolean) {
        if (isToShow) {
            requireView().findViewById<RelativeLayout>(R.id.poi_detail).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.poi_detail).visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_common_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView calls requireView, which works only after onCreateView has returned the view,
        // so it is called here.
        initView(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending mRunnable or EDIT_OK message so that nothing runs after the fragment
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the map together with the fragment's view.
        requireView().findViewById<MapView>(R.id.mapView)?.onDestroy()
    }

    /**
     * Tapping empty map hides the panel and restores the highlighted marker's icon.
     */
    override fun onMapClick(lng: LatLng?) {
        whetherToShowDetailInfo(false)
        if (mlastMarker != null) {
            resetlastmarker()
        }
    }

    /**
     * Markers with no attached object, such as the location marker, hide the panel. A result
     * marker instead replaces the previous highlight, takes the pressed icon and fills the panel.
     * Returning true in every case stops the default action.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        // marker 对象被点击时回调的接口
        // 返回 false 表示执行默认操作，即设置地图中心点为该 Marker 的位置，且显示该 Marker 的 InfoWindow；
        if (marker == null || marker.`object` == null) {
            whetherToShowDetailInfo(false)
            resetlastmarker()
        } else {
            whetherToShowDetailInfo(true)
            try {
                // Result markers carry their PoiItem as object, set in myPoiOverlay.addToMap.
                var mCurrentPoi = marker.`object` as PoiItem
                // The previous marker is reset before the new one takes the pressed icon. Tapping
                // the same marker twice therefore restores its icon and then presses it again.
                if (mlastMarker == null) {
                    mlastMarker = marker
                } else {
                    // 将之前被点击的marker置为原来的状态
                    resetlastmarker()
                    mlastMarker = marker
                }
                detailMarker = marker
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.poi_marker_pressed)))
                setPoiItemDisplayContent(mCurrentPoi)
            } catch (e: Exception) {
            }
        }

        return true
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.mapView)?.onPause()
    }

    /**
     * Only denials for LOCATION_PERMISSION_REQUEST_CODE produce the toast.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            "定位权限申请失败！".showToast()
        }
    }

    /**
     * Starts location once EasyPermissions reports the grant.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startLocation()
    }

    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
    }

    /**
     * Handles only successful responses whose query equals the latest query. A non-empty page
     * replaces everything on the map with result markers, zooms to fit them and redraws the
     * location marker. An empty page that has suggested cities builds the suggestion text instead.
     * Any other case leaves the map as it was.
     */
    override fun onPoiSearched(result: PoiResult?, rcode: Int) {
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.query != null) {
                if (result.query == query) { // 是否是同一条
                    // 当前搜索页面的搜索词和传值过来的相同

                    this.poiResult = result
                    poiItems = poiResult?.pois
                   val suggestionCities = poiResult?.searchSuggestionCitys

                    if (poiItems != null && poiItems!!.size > 0) {
                        whetherToShowDetailInfo(false)
                        if (mlastMarker != null) {
                            resetlastmarker()
                        }

                        poiOverlay?.removeFromMap()
                        // clear removes every marker, including the location marker, which is why
                        // that marker is added again below at lp.
                        mAMap?.clear()
                        poiOverlay = myPoiOverlay(mAMap, poiItems)
                        poiOverlay!!.addToMap()
                        poiOverlay!!.zoomToSpan() // 缩放地图显示所有搜索针对
                        // lp is non-null here, because a search is sent only once lp exists.
                        mAMap?.addMarker(
                            MarkerOptions()
                                .anchor(0.5f, 0.5f)
                                .icon(
                                    BitmapDescriptorFactory.fromBitmap(
                                        BitmapFactory.decodeResource(
                                            resources,
                                            R.drawable.point5
                                        )
                                    )
                                )
                                .position(LatLng(lp!!.latitude, lp!!.longitude))
                        )
                    } else if (suggestionCities != null && suggestionCities.isNotEmpty()) {
                        //假如搜索不到数据，同时能搜索到建议城市，返回建议城市的结果信息
                        showSuggestCity(suggestionCities)
                    }
                }

            }
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets EasyPermissions turn the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun getInfoContents(p0: Marker?): View? {
        return null
    }

    /**
     * Returning null from both adapter methods leaves the SDK's default info window in use.
     */
    override fun getInfoWindow(p0: Marker?): View? {
        return null
    }

    override fun onInfoWindowClick(p0: Marker?) {

    }

    override fun onLocationChanged(p0: AMapLocation?) {

    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView)?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses view? because state can be saved when the fragment has no view.
        view?.findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    /**
     * Member helper used by the location and navigation callbacks; requireActivity throws when the
     * fragment is not attached.
     */
    fun showToast(msg: String) {
        requireActivity()?.let {
            val toast = Toast.makeText(it, msg, Toast.LENGTH_SHORT)
            toast.show()
            toast.show()
        }
    }

    /**
     * 自定义PoiOverlay
     */
    inner class myPoiOverlay(private val mamap: AMap?, private val mPois: List<PoiItem>?) {
        /**
         * Markers this overlay added, in the same order as mPois, so a marker's index here is its
         * place's position in the results.
         */
        private val mPoiMarks = ArrayList<Marker>()
        /**
         * 添加Marker到地图中。
         */
        fun addToMap() {
            // Each marker gets its PoiItem as object, which onMarkerClick reads back.
            if (mPois != null) {
                for (i in mPois.indices) {
                    val marker = mamap!!.addMarker(getMarkerOptions(i))
                    marker.`object` = mPois[i]
                    mPoiMarks.add(marker)
                }
            }
        }

        /**
         * 去掉PoiOverlay上所有的Marker。
         */
        fun removeFromMap() {
            // Removes only the markers this overlay added.
            for (mark in mPoiMarks) {
                mark.remove()
            }
        }

        /**
         * 移动镜头到当前的视角。
         */
        fun zoomToSpan() {
            // Does nothing for an empty list or a null map. Otherwise it moves the camera to fit
            // all places with 100 pixels of padding.
            if (mPois != null && mPois.size > 0) {
                if (mamap == null) {
                    return
                }
                val bounds = getLatLngBounds()
                mamap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            }

        }

        /**
         * Bounds that include the coordinate of every place.
         */
        private fun getLatLngBounds(): LatLngBounds {
            val b = LatLngBounds.builder()
            if (mPois != null) {
                for (i in mPois.indices) {
                    b.include(LatLng(mPois[i].latLonPoint.latitude, mPois[i].latLonPoint.longitude))
                }
            }
            return b.build()
        }

        private fun getMarkerOptions(index: Int): MarkerOptions {
            return MarkerOptions()
                .position(
                    LatLng(
                        mPois!![index].latLonPoint.latitude,
                        mPois[index].latLonPoint.longitude
                    )
                )
                .title(getTitleAt(index)).snippet(getSnippetAt(index))
                .icon(getBitmapDescriptor(index))
        }

        fun getTitleAt(index: Int): String {
            return mPois!![index].title
        }

        fun getSnippetAt(index: Int): String {
            return mPois!![index].snippet
        }

        /**
         * Positions 0 to 9 get the numbered icons; higher positions get the shared icon.
         */
        fun getBitmapDescriptor(arg0: Int): BitmapDescriptor {
            if (arg0 < 10) {
                return BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        markers[arg0]
                    )
                )
            } else {
                return BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.marker_other_highlight
                    )
                )
            }

        }

        /**
         * Linear search by equality over this overlay's markers; returns -1 when the marker is not
         * one of them.
         */
        fun getPoiIndex(marker: Marker): Int {
            for (i in 0 until mPoiMarks.size) {
                if (mPoiMarks[i] == marker) {
                    return i
                }
            }
            return -1
        }

        /**
         * Returns null for an index outside the list, such as -1 or the list size.
         */
        fun getPoiItem(index: Int): PoiItem? {
            if (index < 0 || index >= mPois!!.size) {
                return null
            }
            return mPois[index]
        }
    }

    companion object {

        /**
         * Stores keyWord in the arguments that initView reads. Use this rather than the bare
         * constructor, because initView requires arguments to be set.
         */
        @JvmStatic
        fun newInstance(keyWord: String) =
            CommonMapFragment().apply {
                arguments = Bundle().apply {
                    putString("keyWord", keyWord)
                }
            }
    }


}
