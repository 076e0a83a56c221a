/*
 * Binds a list of WTXEntity records to RecyclerView rows built from layout_wtx_item. Each row
 * shows the customer name, the origin as city-area, the accept date, and the amount followed by a
 * yuan suffix. setDatas swaps in a new list and redraws every row. A listener set through
 * setOnSelectListener is told which row was tapped. A null list is allowed and makes the adapter
 * report no rows.
 */
package com.jalnovan.library.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnovan.library.R;
import com.jalnovan.library.entity.WTXEntity;

import java.util.List;

public class TXMoneyAdapter extends RecyclerView.Adapter<TXMoneyAdapter.ViewHolder> {

    private Context mContext;
    private List<WTXEntity> mList;
    private LayoutInflater mInflater;

    /**
     * Package-visible and may stay null; taps are ignored until setOnSelectListener is called.
     */
    OnSelectListener selectListener;

    public TXMoneyAdapter(Context mContext, List<WTXEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
    }

    //替换数据后刷新，调用onBindViewHolder方法为ViewHolder填充数据
    public void setDatas(List<WTXEntity> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public TextView mTextType;
        public TextView mTextType_Value;
        public TextView mTextTime;
        public TextView mTextFromLocation;
        public TextView mTextToLocation;
        public TextView mTextGoodsName;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            mTextType = view.findViewById(R.id.tv_type);
            mTextType_Value = view.findViewById(R.id.tv_zc);
            mTextTime = view.findViewById(R.id.tv_time);
            mTextFromLocation = view.findViewById(R.id.tv_start);
            mTextToLocation = view.findViewById(R.id.tv_end);
            mTextGoodsName = view.findViewById(R.id.tv_hwmc);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.layout_wtx_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Declared final so the click listener below can capture this bind's entity.
        final WTXEntity entity = mList.get(i);

        viewHolder.mTextGoodsName.setText(entity.getCustomerName());
        // Joined without null checks: city A and area B give "A-B", and a missing part shows as
        // the text null through Java string concatenation.
        viewHolder.mTextFromLocation.setText(entity.getFromCity() + "-" + entity.getFromArea());


        // Cleared on every bind so a recycled view never keeps type text from an earlier row.
        viewHolder.mTextType.setText("");

        viewHolder.mTextTime.setText(entity.getAcceptDate());
        viewHolder.mTextType_Value.setText(entity.getMoney() + " 元");

        // A fresh listener is attached on each bind, replacing the one left by the view's previous
        // item; it reports the position and entity captured at this bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null)
                    selectListener.onSelect(i, entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null-safe, so setDatas(null) shows an empty list instead of failing when counting.
        return mList == null ? 0 : mList.size();
    }

    public interface OnSelectListener {
        void onSelect(int position, WTXEntity item);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }
}
