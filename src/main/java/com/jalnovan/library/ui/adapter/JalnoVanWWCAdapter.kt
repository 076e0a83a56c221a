/*
 * Shows waybills as cards in a RecyclerView and turns taps on them into callbacks.
 * onCreateViewHolder inflates one card per row, and the ViewHolder looks up its child views once.
 * onBindViewHolder fills the texts from the waybill and its first destination, then hands off to
 * setButtonStatus, which chooses the action icon, menu label, guide button and callback from the
 * waybill's numeric status. Click listeners are set again on every bind because holders are
 * recycled, and they read the adapter's listener field only at tap time. setDatas swaps the whole
 * list and rebinds every row.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.jalnovan.library.R
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.CspsWaybillDestination

import java.util.ArrayList

/**
 * Binds each CspsWaybill to one card of layout_jalnovan_waybill_item and forwards every button
 * or card tap to a single OnItemClickListener, always with the position, the waybill and whether
 * it has more than one unloading point.
 */
class JalnoVanWWCAdapter(context: Context, list: ArrayList<CspsWaybill>) :
        RecyclerView.Adapter<JalnoVanWWCAdapter.ViewHolder>() {
    /**
     * Holds the caller's list object itself, not a copy, so later changes the caller makes to it
     * appear only after a notify call such as the one in setDatas. getItemCount and
     * onBindViewHolder read it with !!, so it must never be set to null.
     */
    var mList: ArrayList<CspsWaybill>? = list
    var mContext: Context? = context
    /**
     * Built once from the constructor's context; onCreateViewHolder uses it to inflate every card.
     */
    var inflater: LayoutInflater? = LayoutInflater.from(mContext)
    /**
     * Stays null until setOnItemClickListener is called, and while it is null every tap on a card
     * or button does nothing.
     */
    var listener: OnItemClickListener? = null

    /**
     * Only one listener is kept, so a second call replaces the first. The click lambdas read this
     * field when tapped rather than when bound, so rows bound before this call still reach the new
     * listener.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Every callback receives the position from the most recent bind, the waybill, and the
     * isMoreAddrs flag computed in onBindViewHolder.
     */
    interface OnItemClickListener {
        /**
         * 接单点击事件
         *
         * @param pos         点击type对应pos
         * @param uWaybill    订单信息
         * @param isMoreAddrs 是否有多个卸货点
         */
        fun onJDClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)

        /**
         * Fired from the status image or the menu text when the status equals YJD_STATUS.
         */
        fun onPSClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)

        /**
         * Fired from the status image or the menu text when the status equals KSPS_STATUS.
         */
        fun onSDClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)

        /**
         * Fired for any of YSD_STATUS, YQS_STATUS and YJS_STATUS, so these three statuses share
         * one action.
         */
        fun onPZClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)

        /**
         * 详情按钮点击事件
         *
         * @param pos      点击type对应pos
         * @param uWaybill 订单信息
         */
        fun onDetailsClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)

        /**
         * 撤销点击事件
         *
         * @param pos      点击type对应pos
         * @param uWaybill 订单信息
         */
        fun onCancelClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)

        /**
         * 列表点击事件
         *
         * @param pos      点击type对应pos
         * @param uWaybill 订单信息
         */
        fun onItemClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)

        /**
         * 卸货导航
         *
         * @param pos      点击type对应pos
         * @param uWaybill 订单信息
         */
        fun onGuideClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Root of the card; a tap on it goes to onItemClick, while mTextDetails has its own
         * onDetailsClick handler.
         */
        var  cardView:CardView
        /***起始地址Text  */
        var mTextFromCity: TextView

        /***终点地址Text  */
        var mTextToCity: TextView

        /***创建时间Text  */
        var mTextCreatTime: TextView

        /***菜单Text  */
        var mTextMenu: TextView

        /***货物名称Text  */
        var  mTextGoodsName: TextView

        /***司机收入Text  */
        var mTextFhr: TextView

        /***重量  */
        var mTextZl: TextView

        /***收货人名称Text  */
        var mTextShrName: TextView

        /***收货人电话Text  */
        var mTextShrTel: TextView

        /***发货人名称Text  */
        var mTextFhrName: TextView

        /***发货人电话Text  */
        var mTextFhrTel: TextView

        /***备注Text  */
        var mTextBz: TextView

        /***详情Text  */
        var mTextDetails: TextView

        /***状态Text  */
        var mTextStatu: TextView

        /***状态Image  */
        var mImgStutuType: ImageView

        /***卸货导航按钮 */
        var mTextGuide: TextView

        /**
         * Together with mImgRight and mImgNameMore, this view is visible only when the waybill has
         * more than one destination and is gone otherwise.
         */
        var mTVGo: TextView

        var mImgRight: ImageView

        var mImgNameMore: ImageView

        /**
         * Each lookup runs once per holder, so later binds reuse the references. If an ID is
         * missing from layout_jalnovan_waybill_item or names a view of a different type, the cast
         * throws here, when the holder is created.
         */
        init {
            //顶部
            mTextFromCity = itemView.findViewById<View>(R.id.tv_start_addr) as TextView
            mTextToCity = itemView.findViewById<View>(R.id.tv_end_addr) as TextView
            cardView =itemView.findViewById<View>(R.id.cardview) as CardView
            mTextCreatTime = itemView.findViewById<View>(R.id.tv_creatTime) as TextView
            mTextMenu = itemView.findViewById<View>(R.id.tv_menu) as TextView
            //中
            mTextGoodsName = itemView.findViewById<View>(R.id.tv_hwmc) as TextView
            mTextFhr = itemView.findViewById<View>(R.id.tv_fhr) as TextView
            mTextZl = itemView.findViewById<View>(R.id.tv_zl) as TextView
            mTextShrName = itemView.findViewById<View>(R.id.tv_shrname) as TextView
            mTextShrTel = itemView.findViewById<View>(R.id.tv_shrdh) as TextView

            mTextFhrName = itemView.findViewById<View>(R.id.tv_fhrname) as TextView
            mTextFhrTel = itemView.findViewById<View>(R.id.tv_fhrdh) as TextView
            mTextBz = itemView.findViewById<View>(R.id.tv_bz) as TextView
            //底部
            mTextDetails = itemView.findViewById<View>(R.id.tv_xq) as TextView
            mTextStatu = itemView.findViewById<View>(R.id.tv_status) as TextView
            //状态
            mImgStutuType = itemView.findViewById<View>(R.id.img_statu_type) as ImageView
            //卸货导航
            mTextGuide = itemView.findViewById<View>(R.id.tv_guide) as TextView
            //多个卸货点
            mTVGo = itemView.findViewById<View>(R.id.tv_go) as TextView

            mImgRight = itemView.findViewById<View>(R.id.img_right) as ImageView

            mImgNameMore = itemView.findViewById<View>(R.id.img_name_more) as ImageView
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false so the card takes the parent's layout params while RecyclerView
        // adds it itself. viewType is ignored because every row uses the same layout.
        val v = inflater?.inflate(R.layout.layout_jalnovan_waybill_item, parent, false)
        if (v != null) {
            return ViewHolder(v)
        }
        // Reached only when the inflater field is null or inflation gives no view.
        throw NullPointerException()
    }

    /**
     * An empty list gives zero rows; a null mList throws here.
     */
    override fun getItemCount() = mList!!.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val uWaybill = mList!![position]
        val cspsWaybillDestinationList = uWaybill.cspsWaybillDestinationList
        val isMoreAddrs: Boolean
        val cspsWaybillDestination: CspsWaybillDestination?
        // Both branches show the first destination, and a second one only switches on the "more"
        // indicators. A waybill without destinations shows an empty destination and consignee.
        if (cspsWaybillDestinationList != null && cspsWaybillDestinationList.size > 1) {
            isMoreAddrs = true
            cspsWaybillDestination = cspsWaybillDestinationList[0]
        } else {
            isMoreAddrs = false
            cspsWaybillDestination = cspsWaybillDestinationList?.firstOrNull()
        }
        holder.mTextFromCity.text = uWaybill.fromCity + "-" + uWaybill.fromArea
        holder.mTextToCity.text = if (cspsWaybillDestination != null) cspsWaybillDestination.toCity + "-" + cspsWaybillDestination.toArea else ""
        // Both branches set visibility because a recycled holder may still show the indicators
        // left by a waybill with several destinations.
        if (isMoreAddrs) {
            holder.mTVGo.visibility = View.VISIBLE
            holder.mImgRight.visibility = View.VISIBLE
            holder.mImgNameMore.visibility = View.VISIBLE
        } else {
            holder.mTVGo.visibility = View.GONE
            holder.mImgRight.visibility = View.GONE
            holder.mImgNameMore.visibility = View.GONE
        }
        holder.mTextCreatTime.text = uWaybill.createDate
        holder.mTextGoodsName.text = uWaybill.goodsName
        // Appends the yuan sign to the income text, so "120" shows as "120元".
        holder.mTextFhr.text = uWaybill.driverIncomeTotal + "元"
        holder.mTextZl.text = uWaybill.goodsCountFinal
        // Becomes null when there is no destination, which clears any text left by the previous
        // waybill. With several destinations, only the first consignee is shown.
        holder.mTextShrName.text = cspsWaybillDestination?.consigneeName
        holder.mTextShrTel.text = cspsWaybillDestination?.consigneePhone


        holder.mTextFhrName.text = uWaybill.consignorName
        holder.mTextFhrTel.text = uWaybill.consignorPhone

        // The lambda captures this bind's position, waybill and isMoreAddrs. Because
        // setOnClickListener replaces any earlier listener, a recycled holder never reports its
        // former waybill.
        holder.mTextDetails.setOnClickListener {
            if (listener != null) {
                listener?.onDetailsClick(position, uWaybill, isMoreAddrs)
            }
        }

        holder.cardView.setOnClickListener() {
            if (listener != null) {
                listener?.onItemClick(position, uWaybill, isMoreAddrs)
            }
        }

        // Sets up the status-dependent controls after the shared texts, passing the same position
        // and isMoreAddrs so that every callback from this row agrees.
        setButtonStatus(holder, position, uWaybill, isMoreAddrs)
    }


    /***根据状态设置按钮状态 */
    fun setButtonStatus(holder: ViewHolder, pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
        // A null status throws NullPointerException and aborts the bind. A non-null status is
        // converted with toInt before the comparisons.
        val statu = uWaybill.stauts ?: throw  NullPointerException()
        val status = statu.toInt()
        // Compared in order against the WaybillStatus constants, and the first match wins.
        // CJYD_STATUS leads to onJDClick with the guide shown, YJD_STATUS to onPSClick, and
        // KSPS_STATUS to onSDClick. YSD_STATUS, YQS_STATUS and YJS_STATUS all share the same icon,
        // the "拍 照" label and onPZClick, with the guide hidden. In each matched branch the status
        // image and the menu text trigger the same callback, so both act as tap targets.
        if(status == CspsWaybill.WaybillStatus.CJYD_STATUS){//创建状态
            holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_jd)
            holder.mImgStutuType.visibility = View.VISIBLE
            holder.mImgStutuType.setOnClickListener(){
                if (listener != null){
                    listener?.onJDClick(pos, uWaybill, isMoreAddrs)
                }

            }
            holder.mTextMenu.setText("接 单")
            holder.mTextMenu.visibility = View.VISIBLE
            holder.mTextMenu.setOnClickListener(){
                if (listener != null){
                    listener?.onJDClick(pos, uWaybill, isMoreAddrs)
                }
            }

            holder.mTextGuide.setOnClickListener(){
               if (listener != null){
                   listener?.onGuideClick(pos, uWaybill, isMoreAddrs)
               }
            }
            holder.mTextGuide.visibility = View.VISIBLE
            // In every branch mTextStatu receives a label but stays GONE, so that label is never
            // visible.
            holder.mTextStatu.visibility = View.GONE
            holder.mTextStatu.setText("未接单")
        }else if (status == CspsWaybill.WaybillStatus.YJD_STATUS){//已接单
            holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_ps_gren)
            holder.mImgStutuType.visibility = View.VISIBLE
            holder.mImgStutuType.setOnClickListener(){if (listener != null){
                listener?.onPSClick(pos, uWaybill, isMoreAddrs)
            }
            }

            holder.mTextMenu.setText("配 送")
            holder.mTextMenu.visibility = View.VISIBLE
            holder.mTextMenu.setOnClickListener(){
                if (listener != null){
                    listener?.onPSClick(pos, uWaybill, isMoreAddrs)
                }
            }

            holder.mTextGuide.setOnClickListener(){
                if (listener != null){
                    listener?.onGuideClick(pos, uWaybill, isMoreAddrs)
                }
            }
            holder.mTextGuide.visibility = View.VISIBLE
            holder.mTextStatu.visibility = View.GONE
            holder.mTextStatu.setText("已接单")
        }else if (status == CspsWaybill.WaybillStatus.KSPS_STATUS){//开始配送
            holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_sd)
            holder.mImgStutuType.visibility = View.VISIBLE

            holder.mImgStutuType.setOnClickListener(){
                if (listener != null){
                    listener?.onSDClick(pos, uWaybill, isMoreAddrs)
                }
            }

            holder.mTextMenu.setText("送 达")
            holder.mTextMenu.visibility = View.VISIBLE
            holder.mTextMenu.setOnClickListener(){if (listener != null){
                listener?.onSDClick(pos, uWaybill, isMoreAddrs)
            }
            }


            holder.mTextGuide.visibility = View.VISIBLE
            holder.mTextGuide.setOnClickListener(){if (listener != null){
                listener?.onGuideClick(pos, uWaybill, isMoreAddrs)
            }
            }

            holder.mTextStatu.visibility = View.GONE
            holder.mTextStatu.setText("开始配送")
        }else if (status == CspsWaybill.WaybillStatus.YSD_STATUS){//已送达
            holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_pz)
            holder.mImgStutuType.visibility = View.VISIBLE
            holder.mImgStutuType.setOnClickListener(){
                if (listener != null){
                    listener?.onPZClick(pos, uWaybill, isMoreAddrs)
                }
            }

            holder.mTextMenu.setText("拍 照")
            holder.mTextMenu.visibility = View.VISIBLE

            holder.mTextMenu.setOnClickListener(){if (listener != null){
                listener?.onPZClick(pos, uWaybill, isMoreAddrs)
            }
            }



            // The guide is hidden from this status onward. A listener left from an earlier bind
            // stays attached, but a GONE view receives no taps.
            holder.mTextGuide.visibility = View.GONE
            holder.mTextStatu.visibility = View.GONE
            holder.mTextStatu.setText("已送达")
        }else if (status == CspsWaybill.WaybillStatus.YQS_STATUS){//已签收
            holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_pz)
            holder.mImgStutuType.visibility = View.VISIBLE
            holder.mImgStutuType.setOnClickListener(){
                if (listener != null){
                    listener?.onPZClick(pos, uWaybill, isMoreAddrs)
                }
            }

            holder.mTextMenu.setText("拍 照")
            holder.mTextMenu.visibility = View.VISIBLE

            holder.mTextMenu.setOnClickListener(){if (listener != null){
                listener?.onPZClick(pos, uWaybill, isMoreAddrs)
            }
            }



            holder.mTextGuide.visibility = View.GONE

            holder.mTextStatu.visibility = View.GONE
            holder.mTextStatu.setText("已签收")
        }else if (status == CspsWaybill.WaybillStatus.YJS_STATUS){//已结算
            holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_pz)
            holder.mImgStutuType.visibility = View.VISIBLE
            holder.mImgStutuType.setOnClickListener(){if (listener != null){
                listener?.onPZClick(pos, uWaybill, isMoreAddrs)
            }
            }

            holder.mTextMenu.setText("拍 照")
            holder.mTextMenu.visibility = View.VISIBLE

            holder.mTextMenu.setOnClickListener(){if (listener != null){
                listener?.onPZClick(pos, uWaybill, isMoreAddrs)
            }
            }

            holder.mTextGuide.visibility = View.GONE
            holder.mTextStatu.visibility = View.GONE
            holder.mTextStatu.setText("已结算")

        }else{ //隐藏按钮 文字描述
            holder.mTextMenu.visibility = View.GONE
            holder.mTextStatu.visibility = View.GONE
            holder.mTextGuide.visibility = View.GONE
            holder.mImgStutuType.visibility = View.GONE
        }


    }

    /**
     * Replaces the list reference and rebinds all visible rows without item animations. Like other
     * view changes, this has to run on the main thread.
     */
    fun setDatas(list: ArrayList<CspsWaybill>) {
        this.mList = list
        notifyDataSetChanged()
    }

}
