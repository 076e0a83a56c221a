/*
 * Shows an income summary: a total amount, a waybill count and a pie chart of the split between
 * driver and oil amounts. initData checks for a token, shows the loading view and asks
 * IncomeReportViewModel for totals. The totalResLiveData observer, registered from initView,
 * receives the Result, fills the views through setData and always dismisses the loading view.
 * setPieChart turns the two amounts into rounded percentages and configures the PieChart in the
 * layout before handing it a single PieDataSet.
 */
package com.quamero.jalnovan.fragment

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.TotalRes
import com.quamero.jalnovan.ui.driver.IncomeReportViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class AllIncomeFragment: BaseFragment(){
    private val TAG: String = "AllIncomeFragment"
    companion object{
        @JvmStatic
        fun newInstance():AllIncomeFragment{
            return AllIncomeFragment()
        }
    }
    /**
     * Created on first use with requireActivity(), so it must not be touched before the fragment
     * is attached; initData shows it and the observer dismisses it.
     */
    val loadingView by lazy {
        LoadingViewUtil.init(requireActivity())
    }
    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so it keeps its state
     * across configuration changes while the fragment lives.
     */
    private val reportViewModel by lazy {
        ViewModelProviders.of(this).get(IncomeReportViewModel::class.java)
    }
    override fun getLayoutId(): Int {
        return R.layout.layout_all_income
    }

    private fun initEvent() {
        // The observer is tied to the fragment's own lifecycle rather than to its view lifecycle.
        reportViewModel.totalResLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val totalRes = result.getOrNull()
            // A successful Result whose data is null draws nothing but still dismisses the loading
            // view below.
            if (totalRes != null) {
                val data = totalRes.data
                data?.let {
                    setData(it)
                }

            } else {
                result.exceptionOrNull()?.message?.let { it.showToast() }
            }
            // Runs on both success and failure, so the loading view shown in initData is always
            // closed once a result arrives.
            loadingView.dismiss()
        })
    }

    /**
     * Each field is written only when it is non-null, so missing values leave the layout's
     * existing text unchanged.
     */
    private fun setData(totalRes: TotalRes){
        totalRes.priceTotal?.let {
            // priceTotal is divided by 100 as a float, so 12345 is shown as "123.45".
            requireView().findViewById<TextView>(R.id.tv_money).text = (it/100f).toString()
        }
        totalRes.waybillCount?.let {
            requireView().findViewById<TextView>(R.id.tv_waybill_count).text = "$it 车"
        }

        val driverPrice = totalRes.driverPrice
        val oilPrice = totalRes.oilPrice

        // The chart is drawn only when both amounts are present and positive, which also keeps
        // allPrice in setPieChart above zero.
        if(driverPrice != null && driverPrice > 0 && oilPrice != null && oilPrice > 0){
            setPieChart(driverPrice.toFloat(), oilPrice.toFloat())
        }

    }


    override fun initData() {
        val token = reportViewModel.token
        // Without a token no request is sent and the loading view is never shown.
        if (token.isNullOrEmpty()) {
            "token信息为空，请重新登录".showToast()
            return
        }
        val req = mapOf("Authorization" to "bearer ${reportViewModel.token}")
        loadingView.show()
        reportViewModel.totalRes(RequestEntity(req, emptyMap()))
    }

    override fun initView(view: View) {
        initEvent()
    }

    private fun setPieChart(driverPrice: Float,oilPrice: Float){

        var driverPercent = 0f
        var oilPercent = 0F

        val allPrice = (driverPrice + oilPrice).toDouble()
        //4. 计算饼图数据各个部分的比例
        val df = DecimalFormat("######0.00", DecimalFormatSymbols(Locale.ROOT))
        // Two-decimal rounding with Locale.ROOT keeps '.' as the separator so toFloat can parse
        // the text; driver 300 and oil 100 give allPrice 400, then 75.0 and 25.0.
        driverPercent = df.format(driverPrice / allPrice * 100).toFloat()
        oilPercent = df.format(oilPrice / allPrice * 100).toFloat()

        val desc = Description()
        desc.isEnabled = false
        //3. 设置PieChart 的描述
        requireView().findViewById<PieChart>(R.id.pieChart).description = desc
        requireView().findViewById<PieChart>(R.id.pieChart).setDescription(desc)
        // 空心半径
        requireView().findViewById<PieChart>(R.id.pieChart).holeRadius = 0f
        //圆心半径占比
        requireView().findViewById<PieChart>(R.id.pieChart).transparentCircleRadius = 0f
        //设置拖拽减速摩擦系数
        requireView().findViewById<PieChart>(R.id.pieChart).dragDecelerationFrictionCoef = 0.95f
        requireView().findViewById<PieChart>(R.id.pieChart).rotationAngle = 0f
        requireView().findViewById<PieChart>(R.id.pieChart).isHighlightPerTapEnabled = true
        requireView().findViewById<PieChart>(R.id.pieChart).setEntryLabelColor(Color.BLACK)
        requireView().findViewById<PieChart>(R.id.pieChart).isRotationEnabled = false
        //设置饼图的边距
        requireView().findViewById<PieChart>(R.id.pieChart).setExtraOffsets(10f,10f,10f,10f)

        // With percent values on, the chart recomputes each slice as a share of the total, which
        // leaves 75 and 25 unchanged because the entries already sum to about 100.
        requireView().findViewById<PieChart>(R.id.pieChart).setUsePercentValues(true)
        //2. 创建PieEntry ，构造函数带两个参数，第一个参数是饼图的即将分为的百分比，然后第二个参数是这个数据的标签（名称）
        val entries = arrayListOf(
            PieEntry(driverPercent, "¥" + driverPrice/100),
            PieEntry(oilPercent, "¥" + oilPrice/100)
        )

        //5. 设置PieDataSet相关的 字段 和 颜色
        var pieDataSet  = PieDataSet(entries, "")
        // Colors are applied in entry order, so the first color belongs to the driver slice and
        // the second to the oil slice.
        pieDataSet.colors = arrayListOf(resources.getColor(R.color.login_register_text_clolor),
                                        resources.getColor(R.color.color_light_blue))

        //6. 设置标签连接 线 和 标签
        pieDataSet.valueLinePart1OffsetPercentage = 80f
        pieDataSet.valueLinePart1Length = 0.9f
        pieDataSet.valueLinePart2Length = 0.9f
        pieDataSet.valueTextColor = Color.WHITE

        //标签的指示线的摆放方式
        pieDataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

        //1 .设置百分量的格式
        pieDataSet.valueFormatter = object : ValueFormatter(){
            override fun getFormattedValue(value: Float): String {
                return value.toString() + "%"
            }
        }

        requireView().findViewById<PieChart>(R.id.pieChart).legend.isEnabled = false


        //7. 创建PieData
        var data = PieData(pieDataSet)
        data.setDrawValues(true)
        data.setValueFormatter(PercentFormatter(requireView().findViewById<PieChart>(R.id.pieChart)))

        data.setValueTextColor(Color.BLACK)
        data.setValueTextSize(12f)
        requireView().findViewById<PieChart>(R.id.pieChart).setData(data)

        requireView().findViewById<PieChart>(R.id.pieChart).invalidate()
    }

}
