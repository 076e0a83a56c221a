/*
 * Shows a drop-down popup in which the user picks a start region and an end region from a
 * three-level province, city and county wheel, then hands both to an OnAddressSelectListener.
 * Tapping the start or end text field sets the isStart or isEnd flag. That flag decides which
 * field receives the wheel's next selection. Each selection is shown concatenated in its field and
 * stored hyphen-joined for the callback. The wheel's data is loaded from a bundled JSON asset and
 * arrives through onAddressReceived. Reset restores the prompts and clears the stored values,
 * while confirm passes the stored values to the listener and closes the popup.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.contract.AddressReceiver
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkageSelectedListener
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.github.gzuliyujiang.wheelpicker.impl.AddressProvider
import com.github.gzuliyujiang.wheelpicker.impl.AssetAddressLoader
import com.github.gzuliyujiang.wheelpicker.utility.AddressJsonParser
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnAddressSelectListener
import com.lxj.xpopup.impl.PartShadowPopupView

class CustomPartShadowPopupView : PartShadowPopupView, AddressReceiver {
    /**
     * Prompt texts shown in the start and end fields until a region is chosen, and again after a
     * reset.
     */
    private val DEFAULT_START = "请选择起点区域"
    private val DEFAULT_END = "请选择终点区域"

    //重置
    private lateinit var mTextReset: TextView
    //确定
    private lateinit var mTextScreen: TextView
    //起点
    private lateinit var mTextStart: TextView
    //终点
    private lateinit var mTextEnd: TextView

    /**
     * At most one of these flags is true after a field is tapped; while both are false, wheel
     * changes are written to neither field.
     */
    private var isStart = false
    private var isEnd = false

    private lateinit var wheelLayout: LinkageWheelLayout

    private var onAddressSelectListener: OnAddressSelectListener? = null

    constructor(context: Context) : super(context)

    override fun getImplLayoutId(): Int {
        return R.layout.layout_source_top
    }

    /**
     * Clears both flags, so moving the wheel stops updating the fields until one of them is tapped
     * again; the wheel itself keeps its current position.
     */
    private fun doResetView() {
        isStart = false
        isEnd = false
        mTextStart.text = DEFAULT_START
        mTextStart.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        mTextStart.setBackgroundResource(R.drawable.source_search_bg)
        mTextEnd.text = DEFAULT_END
        mTextEnd.setTextColor(resources.getColor(R.color.login_account_text_clolor))
        mTextEnd.setBackgroundResource(R.drawable.source_search_bg)

        selectStartAddress = ""
        selectEndAddress = ""
    }
    /**
     * Hyphen-joined selections handed to the listener; they stay empty until the wheel fires while
     * a field is active, and become empty again after a reset.
     */
    private var selectStartAddress = "";
    private var selectEndAddress = ""
    /**
     * Calls the listener with the stored values, which may still be empty strings, and dismisses
     * the popup whether or not a listener is set.
     */
    private fun doScreenClick(){
        //执行筛选
        if(onAddressSelectListener != null){
            onAddressSelectListener?.run {
                onSelect(selectStartAddress,selectEndAddress)
            }
        }
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        // initView must run before initEvent, because initEvent reads the lateinit views and
        // wheelLayout that initView assigns.
        initView()
        initEvent()
    }

    override fun onShow() {
        super.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    private fun initView() {
        mTextReset = findViewById(R.id.tv_reset)
        mTextScreen = findViewById(R.id.tv_screen)
        mTextStart = findViewById(R.id.tv_start_address)
        mTextEnd = findViewById(R.id.tv_end_address)
        initWheelView()
    }

    private fun initEvent() {
        mTextReset.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                doResetView()
            }
        })
        mTextScreen.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                doScreenClick()
            }
        })
        mTextStart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isStart = true
                isEnd = false
                mTextStart.setTextColor(resources.getColor(R.color.login_register_text_clolor))
                mTextStart.setBackgroundResource(R.drawable.source_search_click_bg)
            }
        })
        mTextEnd.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isEnd = true
                isStart = false
                mTextEnd.setTextColor(resources.getColor(R.color.login_register_text_clolor))
                mTextEnd.setBackgroundResource(R.drawable.source_search_click_bg)
            }
        })
        wheelLayout.setOnLinkageSelectedListener(object : OnLinkageSelectedListener{
            override fun onLinkageSelected(first: Any?, second: Any?, third: Any?) {
            // The display form joins the three formatted items with no separator, so items A, B
            // and C show as "ABC" while the stored value becomes "A-B-C".
            val address = java.lang.String.format(
                    "%s%s%s",
                wheelLayout.firstWheelView.formatItem(first),
                wheelLayout.secondWheelView.formatItem(second),
                wheelLayout.thirdWheelView.formatItem(third)
            )
                if(isStart){
                    selectStartAddress = String.format(
                            "%s-%s-%s",
                            wheelLayout.firstWheelView.formatItem(first),
                            wheelLayout.secondWheelView.formatItem(second),
                            wheelLayout.thirdWheelView.formatItem(third)
                    )
                    mTextStart.text = address
                }
                if(isEnd){
                    selectEndAddress = String.format(
                            "%s-%s-%s",
                            wheelLayout.firstWheelView.formatItem(first),
                            wheelLayout.secondWheelView.formatItem(second),
                            wheelLayout.thirdWheelView.formatItem(third)
                    )
                    mTextEnd.text = address
                }
            }
        })
    }

    private fun initWheelView() {
        wheelLayout = findViewById(R.id.wheel_picker_address_wheel)
        // The loading state stays until onAddressReceived hides it.
        wheelLayout.showLoading()

        // Maps the asset's JSON keys: provinces, cities and counties each read "code" and "name",
        // with children nested under "cityList" and "areaList".
        val option = AddressJsonParser.Builder().provinceCodeField("code").provinceNameField("name")
            .provinceChildField("cityList").cityCodeField("code").cityNameField("name")
            .cityChildField("areaList").countyCodeField("code").countyNameField("name").build()
        // Passes this popup as the AddressReceiver, so the parsed list comes back through
        // onAddressReceived.
        AssetAddressLoader(context, "china_address.json").loadJson(this,option)
    }

    fun setOnAddressSelectListener(listener: OnAddressSelectListener){
        this.onAddressSelectListener = listener
    }

    /**
     * Fills the wheel with the parsed provinces and preselects a fixed province, city and county.
     */
    override fun onAddressReceived(data: MutableList<ProvinceEntity>) {
        this!!.wheelLayout.hideLoading()
        this!!.wheelLayout.setData(AddressProvider(data, 0))
        this!!.wheelLayout.setDefaultValue("河南省","郑州市","金水区")
    }
}
