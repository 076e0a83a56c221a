/*
 * Shows a ranking of Pacesetter entries, each row with a name and an amount. The first three
 * positions carry their own badge image. The badge follows list order only, not any value in the
 * entry, so the order of the list passed in decides who is shown as first, second and third.
 * onCreateViewHolder creates only NormalHolder, so the type check in onBindViewHolder passes for
 * every holder this adapter makes. setData swaps in a new list and rebinds all rows.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.logic.model.Pacesetter

class PacesetterListAdapter(val context: Context, var mDatas: ArrayList<Pacesetter>, )
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NormalHolder) {
            val pacesetter = mDatas[position]
            holder.userName.text = pacesetter.name
            holder.score.text = pacesetter.amount

            // Positions 0, 1 and 2 each get a distinct image. For example, with five entries, rows
            // 3 and 4 show no badge.
            when (position) {
                0 -> {
                    holder.img_ph.visibility = View.VISIBLE
                    holder.img_ph.setImageResource(R.mipmap.icon_ph_jp)
                }
                1 -> {
                    holder.img_ph.visibility = View.VISIBLE
                    holder.img_ph.setImageResource(R.mipmap.icon_ph_yp)
                }
                2 -> {
                    holder.img_ph.visibility = View.VISIBLE
                    holder.img_ph.setImageResource(R.mipmap.icon_ph_tp)
                }
                else -> {
                    // Needed because holders are recycled. A view that showed the badge at
                    // position 0 and is reused at position 7 would otherwise keep that badge.
                    holder.img_ph.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_rank_pacesetter_item, parent, false)
        return NormalHolder(view)
    }

    /**
     * Replaces the list reference and rebinds every row, since no finer change is reported.
     */
    fun setData(list: ArrayList<Pacesetter>) {
        this.mDatas = list
        notifyDataSetChanged()
    }

    inner class NormalHolder(view: View): RecyclerView.ViewHolder(view) {
        val img_ph: ImageView = view.findViewById(R.id.img_ph)
        val userName: TextView = view.findViewById(R.id.userName)
        val score: TextView = view.findViewById(R.id.tv_score)
    }
}
