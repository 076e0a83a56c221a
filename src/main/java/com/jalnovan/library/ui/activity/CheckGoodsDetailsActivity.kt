/*
 * Shows the details of one waybill passed in the launching intent under the key "entity". onCreate
 * inflates the layout and calls init. init reads the waybill and its destination list, wires the
 * back button, and stops with an alert dialog if either is missing. Only when both are present
 * does initDatas fill the text views and the address list. initDatas depends on those checks,
 * since it dereferences entity with !!.
 */
package com.jalnovan.library.ui.activity

import android.os.Bundle
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.CspsWaybillDestination
import com.jalnovan.library.ui.adapter.AddressAdapter
import kotlinx.android.synthetic.main.activity_goods_details.*
import org.jetbrains.anko.alert

class CheckGoodsDetailsActivity : CBaseActivity(){

    private var cspsWaybillDestinationList: ArrayList<CspsWaybillDestination> = ArrayList()
    private var entity: CspsWaybill? = null
    private var adapter: AddressAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_details)
        init()
    }

    fun init() {
        // The safe cast gives null when the extra is absent or is not a CspsWaybill, and that null
        // is caught by the check below.
        entity = intent.getSerializableExtra("entity") as? CspsWaybill
        cspsWaybillDestinationList = entity?.cspsWaybillDestinationList ?: ArrayList()
        // The listener is set before the checks, so the back button still works when a message
        // dialog is shown instead of data.
        img_back.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }

        if (entity == null){
            showMsgView("运单信息为空！")
            return
        }

        if (cspsWaybillDestinationList == null || cspsWaybillDestinationList!!.size == 0){
            showMsgView("运单信息收货地址为空！")
            return
        }

        initDatas()
    }

    fun initDatas(){
        tv_waybillId.text = entity!!.id
        var type = 0
        try {
            // For example, "1" becomes 1 and shows as 抢单, while a null type gives 0.
            type = entity!!.waybillType?.toInt() ?: 0
        } catch (e: NumberFormatException){
            // a non-numeric type falls back to 0
        }
        // A type other than 0, 1 or 2 leaves tv_type unchanged.
        when(type){
            0 -> {
                tv_type.text = "派单"
            }
            1 -> {
                tv_type.text = "抢单"
            }
            2 -> {
                tv_type.text = "竞价"
            }
        }
        tv_goodsName.text = entity!!.goodsName
        tv_addr.text = entity!!.fromCity + "-" + entity!!.fromArea
        tv_addr_des.text = entity!!.fromPlaceName
        tv_fhr_name.text = entity!!.consignorName
        tv_fhr_phone.text = entity!!.consignorPhone
        adapter = AddressAdapter(this, cspsWaybillDestinationList!!)
        // The menu is hidden, so the address list is only displayed here.
        adapter!!.setShowMenu(false)
        listView.setAdapter(adapter)
        tv_khmc.text = entity!!.customerName
        tv_htbh.text = entity!!.contractNumber
        tv_hwms.text = entity!!.goodsDescribe
        tv_hwsl.text = entity!!.goodsCount
        var str = ""
        // A unit code other than "0" or "1", or null, leaves the unit text empty.
        when (entity?.goodsMeterageType){
            "0" -> {
                str = "吨"
            }
            "1" -> {
                str = "立方"
            }
        }
        tv_hwdw.text = str
        tv_hwjz.text = entity!!.goodsPrice + " 元"
        tv_sjsd.text = entity!!.driverIncomeTotal + " 元"
    }

    private fun showMsgView(msg: String) {
        alert(msg, "提示"){
            positiveButton(android.R.string.yes) {
                // The messages here are about the waybill's data, so confirming only closes the
                // screen and the user stays logged in.
                finish()
            }
            // Declining only closes the dialog and leaves the empty screen open.
            negativeButton(android.R.string.no) {}
        }.show()
    }
}
