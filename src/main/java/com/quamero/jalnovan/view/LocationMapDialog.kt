/*
 * Displays a dialog with a map that outlines the administrative district named by the "area"
 * argument and then marks the device's position. The sequence runs as follows: showView sets the
 * listener and arguments, onViewCreated calls init, init starts an asynchronous district search,
 * and onDistrictSearched centers the map, draws the boundary and only then starts a single
 * location request whose result arrives in onLocationChanged. The map view's lifecycle is
 * forwarded by hand from this fragment's onResume, onPause, onSaveInstanceState and onDestroyView.
 */
package com.quamero.jalnovan.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnLocationMapListener
import com.quamero.jalnovan.utils.ThreadUtil

/**
 * Shows the administrative boundary of the "area" argument on a map, then marks the device's
 * current position. Besides the back-key block below, the dialog closes only through its two
 * buttons.
 */
class LocationMapDialog : DialogFragment() , DistrictSearch.OnDistrictSearchListener, AMapLocationListener {

    /**
     * Optional text for tv_tips, read from the arguments in init.
     */
    private var tips: String? = null

    /**
     * Search keyword for DistrictSearch, read from the arguments in init.
     */
    private var area: String? = null

    /**
     * Obtained from the map view in init and null-checked at every use, including inside the block
     * passed to ThreadUtil.
     */
    var mAMap: AMap? = null

    private var locationMarker: Marker? = null

    /**
     * Created in startAMapLocation; onDestroyView destroys it and sets it back to null.
     */
    private var mlocationClient: AMapLocationClient? = null

    private var mLocationOption: AMapLocationClientOption? = null

    /**
     * Set by showView before the dialog is shown.
     */
    private var listener: OnLocationMapListener? = null

    /**
     * The map privacy calls come first, before the map view is created and before its map is read;
     * the district search is started last, once mAMap exists, because the search callback draws on
     * it.
     */
    private fun init(savedInstanceState: Bundle?) {
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        arguments?.let {
            area = it.getString("area")
            tips = it.getString("tips")
        }

        // When tips is null or empty, the layout's own text in tv_tips stays in place.
        if (!tips.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tv_tips).text = tips
        }

        view!!.findViewById<TextureMapView>(R.id.mapView).onCreate(savedInstanceState)

        mAMap = view!!.findViewById<TextureMapView>(R.id.mapView).map
        mAMap?.let {
            it.uiSettings.setZoomControlsEnabled(false)
            it.uiSettings.setLogoBottomMargin(-100)
            it.clear()
        }

        // The cancel button reports onOkClick to the listener and then closes the dialog.
        view!!.findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener {
                listener?.onOkClick()
                dismissAllowingStateLoss()
            }

        // The confirm button reports onGuideClick to the listener and then closes the dialog.
        view!!.findViewById<TextView>(R.id.tv_confirm)
            .setOnClickListener {
                listener?.onGuideClick()
                dismissAllowingStateLoss()
            }

        initDatas()
    }

    /**
     * Applies the search-service privacy settings, then queries the district named by area with
     * boundary data requested; the result comes back in onDistrictSearched.
     */
    private fun initDatas() {
        ServiceSettings.updatePrivacyShow(requireActivity(),true,true)
        ServiceSettings.updatePrivacyAgree(requireActivity(),true)
        val districtSearch = DistrictSearch(requireActivity())
        val query = DistrictSearchQuery()
        query.keywords = area
        //需要返回行政区边界数据
        query.setShowBoundary(true)
        districtSearch.query = query
        districtSearch.setOnDistrictSearchListener(this)
        //异步搜索
        districtSearch.searchDistrictAsyn()
    }

    private fun setOnLocationMapListener(listener: OnLocationMapListener) {
        this.listener = listener
    }

    /**
     * Creates a fresh client and option on every call. The client reports back to
     * onLocationChanged.
     */
    private fun startAMapLocation() {
        mlocationClient = AMapLocationClient(requireActivity())
        mLocationOption = AMapLocationClientOption()
        mLocationOption?.let {
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            it.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //单次定位
            it.isOnceLocation = true
            it.isNeedAddress = true //获取定位地址信息
        }
        mlocationClient?.let {
            //设置定位回调监听
            it.setLocationListener(this)
            //设置定位参数
            it.setLocationOption(mLocationOption)
            //启动定位
            it.startLocation()
        }
    }


    companion object {

        /**
         * The listener and the arguments are both set before show, because init reads the
         * arguments once the view exists.
         */
        @JvmStatic
        fun showView(
            manager: FragmentManager,
            tag: String,
            area: String,
            tips: String,
            listener: OnLocationMapListener,
        ): LocationMapDialog {
            val dialog = LocationMapDialog()
            dialog.setOnLocationMapListener(listener)
            val args = Bundle()
            args.putString("tips", tips)
            args.putString("area", area)
            dialog.arguments = args
            dialog.show(manager, tag)
            return dialog
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.NoticeDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The dialog is configured here, before the layout is inflated.
        val dialog: Dialog? = dialog
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(false)
            val window = dialog.window
            // 使dialog背景变成透明色
            window?.setBackgroundDrawable(ColorDrawable(0))
            // Returns true only for the back key, which consumes it; every other key passes
            // through.
            dialog.setOnKeyListener { _, keyCode, _ ->
                // 拦截返回键
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        return inflater.inflate(R.layout.layout_location_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<TextureMapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<TextureMapView>(R.id.mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view!!.findViewById<TextureMapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<TextureMapView>(R.id.mapView).onDestroy()
        mlocationClient?.onDestroy()
        mlocationClient = null
    }

    /**
     * Only the first district in a successful result is used. A null result or an empty district
     * list does nothing.
     */
    override fun onDistrictSearched(districtResult: DistrictResult?) {
        districtResult?.let { result ->
            if (result.aMapException.errorCode == AMapException.CODE_AMAP_SUCCESS) {
                //在此处对获得的行政区数据districtResult进行处理。
                val district = result.district.firstOrNull() ?: return
                // Location starts only after a successful search, so the position marker never
                // appears without one.
                startAMapLocation()
                district.center?.let { center ->
                    mAMap?.let {
                        it.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(center.latitude, center.longitude),
                                10.0f
                            )
                        )
                    }
                }
                // Each boundary string becomes one closed blue polyline.
                ThreadUtil.getInstance().execute {
                    val polyStr = district.districtBoundary()
                    if (polyStr != null && polyStr.isNotEmpty()) {
                        for (s in polyStr) {
                            // For example, "116.3,39.9;116.4,39.8" becomes points (39.9,116.3) and
                            // (39.8,116.4), because each pair is longitude then latitude and
                            // LatLng takes latitude first.
                            val lat = s.split(";".toRegex()).toTypedArray()
                            val polylineOption = PolylineOptions()
                            var isFirst = true
                            var startPoint: LatLng? = null
                            for (k in lat.indices) {
                                val lat2 =
                                    lat[k].split(",".toRegex()).toTypedArray()
                                if (isFirst == true) {
                                    startPoint =
                                        LatLng(lat2[1].toDouble(), lat2[0].toDouble())
                                    isFirst = false
                                }
                                polylineOption.add(
                                    LatLng(
                                        lat2[1].toDouble(),
                                        lat2[0].toDouble()
                                    )
                                )
                            }
                            // Adding the first point again closes the outline, so the example ends
                            // back at (39.9,116.3).
                            startPoint?.let {
                                polylineOption.add(it)
                            }
                            polylineOption.width(10f).color(Color.BLUE)
                            mAMap?.let {
                                it.addPolyline(polylineOption)
                            }
                        }
                    }
                }
            } else if (districtResult.aMapException != null) {
                // Shows only the numeric error code of a failed search.
                Toast.makeText(
                    activity,
                    districtResult.aMapException.errorCode.toString(),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Only a non-null location with error code 0 adds a marker. Because isOnceLocation is set, one
     * fix is expected.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                //定位成功回调信息，设置相关消息
                val start = LatLng(amapLocation.latitude, amapLocation.longitude)
                // The three hue markers are cycled as the marker's icons at the rate given by
                // period.
                val giflist: ArrayList<BitmapDescriptor> = ArrayList()
                giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
                val markerOption: MarkerOptions = MarkerOptions().anchor(0.8f, 0.8f) //设置锚点
                    .position(start) //设置图标的坐标
                    .title("当前位置") //设置Marker的标题
                    .snippet("") //设置Maker的内容
                    .icons(giflist) //设置多张跳动的Gif图片
                    .draggable(true)
                    .period(10) //设置Gif图片跳动显示的频率
                mAMap?.let {
                    locationMarker = it.addMarker(markerOption)
                    locationMarker?.showInfoWindow()
                    // Moves the camera from the district center to the device position, keeping
                    // the same zoom of 10.
                    it.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 10.0f))
                }
            }
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing the dialog after the host's state
     * is saved does not throw.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction?.let {
            it.add(this, tag)
            it.commitAllowingStateLoss()
        }
    }
}
