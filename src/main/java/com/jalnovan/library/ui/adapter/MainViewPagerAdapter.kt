/*
 * Hands a ViewPager the fragments from a fixed list by position, and FragmentStatePagerAdapter
 * saves and restores each fragment's state as its page leaves and returns.
 */
package com.jalnovan.library.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MainViewPagerAdapter(fm: FragmentManager?,
                           var mListFragment:ArrayList<Fragment>
) : FragmentStatePagerAdapter(fm!!) {
    override fun getItem(position: Int): Fragment {
        return mListFragment[position]
    }

    override fun getCount(): Int {
        return mListFragment.size
    }

}
