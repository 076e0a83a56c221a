/*
 * A RecyclerView adapter that binds message entities to rows, reports row actions to an
 * OnMsgSelectListener and tracks which rows are checked in batch mode. Checked state lives in a
 * map keyed by adapter position. init and setData reset every entry to false, onBindViewHolder
 * reads an entry and writes it back when its checkbox toggles, and remove shifts entries so they
 * follow their rows. getSelectPos then turns the checked positions into a string of message ids.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.AppMsgEntity
import com.quamero.jalnovan.interface_.OnMsgSelectListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.OnSelectListener

class MsgAdapter(val context: Context, var mDatas: ArrayList<AppMsgEntity>, var msgType: Int = 0) : RecyclerView.Adapter<MsgAdapter.ItemHolder>() {


    private var listener: OnMsgSelectListener? = null
    private var isBatch: Boolean = false
    /**
     * Every bound position needs an entry here, because onBindViewHolder reads it with getValue,
     * which throws for a missing key.
     */
    private val map = HashMap<Int, Boolean>()//选择项的集合

    init {
        initCheck(false)
    }

    private fun getFontDensity(context: Context): Float {
        val displayMetrics = context.resources.displayMetrics
        return displayMetrics.scaledDensity
    }

    //初始化每项的选中状态
    private fun initCheck(select: Boolean) {
        // With an empty list the map is cleared, so no stale positions remain.
        if (mDatas.isEmpty()) {
            map.clear()
            return
        }
        for (i in 0 until mDatas.size) {
            map[i] = select
        }
    }

    //气泡弹出框
    private fun showAttachView(b: AppMsgEntity, view: View, menus: Array<String>, icons: IntArray) {
        XPopup.Builder(context)
            .hasShadowBg(false)
            .isClickThrough(true)
            .atView(view) // 依附于所点击的View
            .popupPosition(PopupPosition.Top)//手动指定弹窗的位置
            .isDestroyOnDismiss(true) // 关闭后销毁弹窗
            .asAttachList(menus, icons, object : OnSelectListener {
                override fun onSelect(position: Int, title: String?) {
                    // The choice is matched on the displayed title text, not on position, so the
                    // menus array must use exactly these strings.
                    if (title == "已读") {
                        listener?.onRead(b.id.toString())
                    } else if (title == "忽略") {
                        listener?.onIgnore(b.id.toString())
                    } else if (title == "删除") {
                        listener?.onDelect(b.id.toString())
                    }
                }

            }, 0, 0)
            .show()

    }

    private fun sp2px(context: Context?, spValue: Int): Double {
        val fontScale = context?.let { getFontDensity(it) }
        // Pixels are sp times scaled density plus 0.5. For example, 14 sp at density 2.0 gives
        // 28.5. A null context fails at the !! assertion.
        return fontScale!! * spValue + 0.5
    }

    override fun getItemCount() = mDatas.size

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_title = view.findViewById<TextView>(R.id.item_title)
        val tv_content = view.findViewById<TextView>(R.id.item_content)
        val tv_time = view.findViewById<TextView>(R.id.item_time)
        val img_more = view.findViewById<ImageView>(R.id.img_more)
        val checkBox = view.findViewById<CheckBox>(R.id.cbox)
        val v1 = view.findViewById<View>(R.id.v1)
        val tv_action = view.findViewById<View>(R.id.tv_action)
    }

    fun getSelectPos(): String {
        if (mDatas.isEmpty()) {
            return ""
        }

        val buffer = StringBuffer()
        // Ids appear in the map's iteration order, each followed by a semicolon. For example,
        // checked ids 3 and 7 give "3;7;".
        for ((key, value) in map) {
            if (value) buffer.append(mDatas[key].id.toString() + ";")
        }
        return buffer.toString()
    }

    // 删除数据
    fun remove(pos: Int) {
        mDatas.removeAt(pos)
        // Entries shift left to follow their rows. Removing position 1 of four items moves old
        // entries 2 and 3 to keys 1 and 2, and then the now out-of-range key 3 is dropped. A
        // missing next entry becomes false.
        for (i in pos until mDatas.size) map[i] = map[i + 1] ?: false
        map.remove(mDatas.size)
        notifyItemRemoved(pos)
        // The full refresh rebinds every row, so checkbox listeners pick up the shifted positions.
        notifyDataSetChanged()
    }

    fun setData(list: ArrayList<AppMsgEntity>) {
        this.mDatas = list
        initCheck(false)
        notifyDataSetChanged()
    }

    fun setIsBatch(b: Boolean) {
        isBatch = b
        notifyDataSetChanged()
    }

    fun setOnMsgSelectListener(l: OnMsgSelectListener) {
        this.listener = l
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val b = mDatas[position]

        // The agree action shows only for type 0 messages that carry a waybillOtherId.
        if (b.waybillOtherId != null && msgType == 0) {
            holder.tv_action.visibility = View.VISIBLE
        } else {
            holder.tv_action.visibility = View.GONE
        }
        holder.tv_action.setOnClickListener {
            listener?.onAgree(b.waybillOtherId)
        }

        if (isBatch) {
            holder.checkBox.visibility = View.VISIBLE
            holder.img_more.visibility = View.GONE
        } else {
            holder.checkBox.visibility = View.GONE
            holder.img_more.visibility = View.GONE
        }
        // For a msgType other than 0, 1 or 2, v1 keeps whatever visibility the recycled view
        // already had.
        if (msgType == 0) {
            holder.v1.visibility = View.VISIBLE
        } else if (msgType == 1) {
            holder.v1.visibility = View.GONE
        } else if (msgType == 2) {
            holder.v1.visibility = View.GONE
        }

        // Null fields leave the view's existing text unchanged.
        b.evetitle?.let { holder.tv_title.text = it }
        b.evecontent?.let { holder.tv_content.text = it }
        b.createtime?.let { holder.tv_time.text = it }
        // Detaching first stops a recycled holder's old listener from writing this row's checked
        // value into another position's entry.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = map.getValue(position)
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            map[position] = isChecked
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_msg_item, parent, false)
        return ItemHolder(view)
    }

}
