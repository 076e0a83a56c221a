/*
 * Shows the driver's home screen: two menu grids, a live weather card, a bar chart of frequent
 * routes and an optional cloud-party entry. initData stops early with a toast when no token is
 * stored; otherwise it builds the grids and calls refreshDatas. refreshDatas checks location
 * permission, which gates the weather fetch, and asks the view model for frequent routes and party
 * status using a bearer header. The LiveData observers registered in initView render these
 * results, and the route and party observers also end the pull-to-refresh animation. An RxBus
 * event of type 15 re-runs only the party check, and that subscription is cleared in
 * onDestroyView.
 */
package com.quamero.jalnovan.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.weather.LocalWeatherLive
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.AgreActivity
import com.quamero.jalnovan.activity.CloudPartyBuildActivity
import com.quamero.jalnovan.activity.CommonMapActivity
import com.quamero.jalnovan.activity.OilActivity
import com.quamero.jalnovan.activity.WeatherActivity
import com.quamero.jalnovan.adapter.DriverHomeAdapter
import com.quamero.jalnovan.adapter.DriverHomeTopAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.entity.ItemEntity
import com.quamero.jalnovan.entity.OftenLineEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnDriverGridListener
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.driverhome.DriverHomeViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so that results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied.
 */
class DriverHomeFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

    private val TAG = DriverHomeFragment::class.java.simpleName
    private lateinit var menuAdapter1: DriverHomeTopAdapter
    /**
     * Holds the RxBus subscription made in initEventBus; onDestroyView clears it.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Passed to EasyPermissions.requestPermissions and checked again in onPermissionsDenied, so
     * the denial toast only appears for this location request.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1001
    /**
     * Created on first access and scoped to this fragment through ViewModelProviders, so every
     * observer and request below shares one view model instance.
     */
    private val driverHomeModel: DriverHomeViewModel by lazy {
        ViewModelProviders.of(this).get(DriverHomeViewModel::class.java)
    }

    /**
     * Nullable because it is only assigned in initView, from the refresh layout's header.
     */
    private var materialHeader: MaterialHeader? = null

    companion object {
        @JvmStatic
        fun newInstance() = DriverHomeFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_driver_home
    }

    override fun initData() {
        // With a null or empty token the method returns before initMenu and refreshDatas, so the
        // grids stay empty and no request is sent.
        if (driverHomeModel.getToken().isNullOrEmpty()) {
            "用户信息为空，请重新登陆！".showToast()
            return
        }
        initMenu()
        refreshDatas()
    }

    private fun getPersimmions() {
        // Three outcomes: when permission is not yet granted and no rationale is pending, an
        // explanation dialog is shown first; when the user has already denied it, only a toast is
        // shown; when it is granted, weather is fetched at once.
        if (!EasyPermissions.hasPermissions(requireActivity(), *PermisDatas.getLocationPermis())) {
            if (!EasyPermissions.somePermissionDenied(this, *PermisDatas.getLocationPermis())) {
                showPersimmionsView()
            } else {
                "请打开${resources.getString(R.string.app_name)}定位权限，否则可能会影响某些功能正常使用".showToast()
            }
        } else {
            driverHomeModel.getWeather()
        }
        // Marks the privacy notice as shown and agreed for both the AMap search services and the
        // location client; this runs on every refresh, whichever permission branch was taken.
        ServiceSettings.updatePrivacyShow(requireActivity(), true, true);
        ServiceSettings.updatePrivacyAgree(requireActivity(), true);
        AMapLocationClient.updatePrivacyShow(requireActivity(), true, true);
        AMapLocationClient.updatePrivacyAgree(requireActivity(), true);
    }

    private fun showPersimmionsView() {
        val msg = resources.getString(R.string.app_name) + "应用需要申请定位权限用于查询当前区域天气信息"
        // Only onSelect leads to the system permission request; cancelling does nothing, so
        // weather stays empty until a later refresh asks again.
        DialogView.showView(msg, childFragmentManager, "PersimmionsView", object : OnAcceptAgreListener {
            override fun onSelect() {
                requestPermissions()
            }

            override fun onCancel() {

            }
        })
    }

    private fun requestPermissions() {
        val msg = resources.getString(R.string.app_name) + "应用需要申请定位权限用于查询当前区域天气信息"
        // msg is the rationale text EasyPermissions can show, and the request code ties the answer
        // back to this request.
        EasyPermissions.requestPermissions(this, msg, LOCATION_PERMISSION_REQUEST_CODE, *PermisDatas.getLocationPermis())
    }

    override fun initView(view: View) {
        // The cast requires the layout's refresh header to be a MaterialHeader.
        materialHeader = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as MaterialHeader
        //设置 Header 背景
        materialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        materialHeader?.setColorSchemeResources(R.color.login_register_text_clolor)
        //设置 Header 是否使用贝塞尔曲线样式
        materialHeader?.setShowBezierWave(true);
        // Pulling down re-runs refreshDatas; the spinner is stopped later by the route and party
        // observers, not here.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                refreshDatas()
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.layout_weather).setOnClickListener {
            WeatherActivity.startAction(requireActivity())
        }

        // Bound to viewLifecycleOwner, so the observers stop receiving results once the view is
        // destroyed.
        driverHomeModel.weatherLiveData.observe(viewLifecycleOwner, object : Observer<Result<LocalWeatherLive>> {
            override fun onChanged(t: Result<LocalWeatherLive>?) {
                LogUtil.d(TAG, t.toString())
                // getOrNull yields null for a failed Result, and the else branch then shows the
                // exception message as a toast.
                val weatherBean = t?.getOrNull()
                if (weatherBean != null) {
                    requireView().findViewById<TextView>(R.id.tv_weather).setText(weatherBean?.weather)
                    requireView().findViewById<TextView>(R.id.tv_city).setText(weatherBean?.getCity())
                    // Appends a degree sign to the reported temperature text, so "25" is shown as
                    // "25°".
                    requireView().findViewById<TextView>(R.id.tv_tem).setText(weatherBean?.temperature + "°")
                    requireView().findViewById<TextView>(R.id.tv_time).setText(weatherBean?.reportTime)
                    requireView().findViewById<TextView>(R.id.tv_timewith).setText("实时")
                } else {
                    t?.exceptionOrNull()?.message?.showToast()
                }
            }
        })
        driverHomeModel.oftenLineLiveData.observe(viewLifecycleOwner, object : Observer<Result<ResponseEntity<List<OftenLineEntity>>>> {
            override fun onChanged(t: Result<ResponseEntity<List<OftenLineEntity>>>?) {
                LogUtil.d(TAG, t.toString())
                val body = t?.getOrNull()
                // The chart is redrawn only for code 0 with a non-empty list. A failed Result
                // shows its message. A successful response with another code or an empty list
                // shows nothing and leaves the previous chart in place.
                if (body != null && body.code == 0 && !body.data.isNullOrEmpty()) {
                    initChart(body.data as ArrayList<OftenLineEntity>)
                } else {
                    t?.exceptionOrNull()?.message?.showToast()
                }
                // Both this observer and the party observer call finishRefresh, so whichever
                // response arrives first ends the refresh animation.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
        driverHomeModel.partyCheckLiveData.observe(viewLifecycleOwner, object : Observer<Result<ResponseEntity<PartyUserVerify>>> {
            override fun onChanged(t: Result<ResponseEntity<PartyUserVerify>>?) {
                LogUtil.d(TAG, t.toString())
                val body = t?.getOrNull()
                // Any code other than 0 leaves the cloud-party entry in its current visibility.
                if (body != null && body.code == 0) {
                    setPartyInfo(body.data)
                } else {
                    t?.exceptionOrNull()?.message?.showToast()
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
        initEventBus()
    }

    private fun initEventBus() {
        // The subscription is made on an io thread and events are delivered on the main thread, so
        // refreshPartyStatus and the view updates it triggers run on the UI thread.
        mCompositeDisposable.add(RxBus.instance.toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any?) {
                        if (t is EventEntity) {
                            // Only an EventEntity of type 15 is handled; every other bus event is
                            // ignored.
                            if (t.type == 15) {
                                refreshPartyStatus()
                            }
                        }
                    }
                }))
    }

    /**
     * Stores both the whole user and its status in the view model, then shows the cloud-party
     * entry for any status except -1.
     */
    private fun setPartyInfo(user: PartyUserVerify) {
        driverHomeModel.setPartyUser(user)
        driverHomeModel.setPartyStatus(user.status)
        if (user.status != -1) {
            requireView().findViewById<LinearLayout>(R.id.layout_cloud_party).visibility = View.VISIBLE;
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_cloud_party).visibility = View.GONE;
        }
    }

    private fun initMenu() {
        // The top grid uses two columns and keeps its adapter in a field, while the lower grid's
        // adapter below stays local.
        menuAdapter1 = DriverHomeTopAdapter(ItemEntity.getDriverItemDatas1())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(GridLayoutManager(requireActivity(), 2))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(menuAdapter1)
        menuAdapter1.setOnDriverGridListener(object : OnDriverGridListener {
            override fun onItemClick(pos: Int, item: ItemEntity) {
                // Items are routed by their display name; a name that matches none of the branches
                // does nothing on click.
                if (item.name == "商城") {
                    "商城功能正在开发中...".showToast()
                } else if (item.name == "周边") {
                    CommonMapActivity.startAction(requireActivity(), item.name);
                } else if (item.name == "油卡") {
                    OilActivity.startAction(requireActivity())
                } else if (item.name == "合同") {
                    AgreActivity.startAction(requireActivity())
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView1).setLayoutManager(GridLayoutManager(requireActivity(), 4))
        val menuAdapter2 = DriverHomeAdapter(ItemEntity.getDriverItemDatas2())
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).setAdapter(menuAdapter2)
        menuAdapter2.setOnDriverGridListener(object : OnDriverGridListener {
            override fun onItemClick(pos: Int, item: ItemEntity) {
                // Every item in the lower four-column grid opens the map screen, passing its name
                // to choose what is shown.
                CommonMapActivity.startAction(requireActivity(), item.name)
            }

        })
        requireView().findViewById<LinearLayout>(R.id.layout_cloud_party).setOnClickListener {
            CloudPartyBuildActivity.startAction(requireActivity())
        }
    }

    private fun refreshDatas() {
        // Builds the header from the stored token, for example token abc gives "bearer abc"; both
        // requests send an empty parameter map.
        val header = mapOf("Authorization" to "bearer ${driverHomeModel.getToken()}")
        // The permission check runs first, so weather loads in parallel with the two data requests
        // only when permission is already granted.
        getPersimmions()
        driverHomeModel.getOftenLine(RequestEntity(header, emptyMap()))
        driverHomeModel.partyCheck(RequestEntity(header, emptyMap()))
    }

    private fun refreshPartyStatus() {
        // Repeats only the party check with the same header shape, leaving the chart and weather
        // untouched.
        val header = mapOf("Authorization" to "bearer ${driverHomeModel.getToken()}")
        driverHomeModel.partyCheck(RequestEntity(header, emptyMap()))
    }

    private fun initChart(list: ArrayList<OftenLineEntity>) {
        var chart = requireView().findViewById<BarChart>(R.id.barChart)
        // The null check guards only the first block of settings; the later steps look the chart
        // up again on their own.
        if (chart != null) {
            // 不允许双指缩放
            chart.setPinchZoom(false)
            //是否显示柱状体的阴影效果
            chart.setDrawBarShadow(false)
            //不绘制网格背景
            chart.setDrawGridBackground(false)
            chart.axisLeft.setDrawGridLines(false)
            chart.axisRight.setEnabled(false)
        }
        //设置描述
        val description: Description = Description()
        description.setEnabled(false)
        requireView().findViewById<BarChart>(R.id.barChart).description = description

        //--------------------X轴----------------
        val xAxis: XAxis = requireView().findViewById<BarChart>(R.id.barChart).xAxis
        //x轴位置设置为底部
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        //不绘制网格线
        xAxis.setDrawGridLines(false)
        // A granularity of 1 keeps x labels on whole numbers, so every label position matches an
        // entry index set below.
        xAxis.granularity = 1f
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                // The float position is truncated to an index; for example x = 2.0 shows
                // list[2].tocity under the third bar.
                return list[value.toInt()].tocity
            }
        }

        //----------------左Y轴----------------------
        val leftAxis: YAxis = requireView().findViewById<BarChart>(R.id.barChart).axisLeft
        //将Y轴设置在外部
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        //最小值为0
        leftAxis.axisMinimum = 0f
        // Counts are whole numbers, so the left axis starts at 0, steps by 1 and prints integers
        // without decimals.
        leftAxis.granularity = 1f
        leftAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        }

        //-------------------底部可选文字----------------
        val mLegend: Legend = requireView().findViewById<BarChart>(R.id.barChart).legend
        //设置legend的位置，居底部显示
        mLegend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        mLegend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        mLegend.orientation = Legend.LegendOrientation.HORIZONTAL
        mLegend.setDrawInside(true)
        mLegend.form = Legend.LegendForm.SQUARE
        mLegend.formSize = 9f
        mLegend.textSize = 11f
        mLegend.xEntrySpace = 4f
        requireView().findViewById<BarChart>(R.id.barChart).legend.setEnabled(false)
        //------------------数据源----------------------
        val yVals = ArrayList<BarEntry>()
        // Each route becomes one bar at x = its index and y = its count; three routes give bars at
        // x 0, 1 and 2.
        for (i in list.indices) {
            val car: OftenLineEntity = list[i]
            //这里是X轴添加数据，与上面的设置相照应
            yVals.add(BarEntry(i.toFloat(), car.count.toFloat()))
        }
        //绑定数据源
        val set1 = BarDataSet(yVals, "")
        set1.setDrawIcons(false)
        //设置每个柱子的值是否显示及样式，也可设置字体大小颜色等
        set1.setValueFormatter(object : ValueFormatter() {
            // Prints the value above each bar as an integer, so a count of 7 shows "7" instead of
            // "7.0".
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        })
        set1.color = resources.getColor(R.color.login_register_text_clolor)
        //关闭高亮显示
        set1.highlightEnabled = false
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)
        // The single data set is wrapped in a list because BarData takes a collection of
        // IBarDataSet.
        val barData = BarData(dataSets)
        //设置显示柱形上的数据的文本大小
        barData.setValueTextSize(10f)
        requireView().findViewById<BarChart>(R.id.barChart).setData(barData)
        //0-1 这个范围是设置柱子的宽度范围
        barData.setBarWidth(0.3f)
        // invalidate forces a redraw so the new data and bar width become visible.
        requireView().findViewById<BarChart>(R.id.barChart).invalidate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the bus subscription, so later events no longer reach this fragment.
        mCompositeDisposable.clear()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    // 权限申请成功后获取天气
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Unlike the denial callback, this does not check the request code; any granted request
        // starts a weather fetch.
        driverHomeModel.getWeather()
    }

    // 定位权限申请失败
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Other request codes are ignored, so only a denied location request produces a toast.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            "定位权限申请失败！".showToast()
        }
    }
}
