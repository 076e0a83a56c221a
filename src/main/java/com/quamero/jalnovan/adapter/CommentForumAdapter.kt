/*
 * Lists forum replies with author, time and content, and shows a delete icon only on replies
 * written by the user in Repository.partyUser. Taps on a row and on the delete icon go to an
 * OnCommentListener. Both handlers look up the holder's current position at click time and index
 * into mDatas. This means setData must be followed by its notify call so positions and the list
 * agree.
 */
package com.quamero.jalnovan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RepliesEntity

/**
 * 论坛 comment
 */
class CommentForumAdapter(var mDatas: ArrayList<RepliesEntity>) :
    RecyclerView.Adapter<CommentForumAdapter.ItemHolder>() {

    /**
     * Null until setOnCommentListener is called, and both kinds of tap are dropped while it is
     * null.
     */
    private var listener: OnCommentListener? = null

    override fun getItemCount() = mDatas.size

    /**
     * Swaps the backing list and redraws every row. A row-removal caller must keep mDatas in step
     * with any finer notify calls.
     */
    fun setData(list: ArrayList<RepliesEntity>) {
        this.mDatas = list
        notifyDataSetChanged()
    }

    fun setOnCommentListener(listener: OnCommentListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val entity = mDatas[position]
        holder.tv_auth.text = entity.username
        holder.tv_time.text = entity.createDateTime
        holder.tv_contennt.text = entity.content

        val userId = entity.userId
        val partyEntity = Repository.partyUser
        // When no party user is set, visibility is left untouched, so the icon keeps the layout
        // default or a reused holder's last state.
        if (partyEntity != null) {
            // The stored userId is converted to Long before the comparison with the reply's
            // userId. For example, a user id of 42 shows the icon only on replies whose userId is
            // 42.
            if (partyEntity.userId.toLong() == userId) {
                holder.img_close.visibility = View.VISIBLE
            } else {
                holder.img_close.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_forum_comment_item, parent, false)
        val holder = ItemHolder(inflate)
        holder.itemView.setOnClickListener {
            // The position is read at click time, so it reflects moves made after the holder was
            // bound.
            val position = holder.bindingAdapterPosition
            // Skips taps on a holder that is being removed or waiting for layout, which avoids
            // indexing mDatas with -1.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            listener?.onItemClick(position, mDatas[position])
        }
        holder.img_close.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            // The position is passed with the entity so the receiver can remove that row and
            // notify just that index.
            listener?.onDelClick(position, mDatas[position])
        }
        return holder
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_auth = view.findViewById<TextView>(R.id.tv_auth)
        val tv_time = view.findViewById<TextView>(R.id.tv_time)
        val tv_contennt = view.findViewById<TextView>(R.id.tv_content)
        val img_close = view.findViewById<ImageView>(R.id.img_close)
    }

    /**
     * The pos values are adapter positions taken at tap time, and they index mDatas.
     */
    interface OnCommentListener {
        fun onItemClick(pos: Int, entity: RepliesEntity)
        fun onDelClick(pos: Int, entity: RepliesEntity)
    }
}
