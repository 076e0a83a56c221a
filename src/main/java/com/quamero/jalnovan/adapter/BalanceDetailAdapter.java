/*
 * Fills a BaseAdapter list with withdrawal records and reuses row views through a holder stored in
 * each view's tag. Each row shows a status label mapped from an integer code, the bank name, a
 * masked account number, the completion time and the fee with a yuan suffix.
 */
package com.quamero.jalnovan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamero.jalnovan.R;
import com.quamero.jalnovan.entity.CashWithdrawal;

import java.util.List;

public class BalanceDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<CashWithdrawal> mList;
    private LayoutInflater mInflater;

    public BalanceDetailAdapter(Context context, List<CashWithdrawal> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null convertView means a fresh row is inflated and its children are looked up once;
        // otherwise the holder saved in the tag is reused and findViewById is skipped.
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.layout_tx_history_item, null);

            holder.mTextStatus = (TextView) view.findViewById(R.id.tv_status);
            holder.mTextName = (TextView) view.findViewById(R.id.tv_bank_name);
            holder.mTextAccount = (TextView) view.findViewById(R.id.tv_bank_account);
            holder.mTextFree = (TextView) view.findViewById(R.id.tv_free);
            holder.mTextTime = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(holder);

        }else {
            holder = (ViewHolder) view.getTag();
        }

        CashWithdrawal item = mList.get(i);
        int state = item.getStatus();
        // 0 and -1 both show as not reviewed, 1 as approved, and 2 and every other code as
        // rejected.
        if (state == 0 || state == -1) {
            holder.mTextStatus.setText("未审核");

        }else if (state == 1) {
            holder.mTextStatus.setText("已通过");

        }else if (state == 2) {
            holder.mTextStatus.setText("驳回");

        }else {
            holder.mTextStatus.setText("驳回");
        }

        holder.mTextName.setText(item.getBankName());

        String account = item.getAccount();
        // Only accounts longer than 8 characters are masked, keeping the first and last four, so
        // "1234567890123456" becomes "1234 **** **** 3456". Shorter or empty accounts show
        // nothing, which also keeps substring within bounds.
        if (!TextUtils.isEmpty(account) && account.length() > 8) {
            String top = account.substring(0, 4);
            String end = account.substring(account.length() - 4, account.length());
            holder.mTextAccount.setText(top + " **** **** " + end);

        }else {
            holder.mTextAccount.setText("");
        }

        // Every field is set on each call, blanks included, so a recycled row never keeps a
        // previous record's values.
        holder.mTextTime.setText(item.getOkTime());
        holder.mTextFree.setText(item.getFee() + " 元");

        return view;
    }

    static class ViewHolder {

        public TextView mTextAccount;
        public TextView mTextName;
        public TextView mTextFree;
        public TextView mTextStatus;
        public TextView mTextTime;
    }
}
