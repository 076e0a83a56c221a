/*
 * Binds PartyForumEntity forum topics into RecyclerView rows. Each row shows the author, time,
 * title, content, the like, reply and view counts, the like state and a nested list of image
 * previews. The row, its like area and its close icon get their click handlers once, in
 * onCreateViewHolder, and each handler forwards to OnPartyForumListener. The nested image list and
 * its touch handler forward taps as item clicks. setData swaps the whole list and rebinds every
 * row. Without a listener, all clicks are ignored.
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

//我的论坛话题
class MyPartyForumListAdapter (val context: Context, var mDatas: ArrayList<PartyForumEntity>) :
    RecyclerView.Adapter<MyPartyForumListAdapter.ItemHolder>() {

    /**
     * Nullable, and every call goes through ?., so clicks made before setOnPartyForumListener is
     * called are dropped.
     */
    private var listener: OnPartyForumListener? = null
    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Keeps the caller's list by reference, then rebinds every visible row.
     */
    fun setData(list: ArrayList<PartyForumEntity>) {
        this.mDatas = list
        notifyDataSetChanged()
    }

    fun setOnPartyForumListener(listener: OnPartyForumListener) {
        this.listener = listener
    }

    /**
     * The nested listeners created here capture position and entity as they were at bind time. The
     * handlers from onCreateViewHolder instead read bindingAdapterPosition when the click happens.
     */
    override fun onBindViewHolder(holder: ItemHolder, @SuppressLint("RecyclerView") position: Int) {
        val entity = mDatas[position]
        val imgList: List<String>? = entity.imageList
        holder.tv_auth.setText(entity.username)
        holder.tv_time.setText("发布于 " + entity.createDateTime)
        holder.tv_title.setText(entity.title)
        holder.tv_contennt.setText(entity.content)
        holder.tv_likes.setText(entity.likes.toString())
        holder.tv_replies.setText(entity.replies.toString())
        holder.tv_views.setText(entity.views.toString())
        //初始点赞状态
        if (entity.ilike) {
            holder.tv_likes.setTextColor(context.resources.getColor(R.color.red_color))
            holder.img_dz.setImageResource(R.drawable.icon_red_dianzan)
        } else {
            holder.tv_likes.setTextColor(context.resources.getColor(R.color.login_bottom_text_clolor))
            holder.img_dz.setImageResource(R.drawable.icon_gray_forum_dz)
        }
        //设置图片
        if (imgList != null && imgList.isNotEmpty()) {
            // Each image path is passed through PhotoUtils.getPicPreviewUrl, so the nested
            // adapters get preview URLs, not the stored paths.
            var imgPreviewList: ArrayList<String> = ArrayList()
            for (img in imgList) {
                var preview = PhotoUtils.getPicPreviewUrl(img)
                imgPreviewList.add(preview)
            }
            // Two or more images use a 3-column grid, so 4 images lay out as a row of 3 and a row
            // of 1. Exactly one image uses ForumDetailsImgAdapter in a single column, and tapping
            // that image opens the topic through onItemClick.
            if (imgPreviewList.size > 1) {
                val adapter = PartyForumItemImgAdapter(context, imgPreviewList)
                val layoutManager = GridLayoutManager(context, 3) // 每行显示 3 个项目
                holder.recyclerView.layoutManager = layoutManager
                holder.recyclerView.adapter = adapter
            } else {
                val adapter = ForumDetailsImgAdapter(context, imgPreviewList)
                val layoutManager = LinearLayoutManager(context)
                holder.recyclerView.layoutManager = layoutManager
                holder.recyclerView.adapter = adapter
                adapter.setOnImgClickListener(object : ForumDetailsImgAdapter.OnImgClickListener {
                    override fun onImgClick(img: ImageView, path: String) {
                        listener?.onItemClick(position, entity)
                    }
                })

            }

        } else {
            // With no images, an empty adapter is still set. Otherwise a recycled holder would
            // keep the previous row's images.
            val adapter = ForumDetailsImgAdapter(context, ArrayList())
            val layoutManager = LinearLayoutManager(context)
            holder.recyclerView.layoutManager = layoutManager
            holder.recyclerView.adapter = adapter
            adapter.setOnImgClickListener(object : ForumDetailsImgAdapter.OnImgClickListener {
                override fun onImgClick(img: ImageView, path: String) {
                    listener?.onItemClick(position, entity)
                }
            })

        }
        // Returning false leaves the event to the nested list, so it still scrolls and its
        // adapters still get their clicks. Every ACTION_UP inside the list is also reported as a
        // tap on the topic.
        holder.recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                //手指抬起时视为点击该条话题
                if (event!!.action == MotionEvent.ACTION_UP) {
                    listener?.onItemClick(position, entity)
                }
                return false
            }
        })

    }


    /**
     * Handlers are attached once per inflated holder, not on every bind. They look up the entity
     * at click time. NO_POSITION means the holder has no current adapter position, and the click
     * is then ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_my_party_forum_item, parent, false)
        val holder = ItemHolder(view)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val entity: PartyForumEntity = mDatas[position]
                listener?.onItemClick(position, entity)
            }
        })
        // The listener is called first. Then the icon and colour are flipped from entity.ilike as
        // it stands. The adapter never changes ilike or likes itself, so a later rebind shows
        // whatever the entity holds then. Example: if ilike is true, the row turns gray here, but
        // it turns red again on rebind unless ilike was changed elsewhere.
        holder.layout_dz.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val entity: PartyForumEntity = mDatas[position]
                //点赞或取消点赞
                listener?.onTopiccLikes(position, entity)
                if (entity.ilike) {
                    holder.tv_likes.setTextColor(context.resources.getColor(R.color.login_bottom_text_clolor))
                    holder.img_dz.setImageResource(R.drawable.icon_gray_forum_dz)
                } else {
                    holder.tv_likes.setTextColor(context.resources.getColor(R.color.red_color))
                    holder.img_dz.setImageResource(R.drawable.icon_red_dianzan)
                }

            }
        })
        // Only reports the delete. The adapter removes nothing from mDatas itself.
        holder.img_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val entity: PartyForumEntity = mDatas[position]
                //删除
                listener?.onTopicDelete(position, entity)
            }
        })


        return holder
    }


    /**
     * Looks up the views of layout_my_party_forum_item once per inflated row, so binding does not
     * repeat findViewById.
     */
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById(R.id.rv_party_forum_item_img)
        val tv_auth: TextView = view.findViewById(R.id.tv_auth)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val tv_contennt: TextView = view.findViewById(R.id.tv_contennt)
        val layout_dz: RelativeLayout = view.findViewById(R.id.layout_dz)
        val img_dz: ImageView = view.findViewById(R.id.img_dz)
        val tv_likes: TextView = view.findViewById(R.id.tv_likes)
        val tv_replies: TextView = view.findViewById(R.id.tv_replies)
        val img_close: ImageView = view.findViewById(R.id.img_close)
        val tv_views: TextView = view.findViewById(R.id.tv_views)
    }

    /**
     * Each callback gets the adapter position and the entity at that position.
     */
    interface OnPartyForumListener {
        fun onItemClick(pos: Int, entity: PartyForumEntity)
        fun onTopiccLikes(pos: Int, entity: PartyForumEntity)
        fun onTopicDelete(pos: Int, entity: PartyForumEntity)
    }
}
