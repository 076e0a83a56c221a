/*
 * Binds party activity entries into rows that show a title and, when the entry has a cover, a
 * nested one-item image list holding that cover. Each row's click handler is attached once, when
 * the row is created in onCreateViewHolder. The row's content is filled in onBindViewHolder every
 * time the row is reused. A tap on the row or on the cover image goes to the single listener set
 * through setOnListItemClickListener, with an index and the entity. setData swaps the backing list
 * and redraws every row.
 */
package com.quamero.jalnovan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.PartActionEntity

/**
 * 党建活动Adapter
 */
class PartyActionAdapter(
    val context: Context,
    var mDatas: ArrayList<PartActionEntity>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TAG: String? = this::class.java.simpleName

    /**
     * Stays null until setOnListItemClickListener is called, so the safe calls below drop any
     * click made before then.
     */
    private var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val entity: PartActionEntity = mDatas[position]
        // The cast holds because onCreateViewHolder returns nothing but PicItemHolder.
        val picHolder: PicItemHolder = holder as PicItemHolder
        picHolder.tv_action_title.text = entity.title
        val cover: String?= entity.cover
        if(!cover.isNullOrEmpty() ){
            val list = ArrayList<String>()
            list.add(cover)
            // A fresh adapter and layout manager are built on every bind, so the nested list never
            // shows images left from the row this holder showed before.
            val adapter  =ForumDetailsImgAdapter(context,list)
            picHolder.recyclerView.layoutManager = LinearLayoutManager(context)
            picHolder.recyclerView.adapter = adapter
            adapter.setOnImgClickListener(object :ForumDetailsImgAdapter.OnImgClickListener{
                override fun onImgClick(img: ImageView, path: String) {
                    // Reports the position captured at bind time, whereas the row click reads the
                    // position when the tap happens.
                    listener?.onItemClick(position,entity)
                }
            })
        } else {
            // Clearing the adapter stops a recycled holder from showing the previous entry's cover
            // when this entry has none.
            picHolder.recyclerView.adapter = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_party_action_pic_item, parent, false)
        val holder = PicItemHolder(inflate)
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val pos = holder.bindingAdapterPosition
                // RecyclerView reports NO_POSITION (-1) while a row is being removed or before
                // pending changes are laid out, and returning here avoids reading mDatas[-1].
                if (pos == RecyclerView.NO_POSITION) return
                val entity = mDatas[pos]
                listener?.onItemClick(pos,entity)
            }
        })
        return holder
    }

    fun setData(list: ArrayList<PartActionEntity>){
        // The caller's list is kept by reference, not copied, and notifyDataSetChanged rebinds
        // every visible row because no finer change is known.
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnListItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    inner class PicItemHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_action_title : TextView = itemView.findViewById(R.id.tv_action_title)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
    }
}
