/*
 * Shows live weather and a multi-day forecast for the device's current city, using AMap location
 * and weather services and an MPAndroidChart line chart. At creation it finds the views, wires the
 * back and refresh buttons, then starts a one-shot location. The location callback passes the city
 * name to doSearchQuery, which starts an asynchronous live query followed by a forecast query.
 * Each result comes back through a MyOnWeatherSearchListener. Live data fills the text views,
 * while forecast data goes to fillforecast, which feeds both the list adapter and a day/night
 * temperature chart.
 */
package com.jalnovan.library.ui.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.weather.LocalDayWeatherForecast
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.ui.view.WeatherScrollListView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import java.util.ArrayList

/**
 * Implements AMapLocationListener so the activity itself receives the fix requested in
 * startLocationService.
 */
class JalnoVanWeatherActivity : CBaseActivity(),AMapLocationListener {

    private var mImgBack: ImageView? = null
    private var mImgRef: ImageView?  = null
    /**
     * Rebuilt on every location request and released in onDestroy, so at most one client is held
     * at a time.
     */
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    private var mTextWeather:TextView? = null
    private var mTextCity:TextView?  = null
    private var mTextTemperature:TextView?  = null
    private var mTextLiveTime:TextView?  = null
    private var mTextWind:TextView?  = null
    private var mTextHumidity:TextView?  = null
    private var mListViewWeather:WeatherScrollListView? = null
    private var mTextForecast:TextView?  = null
    /**
     * When it holds text, refresh re-runs the weather queries for this city instead of locating
     * the device again.
     */
    private var cityName:String?    =   null
    private var lineChart:LineChart? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_weather)
        init()
    }

    /**
     * The order matters: views must be found before initEvent attaches listeners through !!, and
     * initDatas runs last because its callbacks write into those views.
     */
    fun init(){
        initViews()
        initEvent()
        initDatas()
    }


    private fun initViews() {
        this.mImgBack           =   findViewById(R.id.img_back)
        this.mImgRef            =   findViewById(R.id.img_ref)
        this.mTextWeather       =   findViewById(R.id.weather)
        this.mTextCity          =   findViewById(R.id.city)
        this.mTextTemperature   =   findViewById(R.id.temp)
        this.mTextWind          =   findViewById(R.id.wind)
        this.mTextHumidity      =   findViewById(R.id.humidity)
        this.mTextLiveTime      =   findViewById(R.id.time)
        this.mListViewWeather   =   findViewById(R.id.listView)
        this.mTextForecast      =   findViewById(R.id.tv_forecast)
        this.lineChart          =   findViewById(R.id.lineChart)
        lineChart!!.description.isEnabled = false
    }

    private fun initEvent() {
        // The slide animation is set after finish() so that it applies to this activity's exit
        // transition.
        this.mImgBack!!.setOnClickListener(View.OnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        })
        this.mImgRef!!.setOnClickListener(View.OnClickListener {
            Toast.makeText(this@JalnoVanWeatherActivity,"正在刷新",Toast.LENGTH_SHORT).show()
            // An empty or null cityName falls back to a fresh location, which then triggers the
            // weather queries through onLocationChanged.
            if (TextUtils.isEmpty(cityName)){
                initDatas()
            }else{
                doSearchQuery(cityName)
            }
        })
    }

    private fun initDatas() {
        startLocationService()
    }

    private fun startLocationService() {
        // Any previous client is destroyed before a new one is built, so a repeated refresh does
        // not leave an older client running with this listener.
        mlocationClient?.onDestroy()
        mlocationClient                         =   AMapLocationClient(this)
        mLocationOption                         =   AMapLocationClientOption()
        // With once-location set below, each startLocation call produces a single
        // onLocationChanged callback and then stops.
        mlocationClient!!.setLocationListener(this);
        // 设置定位模式为 Hight_Accuracy，高精度模式。
        mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否只定位一次
        mLocationOption!!.setOnceLocation(true);
        // 给定位客户端对象设置定位参数
        mlocationClient!!.setLocationOption(mLocationOption);
        // 启动定位
        mlocationClient!!.startLocation();

    }

    /**
     * The client is released before super.onDestroy, and the field is cleared so a later null-safe
     * call does nothing.
     */
    override fun onDestroy() {
        mlocationClient?.onDestroy()
        mlocationClient = null
        super.onDestroy()
    }
    /**
     * An errorCode of 0 means the fix succeeded. A failure is only logged and leaves the screen
     * unchanged, and a null location is ignored.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                LatLng(amapLocation.latitude, amapLocation.longitude)
                doSearchQuery(amapLocation.city)

            } else {
                Log.e("AmapErr", "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo)
            }
        }
    }

    /**
     * Both searches share these two fields. After doSearchQuery returns they refer to the forecast
     * query and its search object, because searchforcastsweather reassigns them.
     */
    private var mquery: WeatherSearchQuery? =   null
    private var mweathersearch: WeatherSearch? = null
    /**
     * The live and forecast requests are independent and asynchronous, so their callbacks can
     * arrive in either order. Each one updates a different part of the screen.
     */
    private fun doSearchQuery(city:String?) {
        mquery              =   WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE)
        mweathersearch      =   WeatherSearch(this)
        mweathersearch!!.setOnWeatherSearchListener(MyOnWeatherSearchListener())
        mweathersearch!!.query=mquery
        mweathersearch!!.searchWeatherAsyn()
        searchforcastsweather(city)
    }
    /**
     * Declared as an inner class so its callbacks can write to the activity's views. Each search
     * gets its own instance.
     */
    inner class  MyOnWeatherSearchListener: WeatherSearch.OnWeatherSearchListener{

        override fun onWeatherLiveSearched(weatherLiveResult: LocalWeatherLiveResult?, rCode: Int) {
            // Any code other than success is dropped silently, so the previous text stays on
            // screen.
            if (rCode == AMapException.CODE_AMAP_SUCCESS){
                if (weatherLiveResult != null && weatherLiveResult.liveResult != null){
                    val result      =   weatherLiveResult.liveResult
                    mTextWeather!!.setText(result.weather)
                    mTextCity!!.setText(result.city)
                    // For example, a temperature string of "25" is shown as "25°".
                    mTextTemperature!!.setText(result.temperature + "°")
                    mTextLiveTime!!.setText(result.reportTime + " 发布")
                    mTextWind!!.setText(result.windDirection + "风     " + result.windPower + "级")
                    mTextHumidity!!.setText("湿度        " + result.humidity + "%")

                }
            }
        }

        override fun onWeatherForecastSearched(weatherForecastResult: LocalWeatherForecastResult?, rCode: Int) {
            if (rCode == AMapException.CODE_AMAP_SUCCESS){
                // A null or empty forecast list leaves the current list and chart as they are.
                if (weatherForecastResult != null && weatherForecastResult.forecastResult != null && weatherForecastResult.forecastResult.weatherForecast != null && weatherForecastResult.forecastResult.weatherForecast.size > 0) {
                    val weatherforecast     =   weatherForecastResult.forecastResult.weatherForecast
                    fillforecast(weatherforecast)
                }
            }
        }
    }

    /**
     * Same setup as the live query but with the forecast type, so the result arrives in
     * onWeatherForecastSearched.
     */
    private fun searchforcastsweather(city:String?) {
        this.mquery     =   WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_FORECAST)
        this.mweathersearch         =   WeatherSearch(this)
        mweathersearch!!.setOnWeatherSearchListener(MyOnWeatherSearchListener())
        mweathersearch!!.query      =   this.mquery
        mweathersearch!!.searchWeatherAsyn()
    }

    /**
     * Builds the list and the chart from the same list. For example, four forecast days set the
     * header count to 4 and give both series x positions 0 to 3.
     */
    private fun fillforecast(forecastlist:List<LocalDayWeatherForecast>){
        val size = forecastlist.size
        mTextForecast!!.setText("未来" + size + "天")
        val adapter =  MyAdapter(this, forecastlist)
        mListViewWeather!!.setAdapter(adapter)

        // The two series share indexes, so the day and night points for the same date line up
        // vertically.
        val entries1    =    ArrayList<Entry>()
        val entries2    =    ArrayList<Entry>()
        for ((i, item) in forecastlist.withIndex()) {
            // The x value is the position in the list, and the axis label is the weekday from
            // item.week, with 1 as Monday and 7 as Sunday per getWeekName. The y value is the parsed
            // temperature. Integer.valueOf throws NumberFormatException if week or a temperature
            // is not a whole-number string.
            entries1.add(Entry(i.toFloat(),Integer.valueOf(item.dayTemp).toFloat()))
            entries2.add(Entry(i.toFloat(),Integer.valueOf(item.nightTemp).toFloat()));
        }

        val  legend    =   lineChart!!.getLegend()
        legend.setTextColor(Color.WHITE)

        // Only the day line is set to white, so the night line keeps the library's default color.
        val  dataSet1   =   LineDataSet(entries1, "白天");
        dataSet1.color  =   Color.WHITE
        dataSet1.isHighlightEnabled =   false
        val  dataSet2   =   LineDataSet(entries2, "夜晚");
        dataSet2.isHighlightEnabled =   false
        val  dataSets   =   ArrayList<ILineDataSet>()
        dataSets.add(dataSet1)
        dataSets.add(dataSet2)

        // Drawing values puts each temperature number above its point, in white.
        val   mlineData =   LineData(dataSets)
        mlineData!!.setDrawValues(true)
        mlineData!!.setValueTextColor(Color.WHITE)
        lineChart!!.setData(mlineData)
        lineChart!!.setBorderColor(Color.WHITE)

        val mdescription    =   Description()
        mdescription.setTextColor(Color.WHITE)
        mdescription.isEnabled    =   false
        lineChart!!.setDescription(mdescription)
        // The same XAxis object is fetched again a few lines below. Its axis line color is set
        // twice, and the later call (white) is the one that takes effect.
        val xAxis           =   lineChart!!.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        val rightAxis       =   lineChart!!.getAxisRight()
        rightAxis.isEnabled =   false
        val xAxis2          =   lineChart!!.getXAxis()
        xAxis2.setTextColor(Color.WHITE);
        xAxis2.enableGridDashedLine(10f, 10f, 0f);
        xAxis2.setGridColor(Color.WHITE)
        xAxis2.setAxisLineColor(Color.GREEN);
        xAxis2.setDrawLabels(true)
        // A granularity of 1 keeps x labels on whole list positions, which the formatter below
        // maps to weekdays. Any other value gets an empty label.
        xAxis2.setGranularity(1f);
        xAxis2.setAxisLineColor(Color.WHITE);
        // The float position is truncated to a list index. For example, 2.0 becomes index 2, and a
        // week value of "3" becomes 周三. Positions outside the list give an empty label.
        xAxis2.setValueFormatter(object : ValueFormatter() {
            @Override
            override fun getFormattedValue(value: Float):String {
                val i = value.toInt()
                return if (i in forecastlist.indices) getWeekName(Integer.valueOf(forecastlist[i].week)) else "";
            }
        });
        // As on the x axis, the axis line color is set to green and then to white, so white is
        // used.
        val leftYAxis               =   lineChart!!.getAxisLeft()
        leftYAxis.setTextColor(Color.WHITE);
        leftYAxis.enableGridDashedLine(10f, 10f, 0f);

        leftYAxis.setGridColor(Color.WHITE);
        leftYAxis.setAxisLineColor(Color.GREEN);
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setAxisLineColor(Color.WHITE);

        leftYAxis.setValueFormatter(object :  ValueFormatter() {
            @Override
            override  fun getFormattedValue(value: Float):String {
                // The value goes through Float.toString, so 23f is shown as "23.0°".
                return value.toString()+"°";
            }
        });
        // Forces a redraw with the new data and axis settings.
        lineChart!!.invalidate()
    }
    /**
     * Keeps the forecast list and an inflater made from the activity context. getCount returns 0
     * if the list is null.
     */
    inner class MyAdapter(private val context: Context, mList: List<LocalDayWeatherForecast>) : BaseAdapter() {

        private var mList: List<LocalDayWeatherForecast>? = null
        private var inflater: LayoutInflater? = null

        init {
            this.mList = mList
            inflater = LayoutInflater.from(this.context)
        }

        override fun getCount(): Int {
            return mList?.size ?: 0
        }

        override fun getItem(position: Int): Any {
            return mList!!.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A recycled row brings its ViewHolder in the tag, which skips inflating and the
         * findViewById calls. Only a new row is inflated, and it gets its holder attached.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var view:View? = null
            if (convertView == null) {
                holder = ViewHolder()
                view = inflater!!.inflate(R.layout.layout_weather_item, null)
                holder.mText1                   =   view!!.findViewById(R.id.tv1)
                holder.mText2                   =   view.findViewById(R.id.tv2)
                holder.mText3                   =   view.findViewById(R.id.tv3)
                view.setTag(holder)
            } else {
                view                            =   convertView
                holder                          =   view.tag as ViewHolder
            }
            val weatherinfo =   this.mList!!.get(position)
            // Integer.valueOf throws NumberFormatException if week is not a whole-number string.
            // For example, "5" produces 周五 after the date.
            holder.mText1!!.setText(weatherinfo.date + " " + getWeekName(Integer.valueOf(weatherinfo.week)))
            val array   =   arrayOf(weatherinfo.dayTemp + "°", weatherinfo.nightTemp + "°")
            // Pads the day value on the right and the night value on the left to three characters
            // each. For example, "8°" and "-2°" give "8° /-2°", and "25°" and "9°" give "25°/ 9°".
            val temp    =   String.format("%-3s/%3s", *array)
            holder.mText2!!.setText(weatherinfo.dayWeather)
            holder.mText3!!.setText(temp)
            return view!!
        }
    }

    /**
     * Shared by the chart labels and the list rows. Any number outside 1 to 7 returns an empty
     * string, so the weekday part is left blank.
     */
    private fun getWeekName(w:Int):String{
        return when(w){
            1   ->   "周一"
            2   ->   "周二"
            3   ->   "周三"
            4   ->   "周四"
            5   ->   "周五"
            6   ->   "周六"
            7   ->   "周日"
            else -> "";
        }
    }
    /**
     * Holds the three text views of one row, and is stored in the row's tag for reuse.
     */
    class ViewHolder() {
        var mText1: TextView?  = null
        var mText2: TextView?  = null
        var mText3: TextView?  = null
    }
}
