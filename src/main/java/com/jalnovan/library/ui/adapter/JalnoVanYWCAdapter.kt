/*
 * Renders a list of waybills as cards in a RecyclerView, one card per waybill, showing the origin,
 * the first destination and its consignee, the consignor, the goods, a count value and the driver
 * income. A waybill with more than one destination is flagged, and three extra views are shown on
 * its card. The list is held by reference and can be replaced through setDatas, which redraws
 * every row. Card and detail taps are sent to an optional listener, which must be set through
 * setOnItemClickListener before taps have any effect.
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

class JalnoVanYWCAdapter(context: Context, list: ArrayList<CspsWaybill>) : RecyclerView.Adapter<JalnoVanYWCAdapter.ViewHolder>() {

    var mList: ArrayList<CspsWaybill>? = list
    var mContext: Context? = context
    /**
     * The inflater is built once from the constructor context and reused for every row.
     */
    var inflater: LayoutInflater? = LayoutInflater.from(mContext)
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself, and the parent
        // is passed only so the root layout params resolve.
        val view = inflater?.inflate(R.layout.layout_jalnovan_waybill_item, parent, false)
        return ViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return mList?.size!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This flag becomes true only for waybills with two or more destinations, and the click
        // handlers below capture it.
        var isMoreAddrs = false
        val waybill = mList!![position]
        val destinationTmp: CspsWaybillDestination?
        val destinationList = waybill.cspsWaybillDestinationList
        // With three destinations the first is shown and the flag is set. With one destination it
        // is shown with the flag clear. With a null or empty list the destination is null and the
        // destination text is left blank.
        if (destinationList != null && destinationList.size > 1) {
            isMoreAddrs = true
            destinationTmp = destinationList[0]
        } else {
            destinationTmp = destinationList?.firstOrNull()
        }
        holder.mTextFromCity.text = "${waybill.fromCity}-${waybill.fromArea}"
        holder.mTextToCity.text = if (destinationTmp != null) "${destinationTmp.toCity}-${destinationTmp.toArea}" else ""
        // Both branches are needed because holders are recycled, and without the GONE branch a
        // single-destination row could keep markers from an earlier multi-destination row.
        if (isMoreAddrs) {
            holder.mTVGo.visibility = View.VISIBLE
            holder.mImgRight.visibility = View.VISIBLE
            holder.mImgNameMore.visibility = View.VISIBLE
        } else {
            holder.mTVGo.visibility = View.GONE
            holder.mImgRight.visibility = View.GONE
            holder.mImgNameMore.visibility = View.GONE
        }
        holder.mTextCreatTime.text = waybill.createDate
        holder.mTextGoodsName.text = waybill.goodsName
        holder.mTextFhr.text = "${waybill.driverIncomeTotal}元"
        holder.mTextZl.text = waybill.goodsCountFinal
        // When there is no destination, both consignee fields get null text, which clears whatever
        // a recycled row showed.
        holder.mTextShrName.text = destinationTmp?.consigneeName
        holder.mTextShrTel.text = destinationTmp?.consigneePhone
        holder.mTextFhrName.text = waybill.consignorName
        holder.mTextFhrTel.text = waybill.consignorPhone
        // Handlers are replaced on every bind, so each one reports the position and waybill
        // captured at that bind.
        holder.mTextDetails.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (listener != null) {
                    listener!!.onDetailsClick(position, waybill, isMoreAddrs)
                }
            }
        })
        holder.cardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (listener != null) {
                    listener!!.onItemClick(position, waybill, isMoreAddrs)
                }
            }
        })
        // Every row gets the same status icon and a hidden menu, whatever the waybill holds.
        holder.mImgStutuType.setImageResource(R.mipmap.img_waybill_status_ywc)
        holder.mLayoutMenu.visibility = View.GONE
    }

    /**
     * Both callbacks receive the bind-time position, the waybill and the multi-destination flag
     * worked out in onBindViewHolder.
     */
    interface OnItemClickListener {
        fun onItemClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)
        fun onDetailsClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)
    }

    /**
     * This stores the given list itself and refreshes every row, with no per-item diffing.
     */
    fun setDatas(list: ArrayList<CspsWaybill>) {
        mList = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * All child views are looked up once per holder, so binding avoids repeated findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cardView: CardView = itemView.findViewById(R.id.cardview)
        var mTextFromCity: TextView = itemView.findViewById(R.id.tv_start_addr)
        var mTextToCity: TextView = itemView.findViewById(R.id.tv_end_addr)
        var mTextCreatTime: TextView = itemView.findViewById(R.id.tv_creatTime)
        var mTextMenu: TextView = itemView.findViewById(R.id.tv_menu)
        var mTextGoodsName: TextView = itemView.findViewById(R.id.tv_hwmc)//货物名称
        var mTextFhr: TextView = itemView.findViewById(R.id.tv_fhr) //运费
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
        var mTVGo: TextView = itemView.findViewById(R.id.tv_go)//多地址
        var mImgRight: ImageView = itemView.findViewById(R.id.img_right)//多地址
        var mImgNameMore: ImageView = itemView.findViewById(R.id.img_name_more)//多地址
    }
}
