/*
 * Shows news in ten horizontally scrolling category tabs. The titles array is copied into
 * tabTitles and handed to NewsPagerAdapter, which provides one page per title. The TabLayout is
 * then bound to the ViewPager so tabs and pages stay in step.
 */
package com.jalnovan.library.ui.activity

import android.os.Bundle
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.ui.adapter.NewsPagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * 新闻
 */
class JalnoVanNewsActivity : CBaseActivity() {
    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager? = null
    private var adapter: NewsPagerAdapter? = null
    private var tabTitles: List<String>? = null
    private val titles =
        arrayOf("头条", "社会", "国内", "国际", "娱乐", "体育", "军事", "科技", "财经", "时尚")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_news)
        init()
    }

    fun init() {
        mTabLayout = findViewById(R.id.tabLayout)
        mViewPager = findViewById(R.id.viewPager)
        // Equals the number of titles, 10, so every news page stays in memory once loaded.
        mViewPager!!.offscreenPageLimit = titles!!.size
        tabTitles = titles.toMutableList()
        //滚动
        mTabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
        for (tabTitle in tabTitles!!) {
            mTabLayout!!.addTab(mTabLayout!!.newTab().setText(tabTitle))
        }
        // The adapter gets the same list as the tabs, so the page count and page titles follow
        // tabTitles.
        adapter = NewsPagerAdapter(supportFragmentManager, tabTitles)
        mViewPager!!.adapter = adapter
        // Binding rebuilds the tabs from the adapter's titles, so the loop above does not decide
        // the final labels.
        mTabLayout!!.setupWithViewPager(mViewPager)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
        }
    }
}
