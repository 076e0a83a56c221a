/*
 * Lists containers with their number, sign and spec, and lets the user type a quantity that is
 * written straight into each ContainerEntity. Each bind detaches the row's old TextWatcher, fills
 * the fields and decides whether the quantity can be edited. It then attaches a new watcher tied
 * to the current entity and stores it in the holder so the next bind can remove it. taskUnit only
 * changes the quantity label, and ucreditid pre-fills the quantity when the list holds exactly one
 * entry.
 */
package com.quamero.jalnovan.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.logic.model.ContainerEntity
import com.quamero.jalnovan.utils.LogUtil
import java.math.BigDecimal

class ContainerListAdapter(
    var mDatas: ArrayList<ContainerEntity>,
    val taskUnit: String?,
    var ucreditid: Double?,
) :RecyclerView.Adapter<ContainerListAdapter.ItemHolder>(){

    inner class ItemHolder constructor(view:View): RecyclerView.ViewHolder(view) {
        val tv_container_num = view.findViewById<TextView>(R.id.tv_container_num)
        val tv_containersign_num = view.findViewById<TextView>(R.id.tv_containersign_num)
        val tv_spec = view.findViewById<TextView>(R.id.tv_spec)
        val editQuality = view.findViewById<EditText>(R.id.editQuality)
        val tv_quality = view.findViewById<TextView>(R.id.tv_quality)
        /**
         * Kept so that the next bind of this recycled row can remove the listener added by the
         * last one.
         */
        var watcher: TextWatcher? = null
    }
    override fun getItemCount(): Int {
        return mDatas.size
    }
    fun setData(list: ArrayList<ContainerEntity>) {
        this.mDatas = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val entity = mDatas[position]
        // Must run before the setText calls below, or the old watcher would write this row's text
        // into the previously bound entity.
        holder.watcher?.let { holder.editQuality.removeTextChangedListener(it) }
        holder.watcher = null
        holder.editQuality.setText(entity.quality?.toPlainString() ?: "")
        holder.tv_container_num.text=entity.containerNum
        holder.tv_containersign_num.text=entity.containerSign
        holder.tv_spec.text=entity.spec
        if (taskUnit!=null&&taskUnit.isNotEmpty()){
            holder.tv_quality.text="数量($taskUnit)："
        }
        // With a single container, ucreditid replaces both the shown text and the stored quality:
        // 5.0 shows "5.0" and stores BigDecimal 5.0.
        if (ucreditid!=null){
            var quality =ucreditid!!
            if (mDatas.size==1) {
                holder.editQuality.setText(quality.toString())
                entity.quality=quality.toBigDecimal()
            }
        }
        val entityQuality = entity.quality
        val equipmentsign = entity.seq
        if (equipmentsign!=null){
            // A seq of 1 keeps the field editable. Any other seq locks the field once a quality
            // exists and shows that quality through Float, so 12.50 appears as "12.5".
            if (equipmentsign==1){
                holder.editQuality.isEnabled= true

            }else{
                if (entityQuality!=null){
                    holder.editQuality.isEnabled= false
                    holder.editQuality.setText(entityQuality.toFloat().toString())
                }else{
                    holder.editQuality.isEnabled= true

                }
            }
        }

        var watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                LogUtil.d("afterTextChanged","text="+text)
                // Clearing the field keeps the previous quality in the entity, and text that
                // BigDecimal cannot parse, such as "1.2.3", is logged and ignored.
                when (text.isEmpty()) {
                    true -> {
                    }
                    else -> {
                        try {
                            entity.quality = text.toBigDecimal()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // The watcher is added only after all setText calls, so filling the field during bind
        // never fires it.
        holder.editQuality.addTextChangedListener(watcher)
        holder.watcher = watcher

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_container_list_item, parent, false)

        return ItemHolder(v)
    }

}
