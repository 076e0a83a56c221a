/*
 * Shows a list of message entries in a RecyclerView, one inflated row per entry, with title,
 * content, time and a colored read-status label. The caller supplies the list at construction or
 * swaps it through setDatas. Row taps and menu-icon taps go to one optional listener, along with
 * the position and the entry.
 */
package com.quamero.jalnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamero.jalnovan.R;
import com.quamero.jalnovan.entity.AppMsgEveEntity;

import java.util.List;

public class AppMsgAdapter extends RecyclerView.Adapter<AppMsgAdapter.ViewHolder> {

	/**
	 * Held by reference, not copied, and may be null, in which case the adapter reports zero
	 * items.
	 */
	private List<AppMsgEveEntity> list ;
	private LayoutInflater mInflater;
	private OnItemBtnClickListener listener;
	private Context mContext;
	
	public AppMsgAdapter(Context context, List<AppMsgEveEntity> mlist) {
		this.mContext = context;
		this.list = mlist;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	/**
	 * Replaces the backing list and triggers a full rebind of every row, with no per-item change
	 * animations.
	 */
	public void setDatas(List<AppMsgEveEntity> mlist) {
		this.list = mlist;
		this.notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent with attachToRoot false gives the row its layout params from the
		// RecyclerView without attaching it twice.
		View view = mInflater.inflate(R.layout.layout_app_msg_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final AppMsgEveEntity entity = list.get(position);
		holder.mTextTitle.setText(entity.getEveTitle());
		holder.mTextContent.setText(entity.getEveContent());
		holder.mTextTime.setText(entity.getCreateTime());

		// 1 shows read, 0 unread and 2 ignored, each in its own color; any other value leaves the
		// text and color from the holder's previous binding.
		int state = entity.getReadStatus();
		if (state == 1) {
			holder.mTextStatus.setText("已读");
			holder.mTextStatus.setTextColor(mContext.getResources().getColor(R.color.actionbar_color));

		}else if (state == 0) {
			holder.mTextStatus.setText("未读");
			holder.mTextStatus.setTextColor(mContext.getResources().getColor(R.color.colorAccent));

		}else if (state == 2) {
			holder.mTextStatus.setText("忽略");
			holder.mTextStatus.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));

		}

		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both callbacks do nothing until setOnItemBtnClickListener has been called.
				if (listener != null) listener.onItemClick(position, entity);
			}
		});

		holder.mImgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onMenuClick(position, entity);
			}
		});
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Splits a whole-row tap from a tap on the row's menu icon so callers can handle each
	 * separately.
	 */
	public interface OnItemBtnClickListener {
		void onItemClick(int position, AppMsgEveEntity entity);
		void onMenuClick(int position, AppMsgEveEntity entity);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout cardView;
		public ImageView mImgMenu;
		public TextView mTextTitle;
		public TextView mTextContent;
		public TextView mTextStatus;
		public TextView mTextTime;

		public ViewHolder(View view) {
			super(view);
			cardView = view.findViewById(R.id.layout_item);
			mImgMenu = view.findViewById(R.id.img_menu);
			mTextTitle = view.findViewById(R.id.tv_title);
			mTextContent = view.findViewById(R.id.tv_content);
			mTextStatus = view.findViewById(R.id.tv_status);
			mTextTime = view.findViewById(R.id.tv_time);
		}
	}
}
