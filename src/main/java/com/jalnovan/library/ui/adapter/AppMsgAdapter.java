/*
 * RecyclerView adapter listing message events with title, content, creation time and a read-status
 * label. onCreateViewHolder inflates the item layout and caches its views in ViewHolder.
 * onBindViewHolder fills them and attaches click handlers for the whole item and for its menu
 * icon, which pass the position and entry to OnItemBtnClickListener. setDatas swaps the list and
 * refreshes all rows.
 */
package com.jalnovan.library.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnovan.library.R;
import com.jalnovan.library.entity.AppMsgEveEntity;

import java.util.List;

public class AppMsgAdapter extends RecyclerView.Adapter<AppMsgAdapter.ViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<AppMsgEveEntity> list;

    public AppMsgAdapter(Context context, List<AppMsgEveEntity> list) {
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the given list itself; with null, getItemCount returns 0 and nothing is shown.
     */
    public void setDatas(List<AppMsgEveEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cardView;
        public TextView mTextTitle;
        public ImageView mImgMenu;
        public TextView mTextContent;
        public TextView mTextStatus;
        public TextView mTextTime;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.layout_item);
            mImgMenu = itemView.findViewById(R.id.img_menu);
            mTextTitle = itemView.findViewById(R.id.tv_title);
            mTextContent = itemView.findViewById(R.id.tv_content);
            mTextStatus = itemView.findViewById(R.id.tv_status);
            mTextTime = itemView.findViewById(R.id.tv_time);
        }
    }

    @Override
    public AppMsgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        // Inflated against the parent but not attached, so the item root keeps its layout params
        // and RecyclerView adds the view itself.
        View v = mInflater.inflate(R.layout.layout_app_msg_item, parent, false);
        return new AppMsgAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AppMsgEveEntity entity = list.get(position);
        holder.mTextTitle.setText(entity.getEveTitle());
        holder.mTextContent.setText(entity.getEveContent());
        holder.mTextTime.setText(entity.getCreateTime());

        // Status 1 shows 已读, 0 shows 未读 and 2 shows 忽略, each with its own color; any other value
        // leaves the text and color from the row this holder showed before.
        int status = entity.getReadStatus();
        if (status == 1) {
            holder.mTextStatus.setText("已读");
            holder.mTextStatus.setTextColor(mContext.getResources().getColor(R.color.actionbar_color));
        } else if (status == 0) {
            holder.mTextStatus.setText("未读");
            holder.mTextStatus.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        } else if (status == 2) {
            holder.mTextStatus.setText("忽略");
            holder.mTextStatus.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));
        }

        // Handlers are recreated on each bind so they carry this row's position and entity.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, entity);
                }
            }
        });

        holder.mImgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClick(position, entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    /**
     * Checked when a tap happens, so it can be set after binding; while null, taps do nothing.
     */
    private OnItemBtnClickListener listener;

    public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemBtnClickListener {
        void onItemClick(int position, AppMsgEveEntity entity);
        
        void onMenuClick(int position, AppMsgEveEntity entity);
    }

}
