/*
 * Binds a list of UWaybill records into RecyclerView cards inflated from layout_dfh_item, filling
 * in route, time, goods, price, contact and remark text for each row. onBindViewHolder writes the
 * shared fields first, then setBtnData chooses the action icon, menu label and guide link from the
 * waybill's status code. Every tap is forwarded to one OnItemBtnClickListener along with the row's
 * bound position and record, and a tap does nothing while no listener is set. setDatas swaps the
 * whole list and triggers a full rebind, and a null list shows as zero rows.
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

public class WWCAdapter extends RecyclerView.Adapter<WWCAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater; //得到一个LayoutInfalter对象用来导入布局
    /**
     * The rows being shown. It may be null, which getItemCount treats as empty. Only the reference
     * is stored, so the caller's list object is the one displayed.
     */
    private List<UWaybill> list;
    /**
     * The single receiver for all row taps. The field is read when a tap happens, so a listener
     * set after rows were bound still receives their clicks.
     */
    private OnItemBtnClickListener listener;

    /**
     * The inflater is created once from the context so onCreateViewHolder does not look it up for
     * every row. The data argument may be null.
     */
    public WWCAdapter(Context context, List<UWaybill> data) {
        mContext = context;
        list = data;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Replaces the list reference and makes RecyclerView rebind every visible row. The rebind also
     * refreshes the positions captured by the click handlers.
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
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the layout root's params are applied.
        View view = mInflater.inflate(R.layout.layout_dfh_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // RecyclerView only asks for indices below getItemCount, so position is within the list's
        // bounds here.
        final UWaybill bean = list.get(position);
        viewHolder.mTextFromCity.setText(bean.getFromCity() + "-" + bean.getFromArea());
        viewHolder.mTextToCity.setText(bean.getToCity() + "-" + bean.getToArea());
        viewHolder.mTextCreatTime.setText(bean.getCreateTime());
        viewHolder.mTextGoodsName.setText(bean.getGoodsName());
        // A flag of 0 shows the driver price, so a price of 350 reads "350元". Any other value
        // masks it as "****元".
        if (bean.getIsDriverShowPrice() == 0) {
            viewHolder.mTextFhr.setText(bean.getDriverPrice() + "元");
        } else {
            viewHolder.mTextFhr.setText("****元");
        }
        // Appending "" converts the id into a String before it is passed to setText.
        viewHolder.mTextZl.setText(bean.getUcreditId() + "");
        viewHolder.mTextShrName.setText(bean.getConsigneeName());
        viewHolder.mTextShrTel.setText(bean.getConsigneePhone());
        viewHolder.mTextFhrName.setText(bean.getShipperName());
        viewHolder.mTextFhrTel.setText(bean.getShipperPhone());
        viewHolder.mTextBz.setText(bean.getRemarks());
        // The status-dependent controls are set after the shared text fields.
        setBtnData(viewHolder, bean, position);

        // Each bind attaches fresh handlers that capture this position and record, replacing those
        // left on a recycled holder.
        viewHolder.mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancelClick(position, bean);
            }
        });
        viewHolder.mTextDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDetailsClick(position, bean);
            }
        });
        // A tap anywhere on the card is reported as onItemClick.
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
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the row index as the id, so an id follows the position rather than the record.
        return position;
    }

    /**
     * Looks up every view of one card once, when the holder is created, so binding only sets text,
     * visibility and handlers.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextFromCity, mTextToCity, mTextCreatTime, mTextMenu;
        private TextView mTextGoodsName, mTextFhr, mTextZl;
        private TextView mTextShrName, mTextShrTel;
        private TextView mTextFhrName, mTextFhrTel;
        private TextView mTextBz, mTextDetails, mTextCancel, mTextStatu, mTextGuide;
        private ImageView mImgStutuType;
        private CardView cardView;

        public ViewHolder(View item) {
            super(item);
            cardView = item.findViewById(R.id.cardview);
            mTextFromCity = item.findViewById(R.id.tv_start_addr);
            mTextToCity = item.findViewById(R.id.tv_end_addr);
            mTextCreatTime = item.findViewById(R.id.tv_creatTime);
            mTextMenu = item.findViewById(R.id.tv_menu);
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
            mTextGuide = item.findViewById(R.id.tv_guide);
            mImgStutuType = item.findViewById(R.id.img_statu_type);
        }
    }

    /**
     * 根据运单状态设置操作按钮、状态图标及点击事件
     *
     * @param holder
     * @param bean
     * @param position
     */
    private void setBtnData(ViewHolder holder, final UWaybill bean, final int position) {
        // Every branch sets the visibility of the cancel text, menu, status text, guide and icon,
        // so a recycled card never keeps the previous row's controls. Codes without a branch, for
        // example 1 or 2, hide all five.
        int status = bean.getStatus();
        switch (status) {
            // For status 0, the icon and the "接 单" menu both call onJDClick, and the guide link is
            // shown.
            case 0:
                holder.mTextCancel.setVisibility(View.GONE);
                holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_jd);
                holder.mImgStutuType.setVisibility(View.VISIBLE);
                // The icon and the menu label fire the same callback, so tapping either one has
                // the same effect.
                holder.mImgStutuType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onJDClick(position, bean);
                    }
                });
                holder.mTextMenu.setText("接 单");
                holder.mTextMenu.setVisibility(View.VISIBLE);
                holder.mTextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onJDClick(position, bean);
                    }
                });
                // The guide link is offered only for statuses 0, 3 and 4, each time wired to
                // onGuideClick.
                holder.mTextGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onGuideClick(position, bean);
                    }
                });
                holder.mTextGuide.setVisibility(View.VISIBLE);
                holder.mTextStatu.setVisibility(View.GONE);
                holder.mTextStatu.setText("未接单");
                break;
            // For status 3, the green icon and the "配 送" menu both call onPSClick, and the guide
            // link stays visible.
            case 3:
                holder.mTextCancel.setVisibility(View.GONE);
                holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_ps_gren);
                holder.mImgStutuType.setVisibility(View.VISIBLE);
                holder.mImgStutuType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onPSClick(position, bean);
                    }
                });
                holder.mTextMenu.setText("配 送");
                holder.mTextMenu.setVisibility(View.VISIBLE);
                holder.mTextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onPSClick(position, bean);
                    }
                });
                holder.mTextGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onGuideClick(position, bean);
                    }
                });
                holder.mTextGuide.setVisibility(View.VISIBLE);
                holder.mTextStatu.setVisibility(View.GONE);
                holder.mTextStatu.setText("已接单");
                break;
            // For status 4, the icon and the "送 达" menu both call onSDClick, and the guide link
            // stays visible.
            case 4:
                holder.mTextCancel.setVisibility(View.GONE);
                holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_sd);
                holder.mImgStutuType.setVisibility(View.VISIBLE);
                holder.mImgStutuType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onSDClick(position, bean);
                    }
                });
                holder.mTextMenu.setText("送 达");
                holder.mTextMenu.setVisibility(View.VISIBLE);
                holder.mTextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onSDClick(position, bean);
                    }
                });
                holder.mTextGuide.setVisibility(View.VISIBLE);
                holder.mTextGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onGuideClick(position, bean);
                    }
                });
                holder.mTextStatu.setVisibility(View.GONE);
                holder.mTextStatu.setText("开始配送");
                break;
            // Statuses 5, 6 and 7 share the same icon, the "拍 照" menu and the onPZClick callback,
            // and all three hide the guide link. They differ only in the text written to the
            // hidden status view.
            case 5:
                holder.mTextCancel.setVisibility(View.GONE);
                holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_pz);
                holder.mImgStutuType.setVisibility(View.VISIBLE);
                holder.mImgStutuType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onPZClick(position, bean);
                    }
                });
                holder.mTextMenu.setText("拍 照");
                holder.mTextMenu.setVisibility(View.VISIBLE);
                holder.mTextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onPZClick(position, bean);
                    }
                });
                holder.mTextGuide.setVisibility(View.GONE);
                holder.mTextStatu.setVisibility(View.GONE);
                holder.mTextStatu.setText("已送达");
                break;
            case 6:
                holder.mTextCancel.setVisibility(View.GONE);
                holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_pz);
                holder.mImgStutuType.setVisibility(View.VISIBLE);
                holder.mImgStutuType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onPZClick(position, bean);
                    }
                });
                holder.mTextMenu.setText("拍 照");
                holder.mTextMenu.setVisibility(View.VISIBLE);
                holder.mTextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onPZClick(position, bean);
                    }
                });
                holder.mTextGuide.setVisibility(View.GONE);
                holder.mTextStatu.setVisibility(View.GONE);
                holder.mTextStatu.setText("已签收");
                break;
            case 7:
                holder.mTextCancel.setVisibility(View.GONE);
                holder.mImgStutuType.setImageResource(R.mipmap.icon_statu_pz);
                holder.mImgStutuType.setVisibility(View.VISIBLE);
                holder.mImgStutuType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onPZClick(position, bean);
                    }
                });
                holder.mTextMenu.setText("拍 照");
                holder.mTextMenu.setVisibility(View.VISIBLE);
                holder.mTextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onPZClick(position, bean);
                    }
                });
                holder.mTextGuide.setVisibility(View.GONE);
                holder.mTextStatu.setVisibility(View.GONE);
                holder.mTextStatu.setText("已结算");
                break;
            // Any status code not listed above falls here and leaves the card with no visible
            // action controls.
            default:
                holder.mTextCancel.setVisibility(View.GONE);
                holder.mTextMenu.setVisibility(View.GONE);
                holder.mTextStatu.setVisibility(View.GONE);
                holder.mTextGuide.setVisibility(View.GONE);
                holder.mImgStutuType.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 声明OnItemBtnClickListener接口
     */
    public interface OnItemBtnClickListener {
        /**
         * Each callback receives the position captured at bind time together with the record
         * itself, so a handler can use the record directly without reading the list again.
         */
        void onDetailsClick(int position, UWaybill bean);

        void onCancelClick(int position, UWaybill bean);

        void onItemClick(int position, UWaybill bean);

        void onJDClick(int position, UWaybill bean);

        void onPSClick(int position, UWaybill bean);

        void onSDClick(int position, UWaybill bean);

        void onPZClick(int position, UWaybill bean);

        void onGuideClick(int position, UWaybill bean);
    }

    /**
     * Replaces any earlier listener. Passing null makes taps do nothing, because every handler
     * checks for null first.
     */
    public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
        this.listener = listener;
    }
}
