/*
 * Renders a scrolling list of true/false questions, each row with two mutually exclusive check
 * boxes. On binding, a row is reset to unchecked and clickable, then both boxes get listeners that
 * recolour the labels, clear the other box and, when an item listener is set, lock the row and
 * report whether the choice matches the stored answer. The correct answer is fixed per row as true
 * only when the entity's answer is exactly "Y". The locked state lives only in the views, so a
 * recycled and re-bound row becomes answerable again.
 */
package com.quamero.jalnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quamero.jalnovan.R;
import com.quamero.jalnovan.entity.QuestionEntity;

import java.util.List;

/**
 * 问题的适配器
 */

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.ViewHolder> {
    private Context mContext;
    private List<QuestionEntity> list;
    private LayoutInflater mInflater;

    public QuestionListAdapter(Context context, List<QuestionEntity> mDatas) {
        this.mContext = context;
        this.list = mDatas;
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<QuestionEntity> mDatas) {
        this.list = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.layout_question_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final QuestionEntity question = list.get(position);
        // Only the exact string "Y" counts as true, so a null, lower-case or any other answer
        // makes "false" the correct choice.
        final boolean isTrue = "Y".equals(question.getAnswer());
        // Numbering is one-based, for example position 0 shows "1、" followed by the question text.
        holder.mTextQuestion.setText((position + 1) + "、" + question.getQuestion());
        // Holders are reused, so the previous row's state is cleared here. Unchecking a box fires
        // the listener still attached from the last bind, whose else branch restores that label's
        // normal colour.
        holder.checkBox_true.setChecked(false);
        holder.checkBox_false.setChecked(false);
        // A row answered earlier was made unclickable, and that lock would otherwise carry over to
        // whichever question reuses this holder.
        holder.checkBox_false.setClickable(true);
        holder.checkBox_true.setClickable(true);
        //选择面板的点击事件
        holder.checkBox_true.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    holder.mTextTrue.setTextColor(mContext.getResources().getColor(R.color.actionbar_color));
                    // Clearing the other box fires its listener with false, which resets its label
                    // colour and keeps the two choices exclusive.
                    holder.checkBox_false.setChecked(false);
                    holder.mTextFalse.setTextColor(mContext.getResources().getColor(R.color.text_color));
                    if (listener != null) {
                        // The row is locked only when a listener is registered. Without one the
                        // user can switch between true and false freely.
                        holder.checkBox_false.setClickable(false);
                        holder.checkBox_true.setClickable(false);
                        // The callback reports whether the checked box matches the expected
                        // answer.
                        listener.onSelect(isTrue, position, question);
                    }
                } else {
                    holder.mTextTrue.setTextColor(mContext.getResources().getColor(R.color.text_color));
                }
            }
        });
        holder.checkBox_false.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    holder.mTextFalse.setTextColor(mContext.getResources().getColor(R.color.actionbar_color));
                    holder.mTextTrue.setTextColor(mContext.getResources().getColor(R.color.text_color));
                    holder.checkBox_true.setChecked(false);
                    if (listener != null) {
                        holder.checkBox_false.setClickable(false);
                        holder.checkBox_true.setClickable(false);
                        // Choosing false is correct exactly when isTrue is false, for example an
                        // answer of "N" makes isTrue false and this reports true.
                        listener.onSelect(!isTrue, position, question);
                    }
                } else {
                    holder.mTextFalse.setTextColor(mContext.getResources().getColor(R.color.text_color));
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private CheckBox checkBox_true;
        private CheckBox checkBox_false;
        private TextView mTextQuestion;
        private TextView mTextFalse;
        private TextView mTextTrue;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            checkBox_true = (CheckBox) itemView.findViewById(R.id.checkBox1_true);
            checkBox_false = (CheckBox) itemView.findViewById(R.id.checkBox1_false);
            mTextQuestion = (TextView) itemView.findViewById(R.id.tv_question);
            mTextFalse = (TextView) itemView.findViewById(R.id.tv_false);
            mTextTrue = (TextView) itemView.findViewById(R.id.tv_true);

        }
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is simply its current position.
        return position;
    }

    private OnItemBtnClickListener listener;

    public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The boolean tells whether the checked box matches the expected answer, and index is the
     * adapter position at bind time.
     */
    public interface OnItemBtnClickListener {
        void onSelect(boolean isTrue, int index, QuestionEntity question);
    }
}
