/*
 * Renders forum posts as RecyclerView rows and relays row, image and like taps to one registered
 * OnPartyForumListener. onCreateViewHolder inflates each row and attaches its click handlers,
 * which find the current item through bindingAdapterPosition at tap time. onBindViewHolder fills
 * the text, the like state and a nested image RecyclerView from mDatas. Tapping the like area
 * flips ilike and likes on the PartyForumEntity held in mDatas and redraws that row's like widgets
 * in place, so later binds read the toggled state. setData swaps in a new list and redraws every
 * row.
 */
package com.quamero.jalnovan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.quamero.jalnovan.utils.PhotoUtils

class PartyForumListAdapter(val context: Context, var mDatas: ArrayList<PartyForumEntity>) :
    RecyclerView.Adapter<PartyForumListAdapter.ItemHolder>() {

    /**
     * Only one listener is held, and a later setOnPartyForumListener call replaces it; while it is
     * null, row taps do nothing but the like toggle still updates the row.
     */
    private var listener: OnPartyForumListener? = null

    override fun getItemCount() = mDatas.size

    /**
     * The list reference is taken as given rather than copied, so like toggles change the caller's
     * entities too; notifyDataSetChanged then rebinds every visible row.
     */
    fun setData(list: ArrayList<PartyForumEntity>) {
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnPartyForumListener(listener: OnPartyForumListener) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ItemHolder, @SuppressLint("RecyclerView") position: Int) {
        val c = mDatas[position]
        val imageList = c.imageList;
        holder.tv_auth.text = c.username
        holder.tv_time.text = "发布于 ${c.createDateTime}"
        holder.tv_title.text = c.title
        holder.tv_contennt.text = c.content
        holder.tv_likes.text = c.likes.toString()
        holder.tv_replies.text = c.replies.toString()
        holder.tv_views.text = c.views.toString()
        // Both branches set the count colour and the icon, so a recycled row never keeps the
        // previous post's like look.
        if (c.ilike) {
            holder.tv_likes.setTextColor(context.resources.getColor(R.color.red_color))
            holder.img_dz.setImageResource(R.drawable.icon_red_dianzan)
        } else {
            holder.tv_likes.setTextColor(context.resources.getColor(R.color.login_bottom_text_clolor))
            holder.img_dz.setImageResource(R.drawable.icon_gray_forum_dz)
        }
        // Each image path becomes a preview URL first; with 3 images the nested list is a 3-column
        // grid, while with 1 image it is a single-column list whose image tap opens the post the
        // same way a row tap does.
        if (imageList != null && imageList.isNotEmpty()) {
            val list = arrayListOf<String>()
            for (s in imageList) {
                list.add(PhotoUtils.getPicPreviewUrl(s))
            }
            if (list.size > 1) {
                val adapter = PartyForumItemImgAdapter(context, list)
                holder.recyclerView.run {
                    layoutManager = GridLayoutManager(context, 3)
                    this.adapter = adapter
                }
            } else {
                val adapter = ForumDetailsImgAdapter(context, list)
                holder.recyclerView.run {
                    layoutManager = LinearLayoutManager(context)
                    this.adapter = adapter
                }
                adapter.setOnImgClickListener(object : ForumDetailsImgAdapter.OnImgClickListener {
                    override fun onImgClick(img: ImageView, path: String) {
                        listener?.onItemClick(position, c)
                    }
                })
            }
        } else {
            // Even with no images, an empty adapter replaces the old one, so a recycled row drops
            // the images of the post it showed before.
            val adapter = ForumDetailsImgAdapter(context, arrayListOf<String>())
            holder.recyclerView.run {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            }
            adapter.setOnImgClickListener(object : ForumDetailsImgAdapter.OnImgClickListener {
                override fun onImgClick(img: ImageView, path: String) {
                    listener?.onItemClick(position, c)
                }
            })
        }
        // position and c are fixed at this bind; every ACTION_UP on the image area, including one
        // that ends a scroll, is reported as a row click.
        holder.recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                //这里不能消费掉，否者recyclerView无法滑动了
                when (event!!.action) {
                    MotionEvent.ACTION_UP -> {
                        listener?.onItemClick(position, c)
                    }
                }
                return false
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val rootView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_party_forum_item, parent, false)
        val holder = ItemHolder(rootView)
        // These handlers are set once per inflated view and read bindingAdapterPosition when
        // tapped, so a recycled holder reports the item it currently shows; NO_POSITION taps are
        // dropped.
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val c = mDatas[position]
            listener?.onItemClick(position, c)
        }
        holder.layout_dz.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val c = mDatas[position]
            // The listener is called before the toggle, so at that moment it sees ilike and likes
            // as they were.
            listener?.onTopiccLikes(position, c)
            val ilike = c.ilike
            val likes = c.likes
            // Example: ilike true with likes 3 gives 2, shown in gray; with likes 0 the result is
            // -1, which is stored while the shown text stays unchanged.
            if (ilike) {
                val newLikes = likes.minus(1)
                if (newLikes >= 0) {
                    holder.tv_likes.text = newLikes.toString()
                }
                mDatas[position].ilike = false
                mDatas[position].likes = newLikes
                holder.tv_likes.setTextColor(context.resources.getColor(R.color.login_bottom_text_clolor))
                holder.img_dz.setImageResource(R.drawable.icon_gray_forum_dz)
            } else {
                val newLikes = likes.plus(1)
                mDatas[position].ilike = true
                mDatas[position].likes = newLikes
                holder.tv_likes.text = newLikes.toString()
                holder.tv_likes.setTextColor(context.resources.getColor(R.color.red_color))
                holder.img_dz.setImageResource(R.drawable.icon_red_dianzan)
            }
        }
        return holder
    }

    /**
     * Each child view is looked up once when the row is inflated; an id missing from
     * layout_party_forum_item makes creation throw, because the fields are non-null.
     */
    inner class ItemHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        val tv_auth: TextView = view.findViewById(R.id.tv_auth)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val tv_contennt: TextView = view.findViewById(R.id.tv_contennt)
        val layout_dz: RelativeLayout = view.findViewById(R.id.layout_dz)
        val img_dz: ImageView = view.findViewById(R.id.img_dz)
        val tv_likes: TextView = view.findViewById(R.id.tv_likes)
        val tv_replies: TextView = view.findViewById(R.id.tv_replies)
        val tv_views: TextView = view.findViewById(R.id.tv_views)
    }

    /**
     * onItemClick comes from row taps, single-image taps and touch-ups on the image area, and
     * onTopiccLikes only from the like area.
     */
    interface OnPartyForumListener {
        fun onItemClick(pos: Int, entity: PartyForumEntity)
        fun onTopiccLikes(pos: Int, entity: PartyForumEntity)
    }
}
