/*
 * Shows company introduction entries, each row with a title and a nested vertical list built from
 * the entry's single cover string. onCreateViewHolder inflates a row and wires the whole-row
 * click. onBindViewHolder sets the title and rebuilds the nested image list on every bind. Both
 * the row and its image report to the same listener with the position and entity. setData swaps
 * the backing list and redraws every row.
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
import com.quamero.jalnovan.logic.model.CompanyIntroduceEntity

class CompanyIntroduceAdapter(
    val context: Context,
    var mDatas: ArrayList<CompanyIntroduceEntity>,
) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Remains null until setOnListItemClickListener is called, and until then every tap is
     * dropped.
     */
    private var listener: OnItemClickListener? = null
    inner class ImgItemHolder constructor(view:View): RecyclerView.ViewHolder(view) {
         val tv_action_title = view.findViewById<TextView>(R.id.tv_action_title)
         val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
    }
    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val entity = mDatas[position]
        val imgItemHolder = holder as ImgItemHolder
        imgItemHolder.tv_action_title.text=entity.title
        val covers = entity.cover

        // Holds at most one path because cover is a single string, so a cover of "a.jpg" gives a
        // nested list with one image.
        val images = ArrayList<String>()
        when {
            // A null or empty cover adds no image and clears the nested adapter.
            covers.isNullOrEmpty() -> {
                imgItemHolder.recyclerView.adapter = null
            }

            else -> {
                covers.apply {
                    images.add(covers!!)
                }

                // A fresh nested adapter and layout manager are made on each bind, so a recycled
                // row never keeps the previous entry's image.
                val adapter = ForumDetailsImgAdapter(context, images)
                imgItemHolder.recyclerView.layoutManager = LinearLayoutManager(context)
                imgItemHolder.recyclerView.adapter=adapter
                adapter.setOnImgClickListener(object :ForumDetailsImgAdapter.OnImgClickListener{
                    override fun onImgClick(img: ImageView, path: String) {
                       // Reports the position captured at bind time, while the row click reads
                       // bindingAdapterPosition at the moment of the tap.
                       listener?.onItemClick(position,entity)
                    }

                })
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_party_action_pic_item, parent, false)
        var b = ImgItemHolder(view = v)
        b.itemView.setOnClickListener {
            val position = b.bindingAdapterPosition
            // Skips taps on a row that is being removed or not yet laid out, where mDatas would
            // otherwise be indexed with -1.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val entity = mDatas[position]
            listener?.onItemClick(position,entity)
        }
        return  b
    }
    fun setData(list: ArrayList<CompanyIntroduceEntity>) {
        this.mDatas = list
        notifyDataSetChanged()
    }

    fun setOnListItemClickListener(listener: OnItemClickListener) {
        this.listener=listener
    }
    val TAG = CompanyIntroduceAdapter::class.java.simpleName
}
