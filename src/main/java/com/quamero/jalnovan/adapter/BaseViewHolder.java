/*
 * Base holder that inflates its own item layout and binds the subclass's ButterKnife fields. It
 * sends taps and long presses on the item to an optional listener with the adapter position.
 * Subclasses fill the views in bindData.
 */
package com.quamero.jalnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.quamero.jalnovan.base.BaseActivity;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener{

    private Toast toast;
    protected Context mContext;
    OnRecyclerViewListener listener;

    public BaseViewHolder(Context context, ViewGroup parent, int layoutId,
                          OnRecyclerViewListener listener) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
        this.mContext = context;
        // Must come after super, because itemView is only set once the ViewHolder constructor has
        // run.
        ButterKnife.bind(this, itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Reuses one Toast per holder, so quick calls replace the text rather than queue new toasts.
     * mContext must be a BaseActivity, or the cast fails and the exception is only printed.
     */
    public void toast(final Object msg) {
        try {
            ((BaseActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(msg.toString());
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void bindData(T t);

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // getAdapterPosition returns NO_POSITION (-1) when the holder is not bound to an item.
            listener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onItemLongClick(getAdapterPosition());
        }
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }
}
