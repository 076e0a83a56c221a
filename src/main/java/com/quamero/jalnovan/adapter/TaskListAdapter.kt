/*
 * Binds UTaskPlan transport tasks into rows from item_search_task, showing company, contract
 * number, sender and receiver addresses and contacts, goods, remaining quantity, task type and
 * total and remaining counts. setData swaps the list and redraws every row. Taps reach the shared
 * listener in two ways. The action label calls onItemClick with the position captured at bind time
 * and is set again on each bind. The whole row calls onDetialsClick; that handler is set once per
 * holder in onCreateViewHolder and looks up the position when the tap happens.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.UTaskPlan
import com.quamero.jalnovan.interface_.OnItemClickListener

class TaskListAdapter(
    val context: Context,
    var mDatas: ArrayList<UTaskPlan>
) : RecyclerView.Adapter<TaskListAdapter.ItemHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, so taps before then are dropped.
     */
    private var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Stores the caller's list reference, so the row click handler below indexes this new list
     * from then on.
     */
    fun setData(list: ArrayList<UTaskPlan>) {
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        val utasks = mDatas[position]
        holder.mTextCompanyName.text = utasks.companyname // 1、公司简称
        holder.mTextContractNum.text = utasks.contractnum // 1、合同编号
        // Province, city, area and detailed location are joined with hyphens; any null part would
        // be rendered as the text "null" by the string template.
        holder.mTextStartAddr.text = "${utasks.fromprovince}-${utasks.fromcity}-${utasks.fromarea}-${utasks.fromlocation}" // 2、发货地点
        holder.mFhrName.text = utasks.shippername    // 2、发货人名称
        holder.mFhrPhone.text = utasks.shipperphone // 2、发货人电话
        holder.mTextEndAddr.text = "${utasks.toprovince}-${utasks.tocity}-${utasks.toarea}-${utasks.tolocation}" // 3、收货地点
        holder.mShrName.text = utasks.consigneename //3、收货人名称
        holder.mShrPhone.text = utasks.consigneephone //3、收货人电话
        holder.mTextHwmc.text = utasks.goodsname // 4、货物名称
        // The price field never reads the record; it always shows this fixed masked text.
        holder.mTextPrice.text = "**** 元" // 综合运费
        val createtime = utasks.createtime
        // Remaining quantity is followed by its unit, so tasksurplusnum 12 and taskunit "t"
        // display as "12 t".
        holder.mTextZL.text = "${utasks.tasksurplusnum} ${utasks.taskunit}"

        // The creation time is shown exactly as stored, with no formatting.
        holder.mTextTime.text = createtime
        // Only business types 1, 5 and 9 set a label; any other value clears the text.
        when(utasks.businesstype){
            1 ->{  //干线
                holder.mTextTaskType.text = "干线运输"
            }
            5 -> { // 货运在线
                holder.mTextTaskType.text = "货运在线"
            }
            9 -> { // 多式运输
                holder.mTextTaskType.text = "多式"
            }
            else -> {
                holder.mTextTaskType.text = ""
            }
        }
        // String templates turn the numeric counts into text, because text must be set to a
        // CharSequence.
        holder.mTextTotal.text = "${utasks.tasknum}"
        holder.mTextResidue.text = "${utasks.tasksurplusnum}"

        // This listener is replaced on every bind, so it always reports the item bound most
        // recently to this holder.
        holder.mTextAction.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onItemClick(position, utasks)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_task, parent, false)
        val holder = ItemHolder(view)
        // Registered once per holder rather than per bind, so the position has to be resolved when
        // the tap happens instead of being captured.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val position = holder.bindingAdapterPosition
                // the holder may no longer be bound while the data is changing
                if (position == RecyclerView.NO_POSITION) return
                // mDatas is read at tap time, so after setData the index refers to the current
                // list.
                val item = mDatas[position]
                listener?.onDetialsClick(position, item)
            }
        })
        return holder
    }

    /**
     * Looks up every field view once per holder; binding only assigns text to these cached views.
     */
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        val mTextCompanyName: TextView = itemView.findViewById(R.id.tv_company_name)
        val mTextContractNum: TextView = itemView.findViewById(R.id.contractnum) //合同编号

        val mTextStartAddr: TextView = itemView.findViewById(R.id.tv_start_addr)
        val mFhrName: TextView = itemView.findViewById(R.id.tv_fhrname)
        val mFhrPhone: TextView = itemView.findViewById(R.id.tv_fhr_phone)

        val mTextEndAddr: TextView = itemView.findViewById(R.id.tv_end_addr)
        val mShrName: TextView = itemView.findViewById(R.id.tv_shrname)
        val mShrPhone: TextView = itemView.findViewById(R.id.tv_shr_phone)

        val mTextHwmc: TextView = itemView.findViewById(R.id.tv_hwmc)

        val mTextPrice: TextView = itemView.findViewById(R.id.tv_ydzj)
        val mTextZL: TextView = itemView.findViewById(R.id.tv_zl)

        val mTextTaskType: TextView = itemView.findViewById(R.id.tv_task_type) //任务来源

        val mTextTotal: TextView = itemView.findViewById(R.id.tv_total)
        val mTextResidue: TextView = itemView.findViewById(R.id.tv_residue)


        val mTextTime: TextView = itemView.findViewById(R.id.tv_creatTime)
        val mTextAction: TextView = itemView.findViewById(R.id.tv_action)
    }
}
