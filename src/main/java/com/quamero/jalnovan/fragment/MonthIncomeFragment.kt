/*
 * Shows one month's income report, with a bar chart of daily fees, totals and a waybill list. The
 * time and type pickers write month and monthType into IncomeReportViewModel, and refrashData then
 * sends an authorized request through waybillMonthRes. The LiveData observer registered in
 * initEvent takes the resulting Result and either fills the screen through setData or toasts the
 * error, and it dismisses the loading popup shown before the request. The adapter is built on the
 * view model's mList, so setData refills that list in place. Tapping a waybill opens its detail
 * activity.
 */
package com.quamero.jalnovan.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.quamero.jalnovan.activity.CheckWaybillInfoActivity
import com.quamero.jalnovan.adapter.ReportWaybillListAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.interface_.OnDateSelectListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.MonthDayResVo
import com.quamero.jalnovan.logic.model.MonthResVo
import com.quamero.jalnovan.logic.model.MonthWaybill
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.driver.IncomeReportViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.CustomTimeTypeView
import com.quamero.jalnovan.view.DataPickPopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import java.util.Calendar

class MonthIncomeFragment : BaseFragment() {

    private val TAG = MonthIncomeFragment::class.java.simpleName
    private lateinit var dataPickView: DataPickPopupView
    private lateinit var adapter: ReportWaybillListAdapter

    /**
     * Created lazily on its first show or dismiss, so the popup is bound to the hosting activity
     * only once it is needed.
     */
    val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(requireActivity()) }
    /**
     * Scoped to this fragment, so month, monthType, token and mList survive while the fragment's
     * ViewModel store lives.
     */
    private val reportViewModel by lazy {
        ViewModelProviders.of(this).get(IncomeReportViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun newInstance(): MonthIncomeFragment {
            return MonthIncomeFragment()
        }
    }

    /**
     * Rebuilt on every successful response that has days. Each day becomes one bar whose x value
     * is its position in days and whose height is its fee divided by 100. The x-axis labels look
     * up that same position, so the bars and labels stay aligned.
     */
    private fun initChart(days: List<MonthDayResVo>) {
        requireView().findViewById<BarChart>(R.id.barChart)?.apply {
            setPinchZoom(false) // 是否可放大和缩小手势操作图表
            setDrawBarShadow(false)
            setDrawGridBackground(false) // 是否在后面绘制灰色方块的背景
            axisLeft.setDrawGridLines(false) // 面板上的横线
            axisRight.isEnabled = false
            axisLeft.isEnabled = false
        }

        val desc = Description()
        desc.isEnabled = false
        requireView().findViewById<BarChart>(R.id.barChart).description = desc

        requireView().findViewById<BarChart>(R.id.barChart).xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            granularity = 1f

            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Granularity 1 keeps axis values at whole indices into days. A day string
                    // longer than two characters shows only its last two characters, so one ending
                    // in 07 shows "07". Shorter strings show no label.
                    val string = days[value.toInt()].day
                    return if (string.length > 2) string.substring(string.length - 2, string.length)
                    else ""
                }
            }
        }

        requireView().findViewById<BarChart>(R.id.barChart).axisLeft.apply {
            setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            axisMinimum = 0f
            granularity = 1f
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return value.toInt().toString()
                }
            }
        }

        requireView().findViewById<BarChart>(R.id.barChart).legend.apply {
            verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            orientation = Legend.LegendOrientation.HORIZONTAL
            setDrawInside(true)
            form = Legend.LegendForm.SQUARE
            formSize = 9f
            textSize = 11f
            xEntrySpace = 4f
        }
        requireView().findViewById<BarChart>(R.id.barChart).legend.apply {
            isEnabled = false
        }

        // Days whose day is null or at most two characters long get no bar. The later days still
        // keep their own index, so gaps stay in place instead of shifting the bars left.
        val yVals = ArrayList<BarEntry>()

        days.forEachIndexed { index, monthDayResVo ->
            with(monthDayResVo) {
                if (day.isNullOrEmpty() || day.length <= 2) {
                } else {
                    val money = (fee / 100).toFloat()
                    yVals.add(BarEntry(index.toFloat(), money))
                }

            }
        }

        val barDataSet = BarDataSet(yVals, "").apply {
            setDrawIcons(false)
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val number = value.toInt()
                    // Bars whose value truncates to 0 carry no label. Others show the whole-number
                    // part after a yuan sign, so 123.9 shows "¥123".
                    return if (number == 0) "" else "¥" + number.toString()
                }
            }
            color = resources.getColor(R.color.login_register_text_clolor)
            isHighlightEnabled = false
        }


        val dataSets = ArrayList<IBarDataSet>().apply {
            add(barDataSet)
        }

        val data = BarData(dataSets).apply {
            setValueTextSize(10f)
        }

        requireView().findViewById<BarChart>(R.id.barChart).data = data
        requireView().findViewById<BarChart>(R.id.barChart).invalidate()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_month_income
    }

    override fun initView(view: View) {
        // One picker instance is kept for the fragment's life. Each selection updates the shown
        // month and the view model, then reloads.
        dataPickView = DataPickPopupView(requireActivity()).apply {
            setOnDatePickerSelectListener(object : OnDateSelectListener {
                override fun onSelect(date: String) {
                    requireView().findViewById<TextView>(R.id.tv_time).text = date
                    reportViewModel.month = date
                    refrashData()
                }
            })
        }

        // Shows the current month as year-month with a zero-padded month. Calendar.MONTH is
        // zero-based, so March is 2, becomes 3 and is shown as "03".
        Calendar.getInstance().let {
            var month = ""
            val year = it.get(Calendar.YEAR)
            val monthS = it[Calendar.MONTH] + 1
            if (monthS < 10) {
                month = "0$monthS"
            } else {
                month = "$monthS"
            }
            requireView().findViewById<TextView>(R.id.tv_time).text = "$year-$month"

        }
        // The adapter receives the view model's mList itself. setData later clears and refills
        // that same list before handing it back to the adapter.
        adapter = ReportWaybillListAdapter(requireActivity(), reportViewModel.mList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@MonthIncomeFragment.adapter
        }

        initEvent()
    }

    private fun initEvent() {

        adapter.setOnItemClickListener(object : OnItemClickListener {
            // Only MonthWaybill items with a non-null waybillId open the detail screen. Other
            // items ignore the click.
            override fun <T> onItemClick(idx: Int, entity: T) {
                if (entity is MonthWaybill) {
                    val waybillId = entity.waybillId
                    if (waybillId != null) {
                        CheckWaybillInfoActivity.startAction(requireActivity(), waybillId)
                    }
                }
            }
        })
        // The text and the arrow icon open the same picker, and so do the type text and its icon
        // below.
        requireView().findViewById<TextView>(R.id.tv_time).setOnClickListener {
            showTimeView()
        }
        requireView().findViewById<ImageView>(R.id.img_time_down).setOnClickListener {
            showTimeView()
        }

        requireView().findViewById<TextView>(R.id.tv_type).setOnClickListener {
            showTypeView()
        }
        requireView().findViewById<ImageView>(R.id.img_type_down).setOnClickListener {
            showTypeView()
        }

        with(reportViewModel) {
            // The observer is tied to this fragment's lifecycle. A success with non-null data goes
            // to setData, and a failure toasts its message when it has one. The loading popup is
            // dismissed in every case, which pairs with the show in refrashData.
            waybillMonthResLiveData.observe(this@MonthIncomeFragment, Observer {

                LogUtil.d(TAG, "$it")
                val result = it.getOrNull()

                if (result != null) {
                    result.data?.let { it1 -> setData(it1) }

                } else {
                    val exception = it.exceptionOrNull()
                    exception?.let { it1 -> it1.message?.let { it2 -> showToast(it2) } }
                }

                loadingView.dismiss()
            })
        }
    }

    private fun refrashData() {

        // Without a token, nothing is requested and no loading popup is shown, so the observer
        // never has to dismiss it. Otherwise the token is sent as "bearer <token>", and month and
        // type go as string parameters taken from the view model.
        if (!reportViewModel.token.isNullOrEmpty()) {
            val headers = mapOf(Pair("Authorization", "bearer ${reportViewModel.token}"))
            val paramets = mutableMapOf(
                Pair("month", "${reportViewModel.month}"),
                Pair("type", "${reportViewModel.monthType}")
            )

            loadingView.show()
            val request = RequestEntity(headers, paramets)
            reportViewModel.waybillMonthRes(request)
        } else {
            showToast("token信息为空，请重新登录")
        }
    }

    private fun setData(data: MonthResVo) {

        data.apply {
            totalFee?.let {
                // totalFee is divided by 100 as a float, so 12345 is shown as 123.45.
                requireView().findViewById<TextView>(R.id.tv_money).text = (it.toFloat() / 100).toString()
            }
            totalWabyill?.let {
                // Shown as the count followed by the 车 unit, so 5 becomes "5 车".
                requireView().findViewById<TextView>(R.id.tv_waybill_count).text = "$it 车"
            }

            days?.let {
                // An empty or missing days list clears the previous chart.
                if (!it.isNullOrEmpty()) {
                    initChart(it)
                }
            }
            // The chart is cleared when days is null as well as when it is empty.
            if (days.isNullOrEmpty()) {
                requireView().findViewById<BarChart>(R.id.barChart).clear()
            }

            // The list is emptied before any refill, so a response with null details also leaves
            // the list empty.
            reportViewModel.mList.clear()
            details?.let {
                if (!it.isNullOrEmpty()) {
                    // mList is the list the adapter was built with, so it is refilled in place; an
                    // empty details list leaves it empty.
                    reportViewModel.mList.addAll(it)
                }
            }
            adapter.setData(reportViewModel.mList)

        }
    }

    /**
     * The date picker is not destroyed on dismiss, so the same dataPickView and its listener are
     * reused on each show.
     */
    private fun showTimeView() {
        XPopup.Builder(requireActivity())
            .atView(requireView().findViewById<RelativeLayout>(R.id.layout_top))
            .dismissOnBackPressed(false)
            .isViewMode(true)
            .isDarkTheme(false) // 是否使用暗色调
            .isDestroyOnDismiss(false)
            .asCustom(dataPickView).show()
    }

    /**
     * Unlike the date picker, the type picker is built anew on each call and destroyed on dismiss.
     */
    private fun showTypeView() {

        val list = arrayListOf("运费","油卡")
        val customTimeTypeView = CustomTimeTypeView(requireActivity(),list)
        customTimeTypeView.setOnComplateListener(object :
            CustomTimeTypeView.onComplateListener {
            override fun onComplate(type: Int, text: String) {
                requireView().findViewById<TextView>(R.id.tv_type).text = text
                // The first label maps to monthType 1 and the second to 2. Any other text leaves
                // monthType unchanged, yet the data is still reloaded.
                when(text){
                    list[0]->{
                        reportViewModel.monthType=1
                    }
                    list[1]->{
                        reportViewModel.monthType=2
                    }
                }

                refrashData()
            }
        })

        XPopup.Builder(requireActivity())
            .atView(requireView().findViewById<RelativeLayout>(R.id.layout_top))
            .dismissOnBackPressed(false)
            .isViewMode(true)
            .isDarkTheme(false) // 是否使用暗色调
            .isDestroyOnDismiss(true)
            .asCustom(customTimeTypeView).show()
    }

    /**
     * Starts the first load with whatever month and monthType the view model already holds.
     */
    override fun initData() {
        refrashData()
    }
}
