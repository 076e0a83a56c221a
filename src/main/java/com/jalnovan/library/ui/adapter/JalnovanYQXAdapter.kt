/*
 * Binds a list of CspsWaybill records into waybill cards in a RecyclerView, one card per list
 * entry. onCreateViewHolder inflates the item layout with the inflater built in init, and
 * onBindViewHolder fills the holder's views from the waybill and its first destination, noting
 * whether there is more than one destination. Clicks on the details text and on the card go to the
 * listener set through setOnItemClickListener, along with the position, the waybill and that
 * multi-destination flag. setDatas swaps the backing list and redraws every row.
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

/**
 * The passed list is stored by reference, so later changes to it appear on the next rebind.
 */
class JalnovanYQXAdapter(context: Context,list:ArrayList<CspsWaybill>) :
    RecyclerView.Adapter<JalnovanYQXAdapter.ViewHolder>() {
    var mList: ArrayList<CspsWaybill>? = list
    var inflater: LayoutInflater?
    var mContext: Context? = context
    init {
        inflater= LayoutInflater.from(mContext)
    }
    /**
     * Stays null until setOnItemClickListener is called, and the safe calls in the click handlers
     * drop clicks until then.
     */
    var listener: OnItemClickListener? = null
    /**
     * Looks up the item's child views once per holder, so each bind only sets values on them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         var cardView: CardView = itemView.findViewById(R.id.cardview)
        var mTextFromCity: TextView = itemView.findViewById(R.id.tv_start_addr)
        var mTextToCity: TextView = itemView.findViewById(R.id.tv_end_addr)
        var mTextCreatTime: TextView = itemView.findViewById(R.id.tv_creatTime)
        var mTextMenu: TextView = itemView.findViewById(R.id.tv_menu) //操作
        var mTextGoodsName: TextView = itemView.findViewById(R.id.tv_hwmc)
        var mTextFhr: TextView = itemView.findViewById(R.id.tv_fhr)
        var mTextZl: TextView = itemView.findViewById(R.id.tv_zl)
        var mTextShrName: TextView = itemView.findViewById(R.id.tv_shrname)
        var mTextShrTel: TextView = itemView.findViewById(R.id.tv_shrdh)
        var mTextFhrName: TextView = itemView.findViewById(R.id.tv_fhrname)
        var mTextFhrTel: TextView = itemView.findViewById(R.id.tv_fhrdh)
        var mTextBz: TextView = itemView.findViewById(R.id.tv_bz)
        var mTextDetails: TextView = itemView.findViewById(R.id.tv_xq)
        var mTextStatu: TextView = itemView.findViewById(R.id.tv_status)
        var mImgStutuType: ImageView = itemView.findViewById(R.id.img_statu_type)
        var mTextGuide: TextView = itemView.findViewById(R.id.tv_guide)
        var mLayoutMenu: RelativeLayout = itemView.findViewById(R.id.layout_menu)

        var mTVGo: TextView = itemView.findViewById(R.id.tv_go)
        var mImgRight: ImageView = itemView.findViewById(R.id.img_right)
        var mImgNameMore: ImageView = itemView.findViewById(R.id.img_name_more)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JalnovanYQXAdapter.ViewHolder {
        val view = inflater?.inflate(
            R.layout.layout_jalnovan_waybill_item, parent,
            false
        );
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(
        holder: JalnovanYQXAdapter.ViewHolder,
        position: Int
    ) {
        // getItemCount reads this same list, so the position is within range.
        val uWaybill = mList!!.get(position)

        // True only with two or more destinations; for example, three destinations show the first
        // one plus the extra go text, arrow and name indicator.
        var isMoreAddrs = false
        val destinationList = uWaybill.cspsWaybillDestinationList
        var cspsWaybillDestination:CspsWaybillDestination?
        if (destinationList != null && destinationList.size > 1) {
            isMoreAddrs = true
            cspsWaybillDestination = destinationList[0]
        } else {
            // With zero or one entry the first element, if any, is read. Without one the
            // destination and consignee show empty.
            cspsWaybillDestination = destinationList?.firstOrNull()
        }

        holder!!.mTextFromCity!!.text = uWaybill.fromCity + "-" + uWaybill.fromArea
        holder.mTextToCity!!.text =
            if (cspsWaybillDestination != null) cspsWaybillDestination.toCity + "-" + cspsWaybillDestination.toArea else ""
        // Visibility is set in both branches because holders are recycled, and a card that showed
        // the indicators for one waybill would otherwise keep them for the next.
        if (isMoreAddrs){
            holder.mTVGo.visibility=View.VISIBLE
            holder.mImgRight!!.visibility=View.VISIBLE
            holder.mImgNameMore!!.visibility=View.VISIBLE
        }else{
            holder.mTVGo!!.visibility=View.GONE
            holder.mImgRight!!.visibility=View.GONE
            holder.mImgNameMore!!.visibility=View.GONE
        }
        holder.mTextCreatTime!!.text = uWaybill.createDate
        holder.mTextGoodsName!!.text = uWaybill.goodsName
        holder.mTextFhr!!.text = uWaybill.driverIncomeTotal + "元"

        holder.mTextZl!!.text = uWaybill.goodsCountFinal
        holder.mTextShrName!!.text = cspsWaybillDestination?.consigneeName
        holder.mTextShrTel!!.text = cspsWaybillDestination?.consigneePhone
        holder.mTextFhrName!!.text = uWaybill.consignorName
        holder.mTextFhrTel!!.text = uWaybill.consignorPhone
        // Handlers are set again on each bind so the captured position, waybill and flag match the
        // item now shown; the position is the one at bind time.
        holder.mTextDetails!!.setOnClickListener(View.OnClickListener {
            listener?.onDetailsClick(position, uWaybill, isMoreAddrs)
        })

        holder.cardView!!.setOnClickListener {
            listener?.onItemClick(position, uWaybill, isMoreAddrs)
        }

        // Every card gets the same status image and a hidden menu layout, whatever the waybill
        // holds.
        holder.mImgStutuType!!.setImageResource(R.mipmap.img_waybill_status_yqx)
        holder.mLayoutMenu!!.visibility = View.GONE
    }
    override fun getItemCount(): Int {
        // The constructor and setDatas both assign a non-null list, so the count comes from that
        // list.
        return mList?.size!!
    }

    /**
     * Replaces the list reference and asks for a full rebind, with no per-item change notices.
     */
    fun setDatas(list:ArrayList<CspsWaybill>){
        this.mList=list;
        notifyDataSetChanged();
    }

    /**
     * Both callbacks receive the bound position, the waybill and whether it has more than one
     * destination.
     */
    public interface OnItemClickListener {
        fun onDetailsClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)
        fun onItemClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener;
    }

}
