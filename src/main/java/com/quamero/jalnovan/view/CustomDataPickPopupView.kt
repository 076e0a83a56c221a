/*
 * Drop-down date-range filter. Tapping the start or end label chooses which end the date wheel
 * edits. Wheel selections are formatted as year-month-day and written into that label and its
 * stored value. The confirm view requires both values, passes them to the listener and dismisses,
 * while the reset view clears everything. The isStart and isEnd flags are the shared mode switch
 * between the label clicks and the wheel callback.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.github.gzuliyujiang.wheelpicker.contract.OnDateSelectedListener
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.impl.BirthdayFormatter
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnDatePickerSelectListener
import com.lxj.xpopup.impl.PartShadowPopupView
import java.util.Calendar

class CustomDataPickPopupView(context: Context) : PartShadowPopupView(context) {

    private lateinit var mTextReset: TextView
    private lateinit var mTextScreen: TextView
    private lateinit var mTextStart: TextView
    private lateinit var mTextEnd: TextView
    private lateinit var wheelLayout: DateWheelLayout
    private val DEFAULT_START = "开始时间"
    private val DEFAULT_END = "结束时间"
    /**
     * At most one of these is true after a label tap; while both are false, wheel changes update
     * nothing.
     */
    private var isStart: Boolean = false
    private var isEnd: Boolean = false
    private var onDatePickerSelectListener: OnDatePickerSelectListener? = null
    private var selectStartTime = ""
    private var selectEndTime = ""
    /**
     * Years either side of the current year that the wheel covers: in year Y the range runs from
     * January 1 of Y-20 to today's month and day in Y+20.
     */
    private var MAX_AGE = 20

    fun setOnDatePickerSelectListener(l: OnDatePickerSelectListener) {
        onDatePickerSelectListener = l
    }

    override fun getImplLayoutId(): Int =  R.layout.layout_datapick_top

    override fun onCreate() {
        super.onCreate()
        initView()
        initEvent()

    }

    /**
     * Clears the mode flags too, so the wheel updates neither label until one is tapped again; the
     * wheel position is left unchanged.
     */
    private fun doResetView() {
        isStart = false
        isEnd = false
        selectStartTime = ""
        selectEndTime = ""
        mTextStart.text = DEFAULT_START
        mTextStart.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        mTextStart.setBackgroundResource(R.drawable.source_search_bg)
        mTextEnd.text = DEFAULT_END
        mTextEnd.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        mTextEnd.setBackgroundResource(R.drawable.source_search_bg)

    }

    /**
     * Start is checked first, so with neither end chosen only the start-time toast shows.
     */
    private fun doScreenClick() {
        if (selectStartTime.isEmpty()) {
            Toast.makeText(context, "请选择开始时间！", Toast.LENGTH_SHORT).show()
            return
        }
        if (selectEndTime.isEmpty()) {
            Toast.makeText(context, "请选择结束时间！", Toast.LENGTH_SHORT).show()
            return
        }
        onDatePickerSelectListener?.onSelect(selectStartTime,selectEndTime)
        dismiss()

    }

    private fun initEvent() {
        mTextReset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                doResetView()
            }
        })
        mTextScreen.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                doScreenClick()
            }
        })
        // Only restyles the start label; its text changes when the wheel next reports a date, not
        // on this tap.
        mTextStart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                isStart = true
                isEnd = false
                mTextStart.setTextColor(resources.getColor(R.color.login_register_text_clolor))
                mTextStart.setBackgroundResource(R.drawable.source_search_click_bg)
            }

        })

        mTextEnd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                isStart = false
                isEnd = true
                mTextEnd.setTextColor(resources.getColor(R.color.login_register_text_clolor))
                mTextEnd.setBackgroundResource(R.drawable.source_search_click_bg)
            }

        })

        wheelLayout.setOnDateSelectedListener(object : OnDateSelectedListener {
            override fun onDateSelected(year: Int, month: Int, day: Int) {
                var mo = "${month}"
                var d = "${day}"
                // Zero-pads month and day, e.g. year Y, month 3, day 7 gives Y-03-07.
                if (month < 10) {
                    mo = "0$month"
                }
                if (day < 10) {
                    d = "0$day"
                }
                val sele = "$year-$mo-$d"
                if (isStart) {
                    selectStartTime = sele
                    mTextStart.text = sele
                }
                if (isEnd) {
                    selectEndTime = sele
                    mTextEnd.text = sele
                }
            }

        })
    }

    private fun initView() {
        mTextReset = findViewById(R.id.tv_reset)
        mTextScreen = findViewById(R.id.tv_screen)
        mTextStart = findViewById(R.id.tv_start_address)
        mTextEnd = findViewById(R.id.tv_end_address)
        initWheelView()
    }

    private fun initWheelView() {
        wheelLayout = findViewById(R.id.dateWheelLayout)
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        // Calendar months are zero-based; adding 1 matches the one-based months passed to
        // DateEntity, as the 1 for January in minDate shows.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        val minDate = DateEntity.target(year - MAX_AGE, 1, 1)
        val maxDate = DateEntity.target(year + MAX_AGE, month, day)
        wheelLayout.setRange(minDate, maxDate)
        // year-month-day mode
        wheelLayout.setDateMode(0)
        wheelLayout.setDateFormatter(BirthdayFormatter())
        // Runs in initView before initEvent registers the date listener, so this default is never
        // recorded as a start or end value.
        wheelLayout.setDefaultValue(DateEntity.target(year, month, day))

    }


}
