/*
 * Shows AMap day forecasts, one row per day with a weekday label, day and night temperatures and a
 * weather icon. onBindViewHolder reads the forecast at the position and turns its week code into a
 * label through getWeekName. It picks the icon by searching the dayWeather text for keywords.
 * Reassigning list calls no notify method, so the rows change only once the adapter is notified
 * elsewhere. Rows have no click handling.
 */
package com.quamero.jalnovan.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.weather.LocalDayWeatherForecast
import com.quamero.jalnovan.R

class WeatherAdapter(mDatas: List<LocalDayWeatherForecast>): RecyclerView.Adapter<WeatherAdapter.ItemHolder>() {
     var list=mDatas;


     class ItemHolder( view: View): RecyclerView.ViewHolder(view) {

        val tv_day: TextView=view.findViewById(R.id.tv_day);
        val tv_temp_high: TextView=view.findViewById(R.id.tv_temp_high);
        val tv_temp_low: TextView=view.findViewById(R.id.tv_temp_low);
        val img_weather: ImageView=view.findViewById(R.id.img_weather);
    }

    /**
     * Maps the codes "1" to "7", in that order, to seven weekday labels, so "3" gives the third
     * label. Any other string, including an empty one, returns an empty string, which leaves the
     * day text blank.
     */
    private fun getWeekName(w:String):String{

        when(w){
            "1"->{
                return "周一"
            }
            "2"->{
                return "周二"
            }
            "3"->{
                return "周三"
            }
            "4"->{
                return "周四"
            }
            "5"->{
                return "周五"
            }
            "6"->{
                return "周六"
            }
            "7"->{
                return "周日"
            }
        }
        return ""


    }
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
       var forecast= list.get(position);
        var date=forecast.date
        var xx=forecast.date+","+forecast.week
        Log.e("forecast",xx)

        var week=forecast.week
        var ww:String= getWeekName(week)
        holder.tv_day.text=ww
        // The low slot shows nightTemp and the high slot shows dayTemp, each as the raw string
        // with a degree sign appended.
        holder.tv_temp_low.text=forecast.nightTemp+"°"
        holder.tv_temp_high.text=forecast.dayTemp+"°"
        var weather=forecast.dayWeather
        // A value of 0 means no keyword matched. Resource ids are positive, so the check below can
        // tell the two cases apart.
        var res=0
        // The first keyword found in the order written picks the icon. For example, a text holding
        // both the first and the third keyword gets the first icon.
        if (weather.contains("晴")){
            res=R.mipmap.icon_small_weather_qing
        }else if (weather.contains("多云")){
            res=R.mipmap.icon_small_weather_dy
        }else if (weather.contains("阴")){
            res=R.mipmap.icon_small_weather_yin
        }else if (weather.contains("雨")){
            res=R.mipmap.icon_small_weather_yu
        }else if (weather.contains("雪")){
            res=R.mipmap.icon_small_weather_xue
        }

        // The image is set only when a keyword matched. Otherwise the view's image is cleared.
        if (res>0){
            holder.img_weather.setImageResource(res)
        }else{
            holder.img_weather.setImageDrawable(null)
        }


    }
    override fun getItemCount(): Int {
        return list.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        var view=LayoutInflater.from(parent.context).inflate(R.layout.layout_weather_item,parent,false)
        return ItemHolder(view)
    }
}
