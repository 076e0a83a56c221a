/*
 * Builds one JalnoVanNewsFragment per title and uses the titles as tab labels. With null titles
 * the pager has no pages. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach
 * the resumed state.
 */
package com.jalnovan.library.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.jalnovan.library.ui.fragment.JalnoVanNewsFragment

/** One news list page per category title. */
class NewsPagerAdapter(fm: FragmentManager, private val titles: List<String>?) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = JalnoVanNewsFragment.newInstance(titles!![position])

    override fun getCount(): Int = titles?.size ?: 0

    override fun getPageTitle(position: Int): CharSequence? = titles?.get(position)
}
