/*
 * Shows a partial-shadow popup with a year-and-month wheel and reports the choice as a "year-MM"
 * string. onCreate binds the views and configures the wheel before wiring the buttons, because the
 * click handlers read wheelLayout and the lateinit fields throw if used before binding. The
 * listener is optional: with none set, confirm just dismisses.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnDateSelectListener
import com.lxj.xpopup.impl.PartShadowPopupView
import java.util.Calendar

/**
 * 年月选择弹窗
 */
class DataPickPopupView(context: Context) : PartShadowPopupView(context) {

    private lateinit var mTextCancel: TextView
    private lateinit var mTextOk: TextView
    private var onDatePickerSelectListener: OnDateSelectListener? = null

    private lateinit var wheelLayout: DateWheelLayout
    /**
     * Earliest selectable year; the wheel range starts on January 1 of this year.
     */
    private var MIN_AGE: Int = 2019

    private fun initEvent() {
        mTextCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        mTextOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val selectedYear = wheelLayout.selectedYear
                // Months below 10 get a leading zero, so year Y with month 3 yields "Y-03" and
                // month 11 yields "Y-11".
                val str = if (wheelLayout.selectedMonth < 10) "0${wheelLayout.selectedMonth}"
                else wheelLayout.selectedMonth.toString()
                onDatePickerSelectListener?.onSelect("${selectedYear}-${str}")
                dismiss()
            }
        })
    }

    private fun initView() {
        // 绑定控件
        mTextCancel = findViewById(R.id.tv_cancel)
        mTextOk = findViewById(R.id.tv_ok)
        initWheelView()

    }

    private fun initWheelView() {
        // 获取控件
        wheelLayout = findViewById(R.id.dateWheelLayout)
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month used in
        // DateEntity.target(MIN_AGE, 1, 1).
        val currentMonth = calendar[Calendar.MONTH] + 1
        val currentDay = calendar[Calendar.DAY_OF_MONTH]
        // The upper bound is today, so no later month can be picked. The default value below is
        // the same day, so the wheel opens on the current month.
        wheelLayout.setRange(
            DateEntity.target(MIN_AGE, 1, 1),
            DateEntity.target(currentYear, currentMonth, currentDay)
        )
        // 只选年和月
        wheelLayout.setDateMode(1)
        wheelLayout.setDefaultValue(
            DateEntity.target(currentYear, currentMonth, currentDay)
        )
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化
        initView()
        // 控件事件
        initEvent()
    }

    override fun getImplLayoutId(): Int = R.layout.layout_datapick_top_ym

    fun setOnDatePickerSelectListener(listener: OnDateSelectListener) {
        this.onDatePickerSelectListener = listener
    }
}
