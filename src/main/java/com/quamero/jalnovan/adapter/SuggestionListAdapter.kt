/*
 * Binds a list of SuggEntity records into RecyclerView rows inflated from layout_sugg_list_item,
 * showing type, question text, reply text and a coloured status label. setData replaces the whole
 * backing list and forces every visible row to rebind. onBindViewHolder sets which reply and
 * follow-up sections are visible for each row and wires its click handlers. The listener from
 * setOnItemClickListener is read only when a tap happens, so it may be set before or after rows
 * are bound; until then, taps are ignored.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.SuggEntity
import com.quamero.jalnovan.interface_.OnItemClickListener

class SuggestionListAdapter(
    val context: Context,
    var mDatas: ArrayList<SuggEntity>
) : RecyclerView.Adapter<SuggestionListAdapter.ItemHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, so the safe calls below do nothing before
     * then.
     */
    private var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Keeps the caller's list object itself, not a copy, then redraws all rows because no finer
     * change information is available.
     */
    fun setData(list: ArrayList<SuggEntity>) {
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = mDatas[position]
        // Status 1 shows the reply section, status 2 hides it, and any other value hides both
        // sections and clears the status label.
        when(item.statu) {
            1 ->  {
                holder.tv_statu.text = "已处理"
                holder.tv_statu.setTextColor(context.resources.getColor(R.color.login_account_text_clolor))
                holder.layout_result.visibility = View.VISIBLE

                // The follow-up section appears only for handled items whose followUp is 0; for
                // example, statu 1 with followUp 0 shows both sections, and statu 1 with followUp
                // 1 shows the result only.
                if (item.followUp == 0)
                    holder.layout_follow_up.visibility = View.VISIBLE
                else
                    holder.layout_follow_up.visibility = View.GONE
            }

            2 -> {
                holder.tv_statu.text = "未处理"
                holder.tv_statu.setTextColor(context.resources.getColor(R.color.red_color))
                holder.layout_result.visibility = View.GONE
                holder.layout_follow_up.visibility = View.GONE
            }

            else -> {
                holder.tv_statu.text = ""
                holder.layout_result.visibility = View.GONE
                holder.layout_follow_up.visibility = View.GONE
            }

        }

        // Null or empty fields leave the view blank.
        if (!item.questioncontent.isNullOrEmpty())
            holder.tv_question_content.text = item.questioncontent
        else
            holder.tv_question_content.text = ""

        if (!item.dealmsg.isNullOrEmpty())
            holder.tv_deal_msg.text = item.dealmsg
        else
            holder.tv_deal_msg.text = ""


        if (!item.questiontype.isNullOrEmpty())
            holder.tv_title.text = item.questiontype
        else
            holder.tv_title.text = ""

        // A new listener replaces the old one on each bind, and it hands back the position and
        // item captured when this row was bound.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                listener?.onItemClick(position, item)
            }
        })

        // The codes 1 and 2 tell onDetialsClick which button was tapped, satisfied or not
        // satisfied, together with the row's item.
        holder.tv_satisfied.setOnClickListener { listener?.onDetialsClick(1, item) }
        holder.tv_not_satisfied.setOnClickListener { listener?.onDetialsClick(2, item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // Passing false for attachToRoot lets the RecyclerView add the row itself while the
        // parent's layout params still apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_sugg_list_item, parent, false)
        return ItemHolder(view)
    }

    /**
     * Finds each child view once when the holder is created, so every later bind reuses these
     * references instead of searching the row again.
     */
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_statu = view.findViewById<TextView>(R.id.tv_statu)
        val tv_question_content = view.findViewById<TextView>(R.id.tv_question_content)
        val tv_deal_msg = view.findViewById<TextView>(R.id.tv_deal_msg)
        val layout_result = view.findViewById<LinearLayout>(R.id.layout_result)
        val layout_follow_up = view.findViewById<LinearLayout>(R.id.layout_follow_up)
        val tv_satisfied = view.findViewById<TextView>(R.id.tv_satisfied)
        val tv_not_satisfied = view.findViewById<TextView>(R.id.tv_not_satisfied)
    }
}
