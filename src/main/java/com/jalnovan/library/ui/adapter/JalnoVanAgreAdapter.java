/*
 * RecyclerView adapter showing signed agreements as rows of contract id and sign time. Each bound
 * row's container reports taps, with the row position and entry, to OnItemBtnClickListener. The
 * listener is checked at tap time, so it may be set after binding. setDatas replaces the list
 * reference and redraws all rows; a null list shows nothing.
 */
package com.jalnovan.library.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnovan.library.R;
import com.jalnovan.library.entity.BestSignAgreementEntity;

import java.util.List;

public class JalnoVanAgreAdapter extends RecyclerView.Adapter<JalnoVanAgreAdapter.ViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<BestSignAgreementEntity> list;

    public JalnoVanAgreAdapter(Context context, List<BestSignAgreementEntity> list) {
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDatas(List<BestSignAgreementEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides RecyclerView.ViewHolder's own itemView field; this one is the layout_item view
         * found inside the row, which need not be the row root.
         */
        public LinearLayout itemView;
        public TextView mTextBH;
        public TextView mTextTime;

        public ViewHolder(View view) {
            super(view);
            itemView = view.findViewById(R.id.layout_item);
            mTextBH = view.findViewById(R.id.tv_bh);
            mTextTime = view.findViewById(R.id.tv_sj);
        }
    }

    @Override
    public JalnoVanAgreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        // Inflated with the parent but not attached, so the item root keeps its layout params and
        // RecyclerView adds the view itself.
        View v = mInflater.inflate(R.layout.activity_arge_list_item, parent, false);
        return new JalnoVanAgreAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BestSignAgreementEntity entity = list.get(position);
        holder.mTextBH.setText(entity.getContractId());
        holder.mTextTime.setText(entity.getSignTime());

        // This is the layout_item field declared above, so only taps on that view reach the
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, entity);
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

    private OnItemBtnClickListener listener;

    public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemBtnClickListener {
        void onItemClick(int position, BestSignAgreementEntity entity);
    }

}
