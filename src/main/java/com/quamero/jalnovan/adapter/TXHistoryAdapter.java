/*
 * Binds a list of CashWithdrawal records to RecyclerView rows inflated from
 * layout_tx_history_item, filling in status, bank name, masked account, time and fee for each row.
 * The list given to the constructor or to setDatas is held by reference and read on every bind. A
 * click listener can be stored through the setter.
 */
package com.quamero.jalnovan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamero.jalnovan.R;
import com.quamero.jalnovan.entity.CashWithdrawal;
import com.quamero.jalnovan.entity.ZDriver;

import java.util.List;

public class TXHistoryAdapter extends RecyclerView.Adapter<TXHistoryAdapter.ViewHolder> {
    private Context mContext;
    private List<CashWithdrawal> list;
    private LayoutInflater mInflater;
    //声明一个接口，里面有一个方法
    public interface OnItemBtnClickListener {
        void onItemClick(int position, ZDriver entity);
    }

    //findViewById  优化的一个过程
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextStatus;
        public TextView mTextName;
        public TextView mTextAccount;
        public TextView mTextFree;
        public TextView mTextTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextStatus = (TextView) itemView.findViewById(R.id.tv_status);
            mTextName = (TextView) itemView.findViewById(R.id.tv_bank_name);
            mTextAccount = (TextView) itemView.findViewById(R.id.tv_bank_account);
            mTextFree = (TextView) itemView.findViewById(R.id.tv_free);
            mTextTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * The context is kept only to get the inflater used to create rows.
     */
    public TXHistoryAdapter(Context context, List<CashWithdrawal> list) {
        this.mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * All visible rows are rebound, because no finer change notice is sent.
     */
    public void setDatas(List<CashWithdrawal> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public TXHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies its layout params.
        view = mInflater.inflate(R.layout.layout_tx_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TXHistoryAdapter.ViewHolder holder, final int position) {
        //设置数据值
        CashWithdrawal cashWithdrawal = list.get(position);
        int status = cashWithdrawal.getStatus();
        // Status 0 and -1 share the first label and 1 gets the second; 2 and any other value fall
        // to the same third label.
        if (status == 0 || status == -1) {
            holder.mTextStatus.setText("未审核");

        } else if (status == 1) {
            holder.mTextStatus.setText("已通过");

        } else if (status == 2) {
            holder.mTextStatus.setText("驳回");
        } else {
            holder.mTextStatus.setText("驳回");
        }
        holder.mTextName.setText(cashWithdrawal.getBankName());
        String account = cashWithdrawal.getAccount();
        // Null, empty or short accounts of 8 characters or fewer show blank, which also keeps the
        // two 4-character substrings in range. For example, "6222021234567890" becomes "6222 ****
        // **** 7890".
        if (TextUtils.isEmpty(account) || account.length() <= 8) {
            holder.mTextAccount.setText("");
        } else {
            String str = account.substring(0, 4) + " ****" + " ****" + " " +
                    account.substring(account.length() - 4, account.length());
            holder.mTextAccount.setText(str);
        }
        holder.mTextTime.setText(cashWithdrawal.getOkTime());
        holder.mTextFree.setText(cashWithdrawal.getFee() + " 元");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind runs before data arrives.
        return list == null ? 0 : list.size();
    }

    private OnItemBtnClickListener listener;

    public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row position, so a row's ID changes when the rows before it shift.
        return position;
    }

}
