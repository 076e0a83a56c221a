/*
 * Shows the current weather and a daily forecast for the device's location. onCreate builds a
 * full-screen, notch-aware layout and calls init. init wires the back button, subscribes to the
 * view model's weather LiveData and then asks the view model to fetch. Each emitted result is
 * unpacked in initEvent: the location fills the place labels, live weather fills temperature, wind
 * and humidity and picks an icon, and a non-empty forecast list goes to initRecycler. A failure
 * only shows a toast.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.weather.LocalDayWeatherForecast
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.WeatherAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.ui.weather.WeatherViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.smarx.notchlib.NotchScreenManager
import org.jetbrains.anko.startActivity

class WeatherActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun startAction(activity: Activity) {
            // Opens the screen with a slide-in-from-right transition, and the back button in
            // initMenu plays the mirrored slide, so entry and exit match.
            activity.startActivity<WeatherActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }

    }

    private val TAG = WeatherActivity::class.java.simpleName

    /**
     * Created on first access and scoped to this activity through ViewModelProviders, so the same
     * instance survives configuration changes.
     */
    private val weatherViewModel by lazy { ViewModelProviders.of(this).get(WeatherViewModel::class.java) }


    private fun fillforecast(forecastlist: List<LocalDayWeatherForecast>) {
        initRecycler(forecastlist)
    }

    private fun initEvent() {
        // With this activity as lifecycle owner, updates arrive only while the activity is started
        // and stop when it is destroyed. Each value carries either a success item or a failure.
        weatherViewModel.getWeatherLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            it.onSuccess { item ->
                item.amaplocation?.let {
                    findViewById<TextView>(R.id.tv_location).text = "${it.city}${it.district}"
                    findViewById<TextView>(R.id.tv_city).text = it.city

                } ?: run {
                    findViewById<TextView>(R.id.tv_location).visibility = View.GONE
                    findViewById<ImageView>(R.id.img_right_menu).visibility = View.GONE
                }

                item.weatherLive?.let {
                    findViewById<TextView>(R.id.tv_temp).text = "${it.temperature}°"
                    findViewById<TextView>(R.id.tv_weather).text = it.weather
                    findViewById<TextView>(R.id.tv_windPower).text = "${it.windPower}级"
                    findViewById<TextView>(R.id.tv_windDirection).text = it.windDirection
                    findViewById<TextView>(R.id.tv_humidity).text = "${it.humidity}%"
                    val weather = it.weather
                    // The first matching keyword wins, so order matters: a description such as
                    // 晴转多云 contains both the sunny and cloudy terms and gets the sunny icon. A
                    // description matching none of them, such as 雾, yields 0.
                    val imgres = when {
                        weather.contains("晴") -> {
                            R.drawable.img_weather_qt
                        }
                        weather.contains("多云") -> {
                            R.drawable.img_weather_dyzq
                        }
                        weather.contains("阴") -> {
                            R.drawable.img_weather_dy
                        }
                        weather.contains("雨") -> {
                            R.drawable.img_weather_yy
                        }
                        weather.contains("雪") -> {
                            R.drawable.img_weather_xue
                        }
                        else -> {
                            0
                        }
                    }
                    // 0 means no keyword matched, so the image already in the layout is kept
                    // instead of being set to an invalid resource id.
                    if (imgres > 0) {
                        findViewById<ImageView>(R.id.img_weather).setImageResource(imgres)
                    }
                }

                item.forecastWeather?.let {
                    // An empty forecast list leaves the list view untouched.
                    if (!it.isNullOrEmpty()) {
                        fillforecast(it)
                    }
                }
            }
            it.onFailure {
                // A failure without a message shows nothing.
                val errorMsg = it.message
                if (errorMsg != null) {
                    showToast(errorMsg)
                }
            }
        })
    }

    private fun initMenu() {
        findViewById<RelativeLayout>(R.id.layout_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
    }


    private fun initRecycler(forecastlist: List<LocalDayWeatherForecast>) {
        // Each forecast emission builds a fresh layout manager and adapter, replacing whatever
        // list was shown before.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = WeatherAdapter(forecastlist)
    }

    override fun init() {
        initMenu()
        initEvent()
        // The observer is registered before the request is started, so the result is received as
        // soon as it is posted.
        weatherViewModel.getWeather()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchScreenManager.getInstance().setDisplayInNotch(this)
        // setContentView must run before init, because init and its observer look up views by id.
        setContentView(R.layout.layout_weather)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        init()
    }
}
