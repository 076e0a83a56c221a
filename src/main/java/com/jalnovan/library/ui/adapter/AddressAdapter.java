/*
 * ListView adapter that renders delivery destinations with address, place, consignee name and
 * phone, plus a per-row action area. getView recycles rows through a ViewHolder and hands each row
 * to setButton. setButton picks the state of the 送达 button and guide link from the entry's
 * delivered, last and entrust flags and from two adapter-wide switches. Taps go out through
 * OnMenuClickListener with the row position and entry. Changing the list or either switch calls
 * notifyDataSetChanged, so visible rows are rebound.
 */
package com.jalnovan.library.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovan.library.R;
import com.jalnovan.library.entity.CspsWaybillDestination;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<CspsWaybillDestination> mList;

    private boolean isShowMenu = true;//是否显示按钮
    private boolean menuIsEnable = true; //按钮是否有效

    public AddressAdapter(Context context, List<CspsWaybillDestination> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only affects rows not yet delivered; delivered rows stay disabled either way.
     */
    public void setMenuIsEnable(boolean menuIsEnable) {
        this.menuIsEnable = menuIsEnable;
        notifyDataSetChanged();
    }

    /**
     * Stores the given list itself; a null list shows no rows because getCount then returns 0.
     */
    public void setDatas(List<CspsWaybillDestination> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setShowMenu(boolean showMenu) {
        isShowMenu = showMenu;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order, not entries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params declared on the item root are not
            // applied.
            convertView = mInflater.inflate(R.layout.layout_address_item, null);

            holder.mTextAddr = convertView.findViewById(R.id.tv_addr);
            holder.mTextAddrDes = convertView.findViewById(R.id.tv_addr_des);
            holder.mTextName = convertView.findViewById(R.id.tv_name);
            holder.mTextPhone = convertView.findViewById(R.id.tv_phone);
            holder.mLayoutMenu = convertView.findViewById(R.id.layout_menu);
            holder.mTextMenu = convertView.findViewById(R.id.tv_menu);
            holder.mTextGuide = convertView.findViewById(R.id.tv_guide);
            holder.mLayoutLast = convertView.findViewById(R.id.layout_last_addr);
            holder.mImgEntrust = convertView.findViewById(R.id.img_isentrust);
            // The holder is kept on the view so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CspsWaybillDestination entity = mList.get(position);

        // City and area are joined by a dash, e.g. city A and area B give "A-B"; a null part
        // prints as "null".
        holder.mTextAddr.setText(entity.getToCity() + "-" + entity.getToArea());
        holder.mTextAddrDes.setText(entity.getToPlaceName());
        holder.mTextName.setText(entity.getConsigneeName());
        holder.mTextPhone.setText(entity.getConsigneePhone());

        if (isShowMenu) {
            holder.mLayoutMenu.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutMenu.setVisibility(View.GONE);
        }

        // Runs on every bind, recycled or not, so each branch in setButton must reset every
        // property it touches, or state from a previous row would show through.
        setButton(holder, entity, position);

        return convertView;
    }

    /**
     * Chooses one of three states: delivered (gray 已送达, no guide), pending with the menu enabled
     * (active 送达 and guide), or pending with the menu disabled (gray 送达, guide still active).
     */
    private void setButton(ViewHolder holder, final CspsWaybillDestination entity, final int position) {

        String deliver = entity.isDelivers();
        String last = entity.isLast();

        String isentrust = entity.isEntrust();

        // Comparing with "Y".equals treats null or any other value as no.
        if ("Y".equals(isentrust)) {
            holder.mImgEntrust.setVisibility(View.VISIBLE);

        } else {
            holder.mImgEntrust.setVisibility(View.GONE);
        }

        if ("Y".equals(last)) {
            holder.mLayoutLast.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutLast.setVisibility(View.GONE);
        }

        // Delivered rows hide the guide and disable the button. A listener set while this view
        // showed an earlier row stays attached, but a disabled view does not deliver clicks to it.
        if ("Y".equals(deliver)) {
            holder.mTextGuide.setVisibility(View.GONE);
            holder.mTextMenu.setText("已送达");
            holder.mTextMenu.setBackgroundResource(R.drawable.tv_menu_gray_bg);
            holder.mTextMenu.setTextColor(mContext.getResources().getColor(R.color.text_color));
            holder.mTextMenu.setEnabled(false);
            holder.mTextMenu.setClickable(false);
        } else {
            if (menuIsEnable) {
                holder.mTextMenu.setEnabled(true);
                holder.mTextMenu.setClickable(true);
                holder.mTextGuide.setVisibility(View.VISIBLE);
                holder.mTextMenu.setText("送达");
                holder.mTextMenu.setBackgroundResource(R.drawable.tv_menu_bg);
                holder.mTextMenu.setTextColor(mContext.getResources().getColor(R.color.actionbar_color));

                // position and entity are captured at bind time, so a recycled view reports the
                // row it currently shows.
                holder.mTextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuClickListener != null) {
                            menuClickListener.onSDClick(position, entity);
                        }
                    }
                });

                holder.mTextGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuClickListener != null) {
                            menuClickListener.onGuideClick(position, entity);
                        }
                    }
                });
            } else {
                // Only 送达 is inert here; the guide link keeps its click handler.
                holder.mTextMenu.setEnabled(false);
                holder.mTextMenu.setClickable(false);
                holder.mTextGuide.setVisibility(View.VISIBLE);
                holder.mTextMenu.setText("送达");
                holder.mTextMenu.setBackgroundResource(R.drawable.tv_menu_gray_bg);
                holder.mTextMenu.setTextColor(mContext.getResources().getColor(R.color.text_color));
                holder.mTextGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuClickListener != null) {
                            menuClickListener.onGuideClick(position, entity);
                        }
                    }
                });
            }
        }
    }

    /**
     * Read when a tap happens, not at bind time, so it can be set after rows are shown; while
     * null, taps are ignored.
     */
    private OnMenuClickListener menuClickListener;

    public interface OnMenuClickListener {
        void onSDClick(int position, CspsWaybillDestination entity);

        void onGuideClick(int position, CspsWaybillDestination entity);
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    static class ViewHolder {
        public TextView mTextAddr;
        public TextView mTextAddrDes;
        public TextView mTextName;
        public TextView mTextPhone;
        public TextView mTextMenu;
        public TextView mTextGuide;
        public RelativeLayout mLayoutMenu;
        public RelativeLayout mLayoutLast;
        public ImageView mImgEntrust;
    }
}
