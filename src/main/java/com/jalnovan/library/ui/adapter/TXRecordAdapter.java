/*
 * Binds YTXEntity records to rows built from layout_tx_history_item. Each row shows a status
 * label, the bank name, a masked card number, the apply date, and the amount with a yuan suffix.
 * setDatas replaces the list and redraws all rows, and a null list counts as empty. Rows carry no
 * click handling.
 */
package com.jalnovan.library.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnovan.library.R;
import com.jalnovan.library.entity.YTXEntity;

import java.util.List;

public class TXRecordAdapter extends RecyclerView.Adapter<TXRecordAdapter.ViewHolder> {
    private Context mContext;
    private List<YTXEntity> mList;
    private LayoutInflater mInflater;

    public TXRecordAdapter(Context mContext, List<YTXEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
    }

    //替换数据后刷新，调用onBindViewHolder方法为ViewHolder填充数据
    public void setDatas(List<YTXEntity> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextStatus;
        public TextView mTextName;
        public TextView mTextAccount;
        public TextView mTextFree;
        public TextView mTextTime;

        public ViewHolder(View view) {
            super(view);

            mTextStatus = view.findViewById(R.id.tv_status);
            mTextName = view.findViewById(R.id.tv_bank_name);
            mTextAccount = view.findViewById(R.id.tv_bank_account);
            mTextFree = view.findViewById(R.id.tv_free);
            mTextTime = view.findViewById(R.id.tv_time);
        }
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.layout_tx_history_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        YTXEntity entity = mList.get(i);

        // Status is compared as a string. "1", "2" and "3" each map to a fixed label, and any
        // other value, including null, clears the text so a recycled row shows nothing stale.
        String status = entity.getStatus();
        if ("1".equals(status)) {
            viewHolder.mTextStatus.setText("待审核");
        } else if ("2".equals(status)) {
            viewHolder.mTextStatus.setText("待支付");
        } else if ("3".equals(status)) {
            viewHolder.mTextStatus.setText("提现完成");
        } else {
            viewHolder.mTextStatus.setText("");
        }

        viewHolder.mTextName.setText(entity.getBankName());

        String cardNo = entity.getCardNo();
        // Only numbers longer than eight characters are masked, which keeps the first four and
        // last four characters from overlapping; empty, null or shorter numbers show an empty
        // field.
        if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 8) {
            // For example, 6222020012345678 becomes 6222 **** **** 5678; the middle is always two
            // four-star groups, whatever the real length.
            String maskedCardNo = cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4, cardNo.length());

            viewHolder.mTextAccount.setText(maskedCardNo);
        } else {
            viewHolder.mTextAccount.setText("");
        }

        viewHolder.mTextTime.setText(entity.getApplyDate());
        // The amount is appended directly, so a value of 100 reads "100 元".
        viewHolder.mTextFree.setText(entity.getMoney() + " 元");
    }

    @Override
    public int getItemCount() {
        // Null-safe, so setDatas(null) empties the list rather than failing when counting.
        return mList == null ? 0 : mList.size();
    }
}
