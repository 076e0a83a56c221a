/*
 * Bottom popup for picking a date, which it hands to the listener as a zero-padded year-month-day
 * string. onCreate calls initView, which sets up the wheel's range and default value first, so the
 * confirm handler always reads from a wheel that is already set up.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.view.View
import android.widget.TextView

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnDateSelectListener
import com.lxj.xpopup.core.BottomPopupView

import java.util.Calendar

class CustomBottomDateView(context: Context) : BottomPopupView(context) {
    private lateinit var wheelLayout: DateWheelLayout
    private var onDateListener: OnDateSelectListener? = null
    override fun getImplLayoutId(): Int {
        return R.layout.layout_bottom_date
    }

    private fun initView() {
        initWheelView()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            val year: Int = wheelLayout.getSelectedYear()
            // Months and days below 10 get a leading zero; month 3 and day 12 give "-03-12".
            val month: String = if (wheelLayout.getSelectedMonth() < 10) {
                "0" + wheelLayout.getSelectedMonth()
            } else {
                wheelLayout.getSelectedMonth().toString()
            }
            val day: String = if (wheelLayout.getSelectedDay() < 10) {
                "0" + wheelLayout.getSelectedDay()
            } else {
                wheelLayout.getSelectedDay().toString()
            }
            onDateListener?.onSelect("$year-$month-$day")
            dismiss()
        }
    }

    fun setOnDateSelectListener(listener: OnDateSelectListener) {
        onDateListener = listener
    }


    //初始化滚轮视图
    private fun initWheelView() {
        wheelLayout = findViewById<View>(R.id.wheel_date_wheel) as DateWheelLayout
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so 1 is added.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        // The selectable range runs from 1 January of the year 65 years back up to today. The
        // default is today's month and day, 18 years back.
        wheelLayout.setRange(DateEntity.target(year - 65, 1, 1), DateEntity.today())
        wheelLayout.setDefaultValue(DateEntity.target(year - 18, month, day))
    }

    override fun onCreate() {
        super.onCreate()
        initView()
    }

}
