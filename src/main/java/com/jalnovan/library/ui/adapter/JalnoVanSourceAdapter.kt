/*
 * Shows a list of CspsWaybill records as cards in a RecyclerView. The constructor stores the list
 * and builds an inflater from the context. onCreateViewHolder inflates one item layout, and
 * ViewHolder caches its views. onBindViewHolder fills those views from the waybill and its first
 * destination, and routes three click targets to an OnItemClickListener. setDatas swaps in a new
 * list and redraws every row.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.jalnovan.library.R
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.CspsWaybillDestination

class JalnoVanSourceAdapter(context: Context, list: ArrayList<CspsWaybill>) : RecyclerView.Adapter<JalnoVanSourceAdapter.ViewHolder>() {

    /**
     * Nullable but set in init; getItemCount and onBindViewHolder use !!, so setting it to null
     * would throw.
     */
    var mList: ArrayList<CspsWaybill>? = null
    var inflater: LayoutInflater? = null
    var mContext: Context? = null
    /**
     * Stays null until setOnItemClickListener is called; click handlers use ?. so clicks do
     * nothing before then.
     */
    var listener: OnItemClickListener? = null

    init {
        this.mList = list
        mContext = context
        // onCreateViewHolder relies on this being non-null.
        inflater = LayoutInflater.from(mContext)
    }

    /**
     * Looks up every child view once per holder; each cast throws if an id is missing from the
     * item layout or names a different view type.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cardView = itemView.findViewById(R.id.cardview) as CardView
        var mTextFromCity = itemView.findViewById(R.id.tv_start_addr) as TextView//始发城市-地区
        var mTextToCity = itemView.findViewById(R.id.tv_end_addr) as TextView //到达城市-地区
        var mTextCreatTime = itemView.findViewById(R.id.tv_creatTime) as TextView//发布时间
        var mTextMenu = itemView.findViewById(R.id.tv_menu) as TextView//更多
        var mTextGoodsName = itemView.findViewById(R.id.tv_hwmc) as TextView//货物品名
        var mTextFhr = itemView.findViewById(R.id.tv_fhr) as TextView//司机收入总额
        var mTextZl = itemView.findViewById(R.id.tv_zl) as TextView//货物总重量
        var mTextShrName = itemView.findViewById(R.id.tv_shrname) as TextView//收货人姓名
        var mTextShrTel = itemView.findViewById(R.id.tv_shrdh) as TextView//收货人电话
        var mTextFhrName = itemView.findViewById(R.id.tv_fhrname) as TextView//发货人姓名
        var mTextFhrTel = itemView.findViewById(R.id.tv_fhrdh) as TextView//发货人电话
        var mTextBz = itemView.findViewById(R.id.tv_bz) as TextView//备注
        var mTextDetails = itemView.findViewById(R.id.tv_xq) as TextView//详情
        var mTextStatu = itemView.findViewById(R.id.tv_status) as TextView//运单状态
        var mImgStutuType = itemView.findViewById(R.id.img_statu_type) as ImageView
        var mTextGuide = itemView.findViewById(R.id.tv_guide) as TextView//导航
        var mLayoutMenu = itemView.findViewById(R.id.layout_menu) as RelativeLayout//菜单布局
        var mTVGo = itemView.findViewById(R.id.tv_go) as TextView
        var mImgRight = itemView.findViewById(R.id.img_right) as ImageView
        var mImgNameMore = itemView.findViewById(R.id.img_name_more) as ImageView//收货人
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so layout params resolve.
        val view: View = inflater!!.inflate(R.layout.layout_jalnovan_waybill_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList?.size!!
    }

    /**
     * Rows are recycled, so every visibility and listener is set on each bind to clear state left
     * by a previous item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var c = mList!!.get(position)
        var isMoreAddrs: Boolean = false
        // More than one destination shows the first and sets the flag; one shows that one; null or
        // empty gives a null toAddr and no flag. For example, three destinations show the first
        // city plus the extra indicators.
        var destinationList = c.cspsWaybillDestinationList
        var toAddr: CspsWaybillDestination?
        if (destinationList != null && destinationList.size > 1) {
            //有多个目的地
            isMoreAddrs = true
            toAddr = destinationList.get(0)
        } else {
            //单个目的地
            toAddr = destinationList?.firstOrNull()
            isMoreAddrs = false
        }

        holder.mTextFromCity.text = c.fromCity + "-" + c.fromArea
        // Left blank when the waybill has no destination.
        holder.mTextToCity.text = if (toAddr != null) toAddr.toCity + "-" + toAddr.toArea else ""
        if (isMoreAddrs) {
            holder.mTVGo.visibility = View.VISIBLE
            holder.mImgRight.visibility = View.VISIBLE
            holder.mImgNameMore.visibility = View.VISIBLE
        } else {
            holder.mTVGo.visibility = View.GONE
            holder.mImgRight.visibility = View.GONE
            holder.mImgNameMore.visibility = View.GONE
        }

        holder.mTextCreatTime.text = c.createDate
        holder.mTextGoodsName.text = c.goodsName
        holder.mTextFhr.text = c.driverIncomeTotal + "元"
        holder.mTextZl.text = c.goodsCountFinal
        // Null when there is no destination, which leaves the TextView empty.
        holder.mTextShrName.text = toAddr?.consigneeName
        holder.mTextShrTel.text = toAddr?.consigneePhone
        holder.mTextFhrName.text = c.consignorName
        holder.mTextFhrTel.text = c.consignorPhone

        // Captures position, c and isMoreAddrs from this bind, so callbacks report the waybill
        // most recently bound to this view.
        holder.mTextDetails.setOnClickListener {
            listener?.onDetailsClick(position, c, isMoreAddrs)
        }
        holder.cardView.setOnClickListener {
            listener?.onItemClick(position, c, isMoreAddrs)
        }
        // The same icon is set for every row, whatever the waybill.
        holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_qd) //接单
        holder.mImgStutuType.setOnClickListener {
            listener?.onMenuClick(position, c, isMoreAddrs)
        }
        // Hidden on every bind, so a recycled row never shows the menu.
        holder.mLayoutMenu.visibility = View.GONE
    }

    /**
     * Keeps the caller's list reference rather than a copy, and rebinds all rows.
     */
    fun setDatas(list: ArrayList<CspsWaybill>) {
        mList = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Each callback gets the row position, its waybill and whether it has more than one
     * destination.
     */
    interface OnItemClickListener {
        fun onDetailsClick(pos: Int, uWaybill: CspsWaybill,isMoreAddrs :Boolean)
        fun onItemClick(pos: Int, uWaybill: CspsWaybill,isMoreAddrs :Boolean)
        fun onMenuClick(pos: Int, uWaybill: CspsWaybill,isMoreAddrs :Boolean)
    }
}
