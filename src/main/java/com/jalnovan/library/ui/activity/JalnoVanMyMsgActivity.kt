/*
 * Builds a three-tab message list. Three JalnoVanMsgFragment pages are paired by position with
 * tabTitles through OrderPagerAdapter on an OrderViewPager, and the TabLayout is then bound to
 * that pager.
 */
package com.jalnovan.library.ui.activity

import android.os.Bundle
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.ui.adapter.OrderPagerAdapter
import com.jalnovan.library.ui.fragment.JalnoVanMsgFragment
import com.jalnovan.library.ui.view.OrderViewPager
import com.google.android.material.tabs.TabLayout

class JalnoVanMyMsgActivity : CBaseActivity() {
    private val tabTitles = arrayOf("未读", "已读", "忽略")
    private var viewPagerAdapter: OrderPagerAdapter? = null
    private var mTabLayout: TabLayout? = null
    private val fragments = arrayListOf<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_mymsg_list)
        init()
    }

    private fun init() {
        mTabLayout = findViewById(R.id.tabLayout)
        // All three pages come from newInstance() with no arguments, so this code gives them
        // nothing to tell them apart.
        fragments.add(JalnoVanMsgFragment.newInstance())
        fragments.add(JalnoVanMsgFragment.newInstance())
        fragments.add(JalnoVanMsgFragment.newInstance())

        // setupWithViewPager below rebuilds the tabs from the adapter's page titles, and that
        // decides the final tab labels.
        mTabLayout!!.tabMode = TabLayout.MODE_FIXED
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(tabTitles[0]))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(tabTitles[1]))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(tabTitles[2]))
        // fragments and tabTitles are matched by index, so both lists must keep the same length
        // and order.
        viewPagerAdapter = OrderPagerAdapter(supportFragmentManager, fragments, tabTitles)
        findViewById<OrderViewPager>(R.id.orderViewPager).adapter = viewPagerAdapter
        // With 3 or more, both neighbours of any of the three pages stay inside the limit, so
        // every fragment is kept once created instead of being torn down on swipes.
        findViewById<OrderViewPager>(R.id.orderViewPager).offscreenPageLimit = 3
        mTabLayout?.setupWithViewPager(findViewById<OrderViewPager>(R.id.orderViewPager))
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
        }

    }
}
