/*
 * Shows a ranked list of IntegralRank entries in a RecyclerView, with each row showing a username
 * and an amount, and the first three positions marked by their own image. getItemViewType returns
 * TYPE_NORMAL for every position. So onCreateViewHolder inflates layout_rank_item_item and wraps
 * it in NormalHolder, and onBindViewHolder fills that holder. setData swaps in a new list and
 * triggers a full rebind.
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
import com.quamero.jalnovan.logic.model.IntegralRank

import java.util.ArrayList

class RankingListAdapter constructor(
    val context: Context,
    var mDatas: ArrayList<IntegralRank>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view-type codes that onCreateViewHolder compares against, so the two values
     * must stay distinct.
     */
    private var TYPE_TOP = 0
    private val TYPE_NORMAL = 1

    override fun getItemCount(): Int {
        return mDatas.size;
    }

    /**
     * The same type comes back for every position, including 0 to 2, so every row takes the
     * NormalHolder path.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_NORMAL
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check guards access to fields that only NormalHolder has; a holder of any other
        // type is left as it is.
        if (holder is NormalHolder) {
            val rank = mDatas.get(position)
            holder.userName.setText(rank.username)
            holder.score.setText(rank.amount.toString())
            // Positions 0, 1 and 2 each get a different mipmap image, and every later row hides
            // the image view.
            when(position){
                0->{
                    holder.img_ph.visibility = View.VISIBLE
                    holder.img_ph.visibility = View.VISIBLE
                    holder.img_ph.setImageResource(R.mipmap.icon_ph_jp)
                }
                1->{
                    holder.img_ph.visibility = View.VISIBLE
                    holder.img_ph.setImageResource(R.mipmap.icon_ph_yp)
                }
                2->{
                    holder.img_ph.visibility = View.VISIBLE
                    holder.img_ph.setImageResource(R.mipmap.icon_ph_tp)
                }
                else->{
                    // Holders are recycled, so this reset stops a view that showed row 0's image
                    // from keeping it when it is rebound at, say, position 5.
                    holder.img_ph.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_TOP) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_rank_top_item, parent, false)
            return TopHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_rank_item_item, parent, false)
            return NormalHolder(view)
        }
    }

    /**
     * The list reference is replaced rather than copied. notifyDataSetChanged then rebinds all
     * visible rows, because no finer change range is given.
     */
    fun setData(list: ArrayList<IntegralRank>) {
        this.mDatas = list;
        notifyDataSetChanged()
    }

    /**
     * Caches three name/score TextView pairs from layout_rank_top_item when the holder is created.
     */
    inner class TopHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userName1 = view.findViewById<TextView>(R.id.tv_name1)
        val score1 = view.findViewById<TextView>(R.id.tv_scroe1)
        val userName2 = view.findViewById<TextView>(R.id.tv_name2)
        val score2 = view.findViewById<TextView>(R.id.tv_scroe2)
        val userName3 = view.findViewById<TextView>(R.id.tv_name3)
        val score3 = view.findViewById<TextView>(R.id.tv_scroe3)
    }

    /**
     * Looks up the row's views once, when the holder is created, so repeated binds don't call
     * findViewById again.
     */
    inner class NormalHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userName = view.findViewById<TextView>(R.id.tv_name)
        val score = view.findViewById<TextView>(R.id.tv_score)
        val img_ph = view.findViewById<ImageView>(R.id.img_ph)
    }

}
