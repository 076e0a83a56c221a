/*
 * Shows a paged list of fuel stations for the city found by one high-accuracy AMap location fix.
 * init wires up the refresh header, the RecyclerView, its adapter and the scroll listener, and
 * then starts location. onLocationChanged stores city, lat and lon and calls autoRefresh, whose
 * listener runs refresh. refresh asks for page 1 and loadMore asks for pageCurrent + 1; both send
 * pageSize, pageCurrent and cityCode to getStationAndFuels. A successful results array goes to
 * analysisJson, which appends it to the shared list and hands that list to the adapter, so refresh
 * does nothing until a fix has set city.
 */
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.jalnovan.library.R
import com.jalnovan.library.api.ApiService
import com.jalnovan.library.api.Cons
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.OilEntity
import com.jalnovan.library.ui.adapter.OilListAdapter
import com.quamero.jalnovan.view.MultipleStatusView
import com.jalnovan.library.ui.view.RecyclerViewNoBugLinearLayoutManager
import com.google.gson.Gson
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Implements AMapLocationListener itself so the location client delivers its result to
 * onLocationChanged on this activity.
 */
class JalnoVanOilListActivity : CBaseActivity(), AMapLocationListener {
    /**
     * Sent as the pageSize parameter on both refresh and loadMore requests.
     */
    private val pageSize = 10;//分页大小
    /**
     * Last page whose reply succeeded: refresh sets it to 1, and each successful loadMore moves it
     * on by one, e.g. 1, then 2, then 3.
     */
    private var pageCurrent = 1;//当前页
    /**
     * One list instance owned by the activity: refresh clears it, analysisJson appends to it, and
     * the same instance is passed to the adapter each time through setDatas.
     */
    private val list: ArrayList<OilEntity> = ArrayList<OilEntity>()
    private var adapter: OilListAdapter? = null

    //经纬度
    private var lat: String? = null
    /**
     * Filled only by a successful location fix and passed to the adapter on every setDatas call.
     */
    private var lon: String? = null
    /**
     * Used as the cityCode parameter; while it is null, refresh ends at once.
     */
    private var city: String? = null

    //定位相关
    /**
     * 声明AMapLocationClient类对象，定位发起端
     */
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    //下拉刷新
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var mMaterialHeader: MaterialHeader? = null
    /**
     * Switches the screen between the content, empty and error layouts depending on each response.
     */
    private var mMultipleStatusView: MultipleStatusView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_oil_list)
        // Runs after setContentView because init looks up its views with findViewById.
        init()
    }

    override fun onDestroy() {
        // Releases the location client before the activity is torn down; ?. skips this if init
        // never created the client.
        mlocationClient?.onDestroy()
        super.onDestroy()
    }

    /**
     * 初始化
     */
    private fun init() {
        smartRefreshLayout = findViewById(R.id.refreshLayout)
        // The cast requires the layout's refresh header to be a MaterialHeader.
        mMaterialHeader = smartRefreshLayout?.refreshHeader as MaterialHeader
        mMaterialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader?.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader?.setShowBezierWave(true)
        mMultipleStatusView = findViewById<MultipleStatusView>(R.id.multipleStatusView)

        // Both a manual pull and the autoRefresh call in onLocationChanged reach refresh through
        // this listener.
        smartRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                refresh()
            }

        });
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
        // The adapter receives the shared list together with lat and lon as they are now, which is
        // still null because location starts later; later setDatas calls supply the coordinates of
        // the fix.
        adapter = OilListAdapter(this, list, lat, lon)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter


        findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })

        // Loads the next page when scrolling stops with the last item fully visible and the last
        // movement was downward.
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE ->
                        if (layoutManager!!.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
                            if (isSlidingToLast) {
                                loadMore()
                            }
                        }
                    else -> {
                    }
                }
            }

            // Holds the direction of the most recent onScrolled; dy of 0 or less counts as not
            // moving toward the end.
            internal var isSlidingToLast = false
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        })

        adapter?.setOnItemBtnClickListener(object : OilListAdapter.OnItemBtnClickListener {
            override fun onItemClick(pos: Int, entity: OilEntity) {
                // Opens the detail screen with the tapped station under the key "entity", sliding
                // in from the right.
                val intent = Intent(this@JalnoVanOilListActivity, JalnoVanOilDetailsActivity::class.java)
                intent.putExtra("entity", entity)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }

            override fun onMapClick(pos: Int, entity: OilEntity) {

            }
        })

        // Started last so the listener, adapter and views already exist when the fix arrives.
        startLocationService()
    }

    /**
     * 定位相关
     */
    private fun startLocationService() {
        mlocationClient = AMapLocationClient(this)
        mLocationOption = AMapLocationClientOption()
        //设置定位回调监听
        mlocationClient!!.setLocationListener(this)
        //设置为高精度定位模式
        mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //设置为单次定位
        mLocationOption!!.setOnceLocation(true)
        mlocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mlocationClient!!.startLocation()
    }

    //接口AMapLocationListener的方法，定位成功或失败后回调这个方法
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // errorCode 0 is the success case; every other code is only logged, so the list never
        // loads without a fix.
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                val currentPosition = LatLng(amapLocation.latitude, amapLocation.longitude)
                city = amapLocation.city
                findViewById<TextView>(R.id.tv_city).text = city
                lat = amapLocation.latitude.toString()
                lon = amapLocation.longitude.toString()
                // Shows the header animation and fires the OnRefreshListener set in init, which
                // runs refresh now that city is set.
                smartRefreshLayout!!.autoRefresh()
            } else {
                //定位失败
                Log.e("AmapErr", "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo)
            }
        }
    }

    public fun refresh() {
        if (city == null) {
            // Ends the spinner so a pull made before any fix does not leave the header spinning.
            smartRefreshLayout?.finishRefresh()
            return
        }
        pageCurrent = 1;
        list.clear();
        // Pushes the emptied list to the adapter before the request, so old stations disappear
        // while page 1 loads.
        adapter!!.setDatas(list, lat, lon);

        var params = HashMap<String, String>();
        params.put("pageSize", "" + pageSize);
        params.put("pageCurrent", "" + pageCurrent);
        // Requires city from a successful location fix. Without one, refresh() returns above.
        params.put("cityCode", city!!)

        // No converter is added, so the call returns a raw ResponseBody that is parsed by hand
        // below.
        val retrofit = Retrofit.Builder()
                .baseUrl(Cons.OIL_URL_TEST)
                .build()
        val api = retrofit.create(ApiService::class.java)
        val call = api.getStationAndFuels(params)
        // enqueue runs the request in the background; on Android, Retrofit delivers these
        // callbacks on the main thread, which is why they touch views directly.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (smartRefreshLayout != null) {
                    // The header is finished whatever the outcome.
                    smartRefreshLayout?.finishRefresh();
                }
                var result: String? = null
                try {
                    val response = response.body();
                    if (response != null) {
                        // string() consumes the body, so the text is kept in result for the log
                        // line at the end.
                        result = response.string()
                        val json = JSONObject(result)
                        val success = json.getBoolean("success");
                        if (success) {
                            val array = JSONArray(json.getString("results"))
                            // An empty first page shows the empty view; returning here skips
                            // analysisJson and the final log line.
                            if (array.length() == 0) {
                                mMultipleStatusView!!.showEmpty()
                                return
                            }
                            analysisJson(array);
                        } else {
                            Toast.makeText(this@JalnoVanOilListActivity, "查询失败", Toast.LENGTH_SHORT).show()
                            mMultipleStatusView!!.showError()
                        }
                    } else {
                        Toast.makeText(this@JalnoVanOilListActivity, "信息查询失败！", Toast.LENGTH_SHORT).show()
                        mMultipleStatusView!!.showError()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mMultipleStatusView!!.showError()
                }
                Log.e("getStationAndFuels", "getStationAndFuels==" + result)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (smartRefreshLayout != null) {
                    smartRefreshLayout?.finishRefresh();
                }
                mMultipleStatusView!!.showError()
            }
        })
    }

    @Throws(JSONException::class)
    private fun analysisJson(array: JSONArray) {
        // The content view is shown before parsing, so if an element fails to parse, the caller's
        // catch decides what is shown next.
        mMultipleStatusView!!.showContent()
        val temp = ArrayList<OilEntity>()
        val length = array.length()
        for (i in 0 until length) {
            // Each element is turned back into a JSON string and parsed by Gson into one
            // OilEntity.
            val bean = Gson().fromJson(array.getString(i), OilEntity::class.java!!)
            temp.add(bean)
        }
        // Appends rather than replaces: after refresh clears the list, page 1 gives 10 items, and
        // a later page of 10 brings the total to 20.
        list.addAll(temp)
        if (adapter != null) {
            adapter!!.setDatas(list, lat, lon);
        }
    }

    public fun loadMore() {
        // The next page number is kept only once its reply succeeds. After a refresh, the first
        // loadMore asks for page 2.
        val nextPage = pageCurrent + 1

        var params = HashMap<String, String>();
        params.put("pageSize", "" + pageSize);
        params.put("pageCurrent", "" + nextPage);
        params.put("cityCode", city!!)

        val retrofit = Retrofit.Builder()
                .baseUrl(Cons.OIL_URL_TEST)
                .build()
        val api = retrofit.create(ApiService::class.java)
        val call = api.getStationAndFuels(params)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (smartRefreshLayout != null) {
                    smartRefreshLayout?.finishRefresh();
                }
                var result: String? = null
                try {
                    val response = response.body();
                    if (response != null) {
                        result = response.string()
                        val json = JSONObject(result)
                        val success = json.getBoolean("success");
                        if (success) {
                            val array = JSONArray(json.getString("results"))
                            // An empty page adds nothing and shows no empty view, so the loaded
                            // stations stay on screen.
                            if (array.length() > 0) {
                                analysisJson(array);
                            }
                            // Still advances on an empty page: if page 4 comes back empty,
                            // pageCurrent becomes 4 and the next loadMore asks for page 5.
                            pageCurrent = nextPage
                        } else {
                            Toast.makeText(this@JalnoVanOilListActivity, "查询失败", Toast.LENGTH_SHORT).show()
                            mMultipleStatusView!!.showError()
                        }
                    } else {
                        Toast.makeText(this@JalnoVanOilListActivity, "信息查询失败！", Toast.LENGTH_SHORT).show()
                        mMultipleStatusView!!.showError()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@JalnoVanOilListActivity, "信息查询失败！", Toast.LENGTH_SHORT).show()
                }
                Log.e("getStationAndFuels", "getStationAndFuels==" + result)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (smartRefreshLayout != null) {
                    smartRefreshLayout?.finishRefresh();
                }
                // pageCurrent is left unchanged, so the next scroll to the end requests the same
                // page again, but the error view now covers the items already loaded.
                mMultipleStatusView!!.showError()
            }
        })
    }
}
