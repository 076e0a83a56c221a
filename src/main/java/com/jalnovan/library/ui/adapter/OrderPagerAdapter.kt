/*
 * Gives a ViewPager its fragments by position and the tabs their titles from tabTitles.
 */
package com.jalnovan.library.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OrderPagerAdapter(fm:  FragmentManager?,
                        var mListFragment:ArrayList<Fragment>,
                        var tabTitles:Array<String>
) : FragmentPagerAdapter(fm!!) {
    override fun getItem(position: Int): Fragment {
        return mListFragment[position]
    }

    override fun getCount(): Int {
        return mListFragment.size
    }
    override fun getPageTitle(position: Int): CharSequence? {
        // The modulo wraps the index: with four fragments and three titles, page 3 takes title 0.
        // An empty tabTitles array throws ArithmeticException.
        return tabTitles[position % tabTitles.size]
    }

}
