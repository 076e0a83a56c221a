/*
 * Bottom popup that lets the user pick a province and a city from address data read from a JSON
 * asset. onCreate builds the view, and initWheelView shows a loading state and starts the asset
 * load with this popup as the receiver. onAddressReceived later fills the linked wheels and
 * selects the default. The confirm button reads the current items of the first two wheels and
 * passes them to the listener set through setOnAddressListener.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.view.View
import android.widget.TextView

import com.github.gzuliyujiang.wheelpicker.contract.AddressReceiver
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.github.gzuliyujiang.wheelpicker.impl.AddressProvider
import com.github.gzuliyujiang.wheelpicker.impl.AssetAddressLoader
import com.github.gzuliyujiang.wheelpicker.utility.AddressJsonParser
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnAddresstListener
import com.lxj.xpopup.core.BottomPopupView

class CustomBottomAddressView(context: Context) : BottomPopupView(context), AddressReceiver {
    private lateinit var wheelLayout: LinkageWheelLayout
    private var onAddressListener: OnAddresstListener? = null
    override fun getImplLayoutId(): Int {
        return R.layout.layout_bottom_address
    }

    private fun initView() {
        initWheelView()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // The wheels hold the parsed entities, so the current items are cast back to those
            // types; the county wheel is not read.
            val provinceEntity = wheelLayout.firstWheelView.currentItem as ProvinceEntity
            val cityEntity = wheelLayout.secondWheelView.currentItem as CityEntity
            onAddressListener?.onSelect(provinceEntity, cityEntity)
            dismiss()
        }
    }

    //初始化滚轮视图
    private fun initWheelView() {
        wheelLayout = findViewById<View>(R.id.wheel_picker_address_wheel) as LinkageWheelLayout
        // The loading state stays until onAddressReceived hides it. The parser maps the JSON keys
        // so that provinces hold their cities under cityList and cities hold their counties under
        // areaList.
        wheelLayout.showLoading()
        //从assets加载地址数据
        AssetAddressLoader(context, "china_address.json").loadJson(
            this,
            AddressJsonParser.Builder()
                .provinceCodeField("code").provinceNameField("name").provinceChildField("cityList")
                .cityCodeField("code").cityNameField("name").cityChildField("areaList")
                .countyCodeField("code").countyNameField("name").build()
        )
    }

    override fun onAddressReceived(data: MutableList<ProvinceEntity>) {
        wheelLayout.hideLoading()
        wheelLayout.setData(AddressProvider(data, 1))
        wheelLayout.setDefaultValue("河南省", "郑州市", "金水区")
    }

    override fun onCreate() {
        super.onCreate()
        initView()
    }

    fun setOnAddressListener(listener: OnAddresstListener) {
        onAddressListener = listener
    }

}
