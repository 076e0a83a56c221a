/*
 * Binds a list of UWaybill records into the same card layout as the status-driven waybill adapter,
 * but shows every row in one fixed cancelled state instead of choosing controls by status.
 * onBindViewHolder fills in route, time, goods, price, contact and remark text, sets the "已取消"
 * labels and the cancelled icon, and forwards only details and card taps to the single listener.
 * setDatas swaps the list and rebinds everything, and a null list shows no rows.
 */
package com.quamero.jalnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quamero.jalnovan.R;
import com.quamero.jalnovan.entity.UWaybill;

import java.util.List;

public class YQXAdapter extends RecyclerView.Adapter<YQXAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater; //得到一个LayoutInfalter对象用来导入布局
    private List<UWaybill> list;
    /**
     * Read at the moment of a tap, so it can be set or replaced after binding. While it is null,
     * taps do nothing.
     */
    private OnItemBtnClickListener listener;

    public YQXAdapter(Context context, List<UWaybill> data) {
        mContext = context;
        list = data;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Stores the new list reference and asks RecyclerView to rebind all rows, which refreshes the
     * positions the click handlers captured.
     */
    public void setDatas(List<UWaybill> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 创建新View，被LayoutManager所调用
     *
     * @param viewGroup
     * @param viewType
     * @return
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.layout_dfh_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final UWaybill bean = list.get(position);
        viewHolder.mTextFromCity.setText(bean.getFromCity() + "-" + bean.getFromArea());
        viewHolder.mTextToCity.setText(bean.getToCity() + "-" + bean.getToArea());
        viewHolder.mTextCreatTime.setText(bean.getCreateTime());
        viewHolder.mTextGoodsName.setText(bean.getGoodsName());
        // A flag of 0 shows the driver price, so a price of 120 reads "120元". Any other value
        // shows the masked "****元".
        if (bean.getIsDriverShowPrice() == 0) {
            viewHolder.mTextFhr.setText(bean.getDriverPrice() + "元");
        } else {
            viewHolder.mTextFhr.setText("****元");
        }
        viewHolder.mTextZl.setText(bean.getUcreditId() + "");
        viewHolder.mTextShrName.setText(bean.getConsigneeName());
        viewHolder.mTextShrTel.setText(bean.getConsigneePhone());
        viewHolder.mTextFhrName.setText(bean.getShipperName());
        viewHolder.mTextFhrTel.setText(bean.getShipperPhone());
        viewHolder.mTextBz.setText(bean.getRemarks());
        // These state settings are the same for every row, so no status code is read in this
        // adapter.
        viewHolder.mTextCancel.setVisibility(View.GONE);
        viewHolder.mTextStatu.setVisibility(View.GONE);
        viewHolder.mTextStatu.setText("已取消");
        viewHolder.mTextGuide.setVisibility(View.GONE);
        viewHolder.mTextMenu.setText("已取消");
        // Every row gets the cancelled image, and no click handler is attached to the icon.
        viewHolder.mImgStutuType.setImageResource(R.mipmap.img_waybill_status_yqx);

        // Only details taps and whole-card taps are forwarded. The remaining interface methods are
        // not called from this adapter.
        viewHolder.mTextDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDetailsClick(position, bean);
            }
        });
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(position, bean);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before its data is loaded.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id.
        return position;
    }

    /**
     * Caches the card's views once. The layout is the same one the other adapter inflates, so the
     * same ids are looked up.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextFromCity, mTextToCity, mTextCreatTime;
        private TextView mTextGoodsName, mTextFhr, mTextZl;
        private TextView mTextShrName, mTextShrTel;
        private TextView mTextFhrName, mTextFhrTel;
        private TextView mTextBz, mTextDetails, mTextCancel, mTextStatu, mTextMenu, mTextGuide;
        private ImageView mImgStutuType;
        private CardView cardView;

        public ViewHolder(View item) {
            super(item);
            cardView = item.findViewById(R.id.cardview);
            mTextFromCity = item.findViewById(R.id.tv_start_addr);
            mTextToCity = item.findViewById(R.id.tv_end_addr);
            mTextCreatTime = item.findViewById(R.id.tv_creatTime);
            mTextGoodsName = item.findViewById(R.id.tv_hwmc);
            mTextFhr = item.findViewById(R.id.tv_fhr);
            mTextZl = item.findViewById(R.id.tv_zl);
            mTextShrName = item.findViewById(R.id.tv_shrname);
            mTextShrTel = item.findViewById(R.id.tv_shrdh);
            mTextFhrName = item.findViewById(R.id.tv_fhrname);
            mTextFhrTel = item.findViewById(R.id.tv_fhrdh);
            mTextBz = item.findViewById(R.id.tv_bz);
            mTextDetails = item.findViewById(R.id.tv_xq);
            mTextCancel = item.findViewById(R.id.tv_jj);
            mTextStatu = item.findViewById(R.id.tv_status);
            mTextMenu = item.findViewById(R.id.tv_menu);
            mTextGuide = item.findViewById(R.id.tv_guide);
            mTextMenu = item.findViewById(R.id.tv_menu);
            mImgStutuType = item.findViewById(R.id.img_statu_type);
        }
    }

    /**
     * 声明OnItemBtnClickListener接口
     */
    public interface OnItemBtnClickListener {
        /**
         * This interface is a separate type from the other adapter's listener and has no guide
         * callback, so a listener for this adapter must implement this one.
         */
        void onDetailsClick(int position, UWaybill bean);

        void onCancelClick(int position, UWaybill bean);

        void onItemClick(int position, UWaybill bean);

        void onJDClick(int position, UWaybill bean);

        void onPSClick(int position, UWaybill bean);

        void onSDClick(int position, UWaybill bean);

        void onPZClick(int position, UWaybill bean);
    }

    /**
     * Replaces any earlier listener. null is allowed, because each handler checks for it before
     * calling.
     */
    public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
        this.listener = listener;
    }
}
