/*
 * A true/false quiz question page: newInstance packs a question entity and its zero-based position
 * into the arguments, and initView reads them back, shows the numbered question and wires two
 * check boxes and the layouts around them. Tapping a layout checks its box. The box's listener
 * unchecks the other box, colours the chosen label by whether it matches the stored answer, and
 * shows the answer hint on a wrong pick. It then reports the result to the registered listener and
 * makes the boxes and layouts unclickable, so the first choice stands.
 */
package com.quamero.jalnovan.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamero.jalnovan.R;
import com.quamero.jalnovan.base.BaseFragment;
import com.quamero.jalnovan.entity.QuestionEntity;

public class QuestionFragment extends BaseFragment {
    /**
     * May stay null; both check listeners test it before calling onSelect.
     */
    OnSelectListener onSelectListener;
    /**
     * Set in initView only when the entity's answer is exactly "Y"; any other value, including
     * null, leaves the true box as the wrong choice.
     */
    boolean answerTrue = false;
    private QuestionEntity entity = null;
    /**
     * Stays -1 until initView reads the index from the arguments.
     */
    private int index = -1;
    private CheckBox checkBox_true, checkBox_false;
    private TextView mTextQuestion, mTextFalse, mTextTrue, mTextAnswerTrue, mTextAnswerFalse;
    private RelativeLayout mLayoutTrue, mLayoutFalse;

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_question_main;
    }

    @Override
    public void initView(View view) {
        entity = (QuestionEntity) getArguments().getSerializable("entity");
        index = getArguments().getInt("index");
        // On a missing entity the method returns before any view is bound or listener set, so the
        // page shows nothing to answer.
        if (entity == null) {
            Toast.makeText(getActivity(), "数据为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        checkBox_true = (CheckBox) view.findViewById(R.id.checkBox1_true);
        checkBox_false = (CheckBox) view.findViewById(R.id.checkBox1_false);
        mTextQuestion = (TextView) view.findViewById(R.id.tv_question);
        mTextFalse = (TextView) view.findViewById(R.id.tv_false);
        mTextTrue = (TextView) view.findViewById(R.id.tv_true);
        mTextAnswerTrue = (TextView) view.findViewById(R.id.tv_answer_true);
        mTextAnswerFalse = (TextView) view.findViewById(R.id.tv_answer_false);
        mLayoutTrue = (RelativeLayout) view.findViewById(R.id.layout_true);
        mLayoutFalse = (RelativeLayout) view.findViewById(R.id.layout_false);
        // The stored index is zero-based and shown one-based, so index 0 displays as "1、" followed
        // by the question.
        mTextQuestion.setText((index + 1) + "、" + entity.getQuestion());
        if ("Y".equals(entity.getAnswer()))
            answerTrue = true;

        checkBox_true.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each listener keeps its own result flag, overwritten on every check before it is
            // reported.
            boolean answer = false;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the other box fires that box's listener with isChecked false,
                    // which resets its label colour and also runs the locking steps.
                    checkBox_false.setChecked(false);
                    mTextFalse.setTextColor(getActivity().getResources().getColor(R.color.text_color));
                    // With answer "Y" this is true, so the label takes the action bar colour and
                    // the hint stays hidden; with any other answer the label turns the accent
                    // colour and the hint appears.
                    if (answerTrue == isChecked) {
                        mTextTrue.setTextColor(getActivity().getResources().getColor(R.color.actionbar_color));
                        mTextAnswerTrue.setVisibility(View.GONE);
                        answer = true;
                    } else {
                        mTextTrue.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                        mTextAnswerTrue.setVisibility(View.VISIBLE);
                        answer = false;
                    }
                    if (onSelectListener != null)
                        onSelectListener.onSelect(index, answer, entity.getId());
                } else {
                    mTextTrue.setTextColor(getActivity().getResources().getColor(R.color.text_color));
                }
                // Runs on both check and uncheck, so after the first choice no box or layout takes
                // further taps.
                checkBox_false.setClickable(false);
                checkBox_true.setClickable(false);
                mLayoutTrue.setClickable(false);
                mLayoutFalse.setClickable(false);
            }
        });
        checkBox_false.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            boolean answer = false;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTextTrue.setTextColor(getActivity().getResources().getColor(R.color.text_color));
                    checkBox_true.setChecked(false);
                    // isChecked is true here, so this holds only when answerTrue is false, meaning
                    // the false box is correct whenever the entity's answer is not "Y".
                    if (answerTrue == !isChecked) {
                        mTextFalse.setTextColor(getActivity().getResources().getColor(R.color.actionbar_color));
                        mTextAnswerFalse.setVisibility(View.GONE);
                        answer = true;
                    } else {
                        mTextFalse.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                        mTextAnswerFalse.setVisibility(View.VISIBLE);
                        answer = false;
                    }
                    if (onSelectListener != null)
                        onSelectListener.onSelect(index, answer, entity.getId());
                } else {
                    mTextFalse.setTextColor(getActivity().getResources().getColor(R.color.text_color));
                }

                checkBox_false.setClickable(false);
                checkBox_true.setClickable(false);
                mLayoutTrue.setClickable(false);
                mLayoutFalse.setClickable(false);
            }
        });
        // The whole row is tappable and forwards to its check box, where all scoring happens.
        mLayoutTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_true.setChecked(true);
            }
        });
        mLayoutFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_false.setChecked(true);
            }
        });
    }

    /**
     * The bundle keys must match the ones initView reads back.
     */
    public static QuestionFragment newInstance(int index, QuestionEntity entity) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        /**
         * Receives the question's position, whether the pick was correct, and the entity's id.
         */
        void onSelect(int index, boolean answer, int id);
    }

}
