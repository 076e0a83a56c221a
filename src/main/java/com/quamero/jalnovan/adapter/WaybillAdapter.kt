/*
 * Binds a list of waybills into RecyclerView rows. Each row gets its addresses, contacts, goods,
 * price and time. The row then shows a status label, an action text, a bottom action bar and an
 * overflow menu, depending on the waybill. The mode passed at construction picks how the status
 * part is drawn. Modes 0 and 3 derive it from the waybill status through setImgRes, and mode 1
 * shows only finished or settlement states. Taps are forwarded to the one OnItemClickListener set
 * through setOnItemClickListener. Menu taps open a bubble popup whose chosen label is mapped back
 * to a listener callback.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.interface_.OnAttachPopupListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.view.CustomBubbleAttachPopup
import com.quamero.jalnovan.view.RoundImageView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.XPopupUtils

/**
 * The type argument is copied into itemType in init and picks the status branch in setImgEvent.
 * The lists argument becomes the initial content of list.
 */
class WaybillAdapter(var context: Context, var lists: ArrayList<UWaybill>, var type: Int) : RecyclerView.Adapter<WaybillAdapter.ViewHolder>() {
    /**
     * Rows currently shown. getItemCount and onBindViewHolder read it, and setData replaces it.
     */
    private var list: ArrayList<UWaybill>
    private var mInflater: LayoutInflater? = null
    /**
     * Not reassigned anywhere below. Values other than 0, 1 and 3 make setImgEvent touch no status
     * views at all.
     */
    private var itemType: Int
    /**
     * Stays null until setOnItemClickListener is called. Every callback site checks it, so taps
     * before that do nothing.
     */
    private var listener: OnItemClickListener? = null


    /**
     * Runs last in onBindViewHolder, so its visibility choices override those made earlier in the
     * bind. Modes 0 and 3 share the full status mapping in setImgRes, and mode 1 has its own
     * reduced mapping.
     */
    private fun setImgEvent(position: Int, waybill: UWaybill, holder: ViewHolder) {
        when (itemType) {
            0 -> {
                setImgRes(position, waybill, holder)
            }
            3 -> {
                setImgRes(position, waybill, holder)
            }
            1 -> {
                // In mode 1 every status other than 7, null included, is labelled completed. Such
                // rows get a menu whose only entry is the photo action. Only status 7 reaches the
                // evaluation handling.
                if (waybill.status == null || waybill.status!! != 7) {
                    holder.mTextStatu.text = "已完成"
                    // Hides the call icon that a business type 5 row had made visible earlier in
                    // the same bind.
                    holder.img_call_phone.visibility = View.GONE
                    holder.mTextAction.visibility = View.GONE
                    holder.mImgMenu.visibility = View.VISIBLE
                    holder.mLayoutBottomAction.visibility = View.GONE
                    holder.mLayoutMenu.setOnClickListener {
                        if (listener != null) {
                            // The single photo label is matched by text in showAttachView, which
                            // routes it to onTakePicClick.
                            var ss = arrayOf("拍照")
                            var icons = intArrayOf(R.mipmap.icon_yellow_takepic_new)
                            showAttachView(position, waybill, holder.mImgMenu, ss, icons)
                        }
                    }
                } else {
                    // A null evaluateId means not yet evaluated, so the "去评价" action is shown.
                    // Otherwise the row reads settled and the action is hidden. The click listener
                    // below is attached either way.
                    if (waybill.evaluateId == null) {
                        holder.mTextStatu.text = "未评价"
                        holder.mTextAction.visibility = View.VISIBLE
                        holder.mTextAction.text = "去评价"
                    } else {
                        holder.mTextStatu.text = "已结算"
                        holder.mTextAction.visibility = View.GONE
                    }
                    holder.mImgMenu.visibility = View.VISIBLE
                    holder.mLayoutBottomAction.visibility = View.GONE
                    holder.mTextAction.setOnClickListener {
                        if (listener != null) {
                            listener!!.onEvaluateClick(position, waybill)
                        }
                    }
                    holder.mLayoutMenu.setOnClickListener {
                        if (listener != null) {
                            var ss = arrayOf("拍照")
                            var icons = intArrayOf(R.mipmap.icon_yellow_takepic_new)
                            showAttachView(position, waybill, holder.mImgMenu, ss, icons)
                        }
                    }

                }

            }
        }

    }


    /**
     * Maps waybill.status to the row's controls. 3 is awaiting delivery, 4 is in delivery, 5 is
     * delivered, 7 is settlement and 0 is awaiting acceptance. Anything else falls to the
     * completed or withdrawal branch. Each branch sets the menu and bottom-bar visibility
     * explicitly, because holders are reused across rows with different statuses.
     */
    private fun setImgRes(position: Int, waybill: UWaybill, holder: ViewHolder) {
        when (waybill.status) {
            3 -> {
                // 待配送
                holder.mTextStatu.text = "待配送"
                // The text is set but the view is hidden here. For this status the visible action
                // is the small button in the bottom bar.
                holder.mTextAction.text = "配送"
                holder.mTextAction.visibility = View.GONE
                holder.mImgMenu.visibility = View.GONE
                holder.mLayoutBottomAction.visibility = View.VISIBLE
                // In the bottom bar, the small action triggers the status-specific callback
                // (onPickClick here). The guide area always triggers onGuideClick.
                holder.mLayoutSmallAction.setOnClickListener {
                    if (listener != null) {
                        listener!!.onPickClick(position, waybill)
                    }
                }
                holder.mLayoutGuide.setOnClickListener {
                    if (listener != null) {
                        listener!!.onGuideClick(position, waybill)
                    }
                }
                holder.mImgSmallAction.setImageResource(R.mipmap.icon_yellow_ps_new)
                holder.mTextSmallAction.text = "配送"
            }
            4 -> {
                // 配送中
                holder.mTextStatu.text = "配送中"
                holder.mTextAction.text = "送达"
                holder.mTextAction.visibility = View.GONE
                // The menu icon is hidden only for business type 5. A null or any other type shows
                // it.
                if (waybill.businesstype == null || waybill.businesstype!! != 5) {
                    holder.mImgMenu.visibility = View.VISIBLE
                } else {
                    holder.mImgMenu.visibility = View.GONE
                }
                holder.mLayoutBottomAction.visibility = View.VISIBLE
                holder.mLayoutSmallAction.setOnClickListener {
                    if (listener != null) {
                        listener!!.onUnoadClick(position, waybill)
                    }
                }
                holder.mLayoutGuide.setOnClickListener {
                    if (listener != null) {
                        listener!!.onGuideClick(position, waybill)
                    }
                }
                holder.mImgSmallAction.setImageResource(R.mipmap.icon_yellow_sd_new)
                holder.mTextSmallAction.text = "送达"
                // These three labels must match the strings in showAttachView's when block,
                // because the selection is dispatched by text rather than by index.
                holder.mLayoutMenu.setOnClickListener {
                    var ss = arrayOf("更换手机", "重新定位", "停止定位")
                    var icons = intArrayOf(R.mipmap.icon_sdk_pause_location, R.mipmap.icon_sdk_restart_lication, R.mipmap.icon_sdk_stop_location)
                    showAttachView(position, waybill, holder.mImgMenu, ss, icons)
                }
            }
            5 -> {
                // 已送达
                holder.mTextStatu.text = "已送达"
                var pickupurl = waybill.pickupurl;
                var unloadurl = waybill.unloadurl;
                // Both photo URLs must be non-empty to read "已拍照". If either is null or empty, the
                // text reads "拍照". The action stays tappable in both cases and calls
                // onTakePicClick.
                if (!pickupurl.isNullOrEmpty() && !unloadurl.isNullOrEmpty()) {
                    holder.mTextAction.text = "已拍照"
                } else {
                    holder.mTextAction.text = "拍照"
                }
                holder.mTextAction.visibility = View.VISIBLE
                holder.mImgMenu.visibility = View.GONE
                holder.mLayoutBottomAction.visibility = View.GONE
                holder.mTextAction.setOnClickListener {
                    if (listener != null) {
                        listener!!.onTakePicClick(position, waybill)
                    }
                }
            }
            7 -> {
                // 结算
                if (waybill.evaluateId == null) {
                    holder.mTextStatu.text = "未评价"
                    holder.mTextAction.visibility = View.VISIBLE
                    holder.mTextAction.text = "去评价"
                } else {
                    holder.mTextStatu.text = "已结算"
                    holder.mTextAction.visibility = View.GONE
                }
                holder.mImgMenu.visibility = View.GONE
                holder.mLayoutBottomAction.visibility = View.GONE
                holder.mTextAction.setOnClickListener {
                    if (listener != null) {
                        listener!!.onEvaluateClick(position, waybill)
                    }
                }
            }
            0 -> {
                // 待接单
                holder.mTextStatu.text = "待接单"
                // Only status 0 offers accepting the waybill, through onReceiveClick.
                holder.mTextAction.text = "接单"
                holder.mImgMenu.visibility = View.GONE
                holder.mTextAction.visibility = View.VISIBLE
                holder.mLayoutBottomAction.visibility = View.GONE
                holder.mTextAction.setOnClickListener {
                    if (listener != null) {
                        listener!!.onReceiveClick(position, waybill)
                    }
                }
            }
            else -> {
                // 完成及提现
                holder.mTextStatu.text = when (waybill.status) {
                    // Statuses 8 and 9 get withdrawal labels. Every other unmatched status,
                    // including a null one, reads completed.
                    8 -> "提现待审核"
                    9 -> "已提现"
                    else -> "已完成"
                }
                holder.mImgMenu.visibility = View.GONE
                holder.mLayoutBottomAction.visibility = View.GONE
                var pickupurl = waybill.pickupurl;
                var unloadurl = waybill.unloadurl;
                if (!pickupurl.isNullOrEmpty() && !unloadurl.isNullOrEmpty()) {
                    holder.mTextAction.text = "已拍照"
                } else {
                    holder.mTextAction.text = "拍照"
                }
                // The photo text is computed but the action stays hidden in this branch, so its
                // listener cannot be reached.
                holder.mTextAction.visibility = View.GONE
                holder.mTextAction.setOnClickListener {
                    if (listener != null) {
                        listener!!.onTakePicClick(position, waybill)
                    }
                }
            }

        }
    }

    /**
     * Builds a white bubble popup with the given labels and icons, using dp values converted to
     * pixels for radius, arrow offset and arrow size. On selection, the label text is matched
     * against four known strings to pick the listener callback. A label that matches none just
     * closes the popup.
     */
    fun showAttachView(position: Int, waybill: UWaybill, view: View, strs: Array<String>, icons: IntArray) {
        var builder = CustomBubbleAttachPopup(context, strs, icons)
        builder.setBubbleBgColor(Color.WHITE)
        builder.setBubbleRadius(XPopupUtils.dp2px(context, 4f))
        builder.setArrowOffset(-XPopupUtils.dp2px(context, 4f))
        builder.setArrowWidth(XPopupUtils.dp2px(context, 6f))
        builder.setArrowHeight(XPopupUtils.dp2px(context, 6f))
        builder.setOnAttachPopupListener(object : OnAttachPopupListener {
            override fun onSelect(idx: Int, text: String) {
                when (text) {
                    "更换手机" -> {
                        if (listener != null) {
                            listener!!.onPauseLocation(position, waybill)
                        }
                    }
                    "重新定位" -> {
                        if (listener != null) {
                            listener!!.onRestartLocation(position, waybill)
                        }
                    }
                    "停止定位" -> {
                        if (listener != null) {
                            listener!!.onStopLocation(position, waybill)
                        }
                    }
                    "拍照" -> {
                        if (listener != null) {
                            listener!!.onTakePicClick(position, waybill)
                        }
                    }
                }
                // Runs for every selection, matched or not, so the popup always closes after a
                // tap.
                builder.dismiss()
            }
        })
        // Anchors the popup to the passed view, which is the menu icon, with a shadowed background
        // behind it.
        XPopup.Builder(context).atView(view).hasShadowBg(true).asCustom(builder).show()
    }

    override fun getItemCount(): Int {
        // Counts the current list, so it reflects the latest setData call.
        return list.size
    }

    /**
     * Swaps the whole list and redraws every row. There is no per-item diff.
     */
    fun setData(lists: ArrayList<UWaybill>) {
        this.list = lists
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Looks up every row view once when the holder is created. Each lookup is cast with as, so
     * layout_waybill_item must contain all of these ids or construction throws.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTextStartAddr = itemView.findViewById(R.id.tv_start_addr) as TextView
        val mFhrName = itemView.findViewById(R.id.tv_fhrname) as TextView
        val mFhrPhone = itemView.findViewById(R.id.tv_fhr_phone) as TextView
        val mTextEndAddr = itemView.findViewById(R.id.tv_end_addr) as TextView

        val mShrName = itemView.findViewById(R.id.tv_shrname) as TextView
        val mShrPhone = itemView.findViewById(R.id.tv_shr_phone) as TextView

        val mTextHwmc = itemView.findViewById(R.id.tv_hwmc) as TextView
        val mTextPrice = itemView.findViewById(R.id.tv_ydzj) as TextView
        val mTextZL = itemView.findViewById(R.id.tv_zl) as TextView
        val mTextStatu = itemView.findViewById(R.id.tv_status) as TextView
        val mImgMenu = itemView.findViewById(R.id.img_menu) as ImageView
        val mTextTime = itemView.findViewById(R.id.tv_creatTime) as TextView

        val mTextAction = itemView.findViewById(R.id.tv_action) as TextView
        val mLayoutMenu = itemView.findViewById(R.id.layout_menu) as LinearLayout

        val mLayoutBottomAction = itemView.findViewById(R.id.layout_bottom_action) as LinearLayout
        val mLayoutGuide = itemView.findViewById(R.id.layout_guide) as RelativeLayout
        val mLayoutSmallAction = itemView.findViewById(R.id.layout_small_action) as RelativeLayout

        val mImgSmallAction = itemView.findViewById(R.id.img_small_action) as ImageView
        val mTextSmallAction = itemView.findViewById(R.id.tv_small_action) as TextView

        val imgWaybillYwc = itemView.findViewById(R.id.img_waybill_ywc) as RoundImageView

        val img_container=itemView.findViewById(R.id.img_container) as ImageView
        val img_call_phone=itemView.findViewById(R.id.img_call_phone) as ImageView
        val tv_pay_msg=itemView.findViewById(R.id.tv_pay_msg) as TextView
        val tv_load_latest_time=itemView.findViewById(R.id.tv_load_latest_time) as TextView
        val layout_matchmaking_tag=itemView.findViewById(R.id.layout_matchmaking_tag) as LinearLayout
    }

    /**
     * Sets up list and itemType from the constructor arguments. It also creates the inflater that
     * onCreateViewHolder relies on.
     */
    init {
        this.context = context
        this.lists = lists
        this.type = type
        this.list = lists
        mInflater = LayoutInflater.from(context)
        this.itemType = type
    }

    /**
     * Fills the fields common to all rows first, then the business-type extras, and finally calls
     * setImgEvent. That order lets the status logic override earlier visibility, such as the call
     * icon.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val waybill = list[position]
        // The province, city and area are joined with no separator.
        holder!!.mTextStartAddr.text = waybill.fromprovince + waybill.fromcity + waybill.fromarea
        holder!!.mFhrName.text = waybill.shippername
        waybill.apply {
            // The shipper phone is shown only when both shipperphone and businesstype are
            // non-null, and is cleared otherwise. Business type 5 is masked, and every other type
            // is shown in full.
            holder.mFhrPhone.text = ""
            if (shipperphone != null) {
                if (businesstype != null) {
                    when (businesstype!!.toInt()) {
                        5 -> {
                            // Masks the middle of the number, keeping the first three and last
                            // four characters. For example, "13812345678" is shown as
                            // "138****5678". Numbers shorter than seven characters show only "****".
                            var content = shipperphone!!
                            holder.mFhrPhone.text = if (content.length >= 7) content.replaceRange(3, content.length - 4, "****") else "****"
                        }
                        else -> {
                            holder.mFhrPhone.text = shipperphone
                        }
                    }
                }

            }
        }
        holder!!.mTextEndAddr.text = waybill.toprovince + waybill.tocity + waybill.toarea
        holder!!.mShrName.text = waybill.consigneename
        holder!!.mShrPhone.text = waybill.consigneephone

        holder!!.mTextHwmc.text = waybill.goodsname
        // The price shows only when isdrivershowprice is exactly 0. For example, a driverprice of
        // 350 shows "350 元". A value of 1 or null shows "***元".
        holder!!.mTextPrice.text = if (waybill.isdrivershowprice != null && waybill.isdrivershowprice == 0) "${waybill.driverprice} 元" else "***元"
        // Shows ucreditid and taskunit separated by a single space.
        holder!!.mTextZL.text = "${waybill.ucreditid} ${waybill.taskunit}"
        holder!!.mTextTime.text = waybill.createtime
        var pickupurl = waybill.pickupurl;
        var unloadurl = waybill.unloadurl;
        // The completed tag appears only when both photo URLs are non-empty, the same test the
        // status branches use. The image resource is set on both paths.
        if (!pickupurl.isNullOrEmpty() && !unloadurl.isNullOrEmpty()) {
            holder.imgWaybillYwc.visibility = View.VISIBLE
            holder.imgWaybillYwc.setImageResource(R.mipmap.img_waybill_ywc_tag)
        } else {
            holder.imgWaybillYwc.visibility = View.GONE
            holder.imgWaybillYwc.setImageResource(R.mipmap.img_waybill_ywc_tag)
        }

        // A tap on the row reports the bound position and waybill through onItemClick.
        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onItemClick(position, waybill)
            }
        }
        // Type 5 shows the matchmaking tag, call icon, payment line and latest loading time. Type
        // 9 shows only the container image. Any other non-null type hides all of them. A null type
        // leaves these views as the reused holder last had them.
        when (waybill.businesstype?.toInt()) {
            null -> {
                // 无业务类型时不改动这些视图
            }
            5 -> {
                holder.layout_matchmaking_tag.visibility=View.VISIBLE
                holder.img_container.visibility = View.GONE
                holder.img_call_phone.visibility = View.VISIBLE
                holder.tv_pay_msg.visibility=View.VISIBLE
                holder.tv_load_latest_time.visibility = View.VISIBLE
                holder.img_call_phone.setOnClickListener {
                    if (listener != null) {
                        listener!!.onCallPhone(position, waybill)
                    }
                }
                holder.tv_load_latest_time.text = "最晚装车时间：${waybill.loadLatestTime}"
                // Builds the payment line. For example, ownerPayStatus 1 with insureStatus 0 gives
                // "货主:已支付｜保险:未投保". Any value other than 1, null included, counts as unpaid or
                // uninsured.
                val builder = StringBuilder()
                if (waybill.ownerPayStatus == 1){
                    builder.append("货主:已支付")
                }else {
                    builder.append("货主:未支付")
                }
                builder.append("｜")
                if (waybill.insureStatus == 1){
                    builder.append("保险:已投保")
                } else {
                    builder.append("保险:未投保")
                }
                holder.tv_pay_msg.text = builder.toString()
            }
            9 -> {
                holder.img_container.visibility = View.VISIBLE
                holder.img_call_phone.visibility = View.GONE
                holder.tv_pay_msg.visibility=View.GONE
                holder.tv_load_latest_time.visibility = View.GONE
                holder.layout_matchmaking_tag.visibility=View.GONE
            }
            else -> {
                holder.img_call_phone.visibility = View.GONE
                holder.img_container.visibility = View.GONE
                holder.tv_pay_msg.visibility=View.GONE
                holder.tv_load_latest_time.visibility = View.GONE
                holder.layout_matchmaking_tag.visibility=View.GONE
            }
        }

        // Must stay after the business-type block, because mode 1 hides the call icon that type 5
        // just showed.
        setImgEvent(position, waybill, holder)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflates one shared layout for all rows, ignoring viewType. It passes false so the
        // RecyclerView attaches the view itself.
        val view = mInflater!!.inflate(R.layout.layout_waybill_item, parent, false)
        return ViewHolder(view!!)

    }
}
