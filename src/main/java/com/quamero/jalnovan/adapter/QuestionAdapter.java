/*
 * Shows one quiz question per page in a pager, building each page from the entity list and
 * relaying every page's answer back to a single outside listener. Each page gets this adapter as
 * its select listener, so a choice flows from the page through onSelect here to whatever was set
 * with setOnSelectListener.
 */
package com.quamero.jalnovan.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quamero.jalnovan.entity.QuestionEntity;
import com.quamero.jalnovan.fragment.QuestionFragment;

import java.util.List;

/**
 * 问题的adapter
 */
public class QuestionAdapter extends FragmentStatePagerAdapter implements
        QuestionFragment.OnSelectListener {

    List<QuestionEntity> list;

    public QuestionAdapter(FragmentManager fm, List<QuestionEntity> list) {
        super(fm);
        this.list = list;
    }


    public void setList(List<QuestionEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public Fragment getItem(int position) {
        // The fragment is built fresh from the entity at this position. Registering this adapter
        // on it is what routes the page's selection out to the outer listener.
        QuestionFragment fragment = QuestionFragment.newInstance(position, list.get(position));
        fragment.setOnSelectListener(this);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the pager shows no pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onSelect(int position, boolean isTure, int score) {
        // With no listener set, selections are dropped silently.
        if (listener != null) {
            listener.onSelect(position, isTure, score);
        }
    }

    OnSelectListener listener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelect(int index, boolean isTure, int score);
    }

    @Override
    public int getItemPosition(Object object) {

        // Returning POSITION_NONE for every page makes the pager discard and rebuild all pages
        // after notifyDataSetChanged, so setList shows the new entities instead of stale
        // fragments.
        return POSITION_NONE;
    }
}
