/*
 * Shows a yearly income report: a total amount, a waybill count and a per-month bar chart.
 * Choosing a year in the number picker or a fee type in the type popup writes year or yearType
 * into the view model and calls refrashData. refrashData sends a token-authorized request, and the
 * view model publishes its Result through waybillYearResLiveData. The observer registered in
 * initView passes the data to setData, which fills the text views and hands the month list to
 * initChart. The loading popup is shown before each request and dismissed once a result arrives,
 * whether it succeeded or failed.
 */
package com.quamero.jalnovan.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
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
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.interface_.OnDateSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.WaybillYearMonthRes
import com.quamero.jalnovan.logic.model.WaybillYearVo
import com.quamero.jalnovan.ui.driver.IncomeReportViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.CustomTimeTypeView
import com.quamero.jalnovan.view.NumberPickPopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import java.util.Calendar

class YearIncomeFragment : BaseFragment() {
    private val TAG = YearIncomeFragment::class.java.simpleName
    /**
     * Created lazily through requireActivity, so it is first touched only when a request starts,
     * after the fragment is attached.
     */
    val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(requireActivity()) }
    /**
     * The view model is scoped to this fragment and holds the token, year and yearType that every
     * request reads.
     */
    private val reportViewModel by lazy {
        ViewModelProviders.of(this).get(
            IncomeReportViewModel::class.java
        )
    }

    /**
     * Built once in initView and reused on every opening, because showTimeView keeps it after
     * dismissal.
     */
    private lateinit var dataPickView: NumberPickPopupView
    override fun getLayoutId(): Int = R.layout.layout_year_income

    companion object {
        @JvmStatic
        fun newInstance() = YearIncomeFragment().apply { }
    }

    override fun initData() {
        refrashData()
    }

    /**
     * Registers the picker callback, click handlers and the result observer, and sets the initial
     * year label.
     */
    override fun initView(view: View) {
        dataPickView = NumberPickPopupView(requireActivity())
        dataPickView.setOnDatePickerSelectListener(object : OnDateSelectListener {
            // Stores the picked year as a string, shows it in the label, then reloads with the
            // type already chosen.
            override fun onSelect(date: String) {
                reportViewModel.year = date
                requireView().findViewById<TextView>(R.id.tv_time).text = date
                refrashData()
            }
        })

        // The label starts at the current calendar year; it does not read reportViewModel.year.
        requireView().findViewById<TextView>(R.id.tv_time).text =
            Calendar.getInstance().get(Calendar.YEAR).toString()
        // The year label and its arrow icon open the same picker, and the type label and its arrow
        // behave the same way.
        requireView().findViewById<TextView>(R.id.tv_time).setOnClickListener { showTimeView() }
        requireView().findViewById<ImageView>(R.id.img_time_down)
            .setOnClickListener { showTimeView() }

        requireView().findViewById<TextView>(R.id.tv_type).setOnClickListener { showTypeView() }
        requireView().findViewById<ImageView>(R.id.img_type_down)
            .setOnClickListener { showTypeView() }

        // Bound to the fragment's lifecycle. A success with non-null data refreshes the views, a
        // success with null data changes nothing, and a failure toasts its message.
        reportViewModel.waybillYearResLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val exception = it.exceptionOrNull()
            val entity = it.getOrNull()
            if (entity != null) {
                entity.data?.let { data -> setData(data) }
            } else {
                exception?.message?.showToast()
            }
            loadingView.dismiss()
        })
    }

    /**
     * Requires a non-empty token; without one it toasts and returns before showing the loading
     * popup, so nothing is left for the observer to dismiss.
     */
    private fun refrashData() {
        if (reportViewModel.token.isNullOrEmpty()) {
            "token信息为空，请重新登录".showToast()
            return
        }
        // The header value is "bearer " followed by the raw token.
        val map: Map<String, String> = mapOf(
            "Authorization" to "bearer ${reportViewModel.token}"
        )
        // Both parameters are sent as strings; the type popup sets yearType to 1 or 2.
        val params = mutableMapOf(
            "year" to reportViewModel.year.toString(),
            "type" to reportViewModel.yearType.toString(),
        )
        loadingView.show()
        reportViewModel.waybillYearRes(
            RequestEntity(map, params)
        )
    }

    /**
     * Anchored at the top layout. Back press does not close it, and it is not destroyed on dismiss
     * so the shared picker can be shown again.
     */
    private fun showTimeView() {
        XPopup.Builder(requireActivity())
            .atView(requireView().findViewById(R.id.layout_top))
            .dismissOnBackPressed(false)
            .isViewMode(true)
            .isDarkTheme(false)
            .isDestroyOnDismiss(false)
            .asCustom(dataPickView)
            .show()
    }

    private fun showTypeView() {
        // List order defines the mapping: the first label gives yearType 1 and the second gives 2.
        val list = arrayListOf("运费", "油卡")
        val customTimeTypeView = CustomTimeTypeView(requireActivity(), list)
        customTimeTypeView.setOnComplateListener(object :
            CustomTimeTypeView.onComplateListener {
            override fun onComplate(type: Int, text: String) {
                requireView().findViewById<TextView>(R.id.tv_type).text = text
                // Matching is by label text, not by the type argument. Text matching neither entry
                // leaves yearType unchanged but still triggers a reload.
                when (text) {
                    list[0] -> {
                        reportViewModel.yearType = 1
                    }
                    list[1] -> {
                        reportViewModel.yearType = 2
                    }
                    else -> {}
                }
                refrashData()
            }
        })

        // Destroyed on dismiss because each call builds a new type view.
        XPopup.Builder(requireActivity())
            .atView(requireView().findViewById(R.id.layout_top))
            .dismissOnBackPressed(false)
            .isViewMode(true)
            .isDarkTheme(false)
            .isDestroyOnDismiss(true)
            .asCustom(customTimeTypeView)
            .show()
    }

    /**
     * Null totals leave the previous text in place. totalFee is in hundredths: 123456 shows as
     * "1234.56".
     */
    private fun setData(waybillYearVo: WaybillYearVo) {
        val totalFee = waybillYearVo.totalFee
        val totalWabyill = waybillYearVo.totalWabyill
        if (totalFee != null) {
            requireView().findViewById<TextView>(R.id.tv_money).text = (totalFee / 100f).toString()
        }
        if (totalWabyill != null) {
            requireView().findViewById<TextView>(R.id.tv_waybill_count).text = "$totalWabyill 车"
        }

        // A null or empty month list clears the previous chart.
        val months = waybillYearVo.month
        if (months.isNullOrEmpty()) requireView().findViewById<BarChart>(R.id.barChart).clear() else initChart(months)
    }

    /**
     * Reconfigures the whole chart on every call and replaces its data with bars built from the
     * given months.
     */
    private fun initChart(month: List<WaybillYearMonthRes>) {
        val barChart = requireView().findViewById<BarChart>(R.id.barChart)
        //行为
        barChart?.setPinchZoom(false)
        barChart?.setDrawBarShadow(false)
        barChart?.setDrawGridBackground(false)
        barChart?.axisLeft?.setDrawGridLines(false)
        barChart?.axisRight?.isEnabled = false
        barChart?.axisLeft?.isEnabled = false

        //取消描述
        val des = Description()
        des.isEnabled = false
        requireView().findViewById<BarChart>(R.id.barChart).description = des
        //x轴的设置
        val xAxis = requireView().findViewById<BarChart>(R.id.barChart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)// 是否绘制网格线
        // A granularity of 1 gives at most one label per bar index, so labels do not repeat when
        // zoomed in.
        xAxis.granularity = 1f// 设置最小间隔，防止当放大时出现重复标签。
        // The x value is the bar's index into month. A month string longer than two characters is
        // labelled with its last two characters plus 月 (one ending in "07" becomes "07月"); a
        // shorter string gets an empty label.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return if (month[value.toInt()].month.length > 2) {
                    val substring = month[value.toInt()].month.substring(
                        month[value.toInt()].month.length - 2,
                        month[value.toInt()].month.length
                    )
                    "${substring}月"
                } else {
                    ""
                }
            }
        }
        //左Y轴
        barChart?.axisLeft?.apply {
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            axisMinimum = 0f
            granularity = 1f
            valueFormatter = object : ValueFormatter() {
                // Drops the fractional part of axis values.
                override fun getFormattedValue(value: Float) = value.toInt().toString() //处理小数
            }
        }

        val legend = barChart?.legend
        legend?.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend?.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend?.orientation = Legend.LegendOrientation.HORIZONTAL
        legend?.setDrawInside(true)   //指定Legend是否绘制在图表里面
        legend?.form = Legend.LegendForm.SQUARE
        legend?.formSize = 9f
        legend?.textSize = 11f
        legend?.xEntrySpace = 4f
        // The legend is hidden, which suits a single data set whose label is empty.
        legend?.isEnabled = false

        val yVals1 = ArrayList<BarEntry>()
        // Months whose string has two or fewer characters are skipped. The remaining bars keep
        // their list index as x, which leaves gaps but keeps the x labels aligned with month[i].
        for (i in month.indices) {
            val data = month[i]
            if (!data.month.isNullOrEmpty() && data.month.length > 2) {
                // The fee is divided by 100 to turn hundredths into the same unit as the total.
                val fee = data.fee / 100
                yVals1.add(BarEntry(i.toFloat(), fee.toFloat()))
            }
        }

        val set1 = BarDataSet(yVals1, "")
        set1.setDrawIcons(false)
        // Zero bars show no value text, and other bars show ¥ plus the integer part: 1234.7 shows
        // as "¥1234".
        set1.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val toInt = value.toInt()
                return if (toInt == 0) "" else "¥${toInt}"
            }
        }
        set1.color = resources.getColor(R.color.login_register_text_clolor)
        // Highlighting is off, so taps do not mark bars.
        set1.setHighlightEnabled(false)

        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)

        // One data set with value text at size 10; assigning it replaces any earlier chart data.
        val data = BarData(dataSets)
        data.setValueTextSize(10f)
        barChart?.data = data
        //重绘
        requireView().findViewById<BarChart>(R.id.barChart).invalidate()
    }
}
