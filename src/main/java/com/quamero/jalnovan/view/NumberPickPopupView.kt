/*
 * Shows a partial-shadow popup with a number wheel of years from MIN_AGE up to the current
 * calendar year, starting on the current year. onCreate finds the views and then wires the
 * buttons, so the wheel exists before any click can read it. Confirming passes the chosen year as
 * a string to the registered OnDateSelectListener, then closes the popup.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.widget.NumberWheelLayout
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnDateSelectListener
import com.lxj.xpopup.impl.PartShadowPopupView
import java.util.Calendar

class NumberPickPopupView(context: Context) : PartShadowPopupView(context) {
    private lateinit var mTextCancel : TextView
    private lateinit var mTextOk : TextView
    private lateinit var wheelLayout: NumberWheelLayout
    // 设置起始的2019年
    private var MIN_AGE = 2019
    private var onDatePickerSelectListener : OnDateSelectListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.layout_number_datapick
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initEvent()
    }

    private fun initEvent() {
        mTextCancel.setOnClickListener {
            dismiss()
        }
        mTextOk.setOnClickListener {
            // 输出用户选中的时间
            val wheelView = wheelLayout.wheelView
            // The wheel item is cast to Number and passed through toInt, so the listener gets a
            // plain integer string such as "2021".
            val value = wheelView.currentItem as Number
            // With no listener set, confirming only dismisses the popup.
            onDatePickerSelectListener?.onSelect(value.toInt().toString())
            dismiss()
        }
    }

    private fun initView() {
        mTextCancel = findViewById(R.id.tv_cancel)
        mTextOk = findViewById(R.id.tv_ok)
        initWheelView()
    }

    private fun initWheelView() {
        wheelLayout = findViewById(R.id.numberWheelLayout)
        val maxCalendar = Calendar.getInstance()
        val max = maxCalendar.get(Calendar.YEAR)
        // A step of 1 gives one entry per year, so if the current year were MIN_AGE + 3 the wheel
        // would hold four entries.
        wheelLayout.setRange(MIN_AGE, max, 1)
        // The default is the top of the range, the current year.
        wheelLayout.setDefaultValue(max)
    }
    /**
     * 设置日期选择监听
     *
     * @param listener
     */
    fun setOnDatePickerSelectListener(listener: OnDateSelectListener) {
        this.onDatePickerSelectListener = listener
    }
}
