/*
 * Shows user feedback entries, each row carrying a question type label, a handling status, the
 * question text, an optional result message and an optional image. onBindViewHolder sets the
 * status text, colour and result block from state first. It then lets questionType "2" overwrite
 * the status text, so the order of the two when blocks matters. An image, if present, goes through
 * PhotoUtils.getPicPreviewUrl into a nested one-item list, and tapping it opens an XPopup image
 * viewer instead of calling the row listener. Row taps reach the listener set through
 * setOnListItemClickListener, and setData replaces the list and redraws all rows.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.PartyFeedback
import com.quamero.jalnovan.utils.PhotoUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener
import com.lxj.xpopup.util.SmartGlideImageLoader

/**
 * 用户反馈Adapter
 */
class PartyFeedbackAdapter(
    val context: Context,
    var mDatas: ArrayList<PartyFeedback>
) : RecyclerView.Adapter<PartyFeedbackAdapter.ItemHolder>() {
    /**
     * Null until setOnListItemClickListener runs, so row taps before that are ignored by the safe
     * call.
     */
    private var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDatas.size;
    }

    fun setData(list : ArrayList<PartyFeedback>){
        // Stores the caller's list by reference and rebinds all rows, since no finer change
        // information is given.
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnListItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val entity: PartyFeedback = mDatas[position]
        // Nullable, so a null state, like any value other than "1" or "2", takes the else branch,
        // which gives the same result as "2".
        val state: String? = entity.state
        // State "1" shows the handling message and reveals the result block; any other state hides it.
        when(state){
            "2" ->{
                holder.tv_statu.text = "未处理"
                holder.tv_statu.setTextColor(context.resources.getColor(R.color.login_bottom_text_clolor))
                holder.layout_result.visibility=View.GONE
            }
            "1" ->{
                holder.tv_statu.text = "已处理"
                holder.tv_statu.setTextColor(context.resources.getColor(R.color.red_color))
                // The handling message is written only in this branch.
                holder.tv_deal_msg.text = entity.dealMsg
                holder.layout_result.visibility=View.VISIBLE
            }
            else ->{
                holder.tv_statu.text = "未处理"
                holder.tv_statu.setTextColor(context.resources.getColor(R.color.login_bottom_text_clolor))
                holder.layout_result.visibility=View.GONE
            }
        }
        // Runs after the state block, so for type "2" its status text replaces the one set above
        // while the colour chosen above stays. For example, state "1" with acceptFlag "1" shows
        // "已处理|已采纳" in red_color, and state "1" with any other acceptFlag shows "已处理".
        when (entity.questionType) {

            "1" ->{
                holder.tv_type.text = "困难诉求"
            }
            "2" ->{
                holder.tv_type.text = "建言献策"
                if(state==("1")){
                    if(entity.acceptFlag == "1"){
                        holder.tv_statu.text = "已处理|已采纳"
                    }else{
                        holder.tv_statu.text = "已处理"
                    }
                }else{
                    // For type "2", every state except "1", null included, ends as "未处理".
                    holder.tv_statu.text = "未处理"
                }

            }
        }
        holder.tv_questioncontent.text = entity.questionContent
        val imgUrl: String? = entity.imgUrl
        if (!imgUrl.isNullOrEmpty()){
            val list = ArrayList<String>()
            // The stored imgUrl is not shown directly: the nested adapter receives the value
            // returned by PhotoUtils.getPicPreviewUrl.
            list.add(PhotoUtils.getPicPreviewUrl(imgUrl))
            val adapter  =ForumDetailsImgAdapter(context,list)
            holder.imgRecyclerView.layoutManager = LinearLayoutManager(context)
            holder.imgRecyclerView.adapter = adapter
            adapter.setOnImgClickListener(object :ForumDetailsImgAdapter.OnImgClickListener{
                override fun onImgClick(img: ImageView, path: String) {
                    showExampleImg(img,path)
                }
            })
        } else {
            // Clearing the adapter keeps a recycled holder from showing the previous entry's image
            // when this entry has none.
            holder.imgRecyclerView.adapter = null
        }

    }
    /**
     * Builds a new viewer on each tap, anchored on the tapped ImageView, and
     * isDestroyOnDismiss(true) releases it when closed. The long-press callback is empty, so a
     * long press inside the viewer does nothing here.
     */
    private fun showExampleImg (img: ImageView, path: String){
        XPopup.Builder(context)
            .isDestroyOnDismiss(true)
            .asImageViewer(img, path, true, Color.parseColor("#f1f1f1"), -1,0,false, Color.BLACK,
                SmartGlideImageLoader(), object : OnImageViewerLongPressListener {
                    override fun onLongPressed(
                        popupView: BasePopupView,
                        position: Int
                    ) {
                    }
                }).show()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_party_feedback_item, parent, false)
        val holder = ItemHolder(inflate)
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val pos = holder.bindingAdapterPosition
                // Skips taps while the row has no adapter position (-1), for example during
                // removal, so mDatas is never read out of range.
                if (pos == RecyclerView.NO_POSITION) return
                val entity = mDatas[pos]
                listener?.onItemClick(pos,entity)
            }
        })
        return holder
    }

    /**
     * Looks each view up once per holder, so later binds reuse the found references.
     */
    inner class ItemHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_type: TextView = itemView.findViewById(R.id.tv_type)
        val tv_statu: TextView = itemView.findViewById(R.id.tv_statu)
        val tv_questioncontent: TextView = itemView.findViewById(R.id.tv_questioncontent)
        val tv_deal_msg: TextView = itemView.findViewById(R.id.tv_deal_msg)
        val layout_result: LinearLayout = itemView.findViewById(R.id.layout_result)
        val imgRecyclerView: RecyclerView = itemView.findViewById(R.id.imgRecyclerView)
    }

}
