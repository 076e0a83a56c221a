/*
 * Shows freight income in three pages (monthly, yearly and total), each a fragment in a pager
 * driven by a tab bar. Swiping is turned off, so only tab taps change the page, and the tab
 * listener records the chosen position in mIndex. onCreate sets the layout before init, because
 * init builds the title bar and then the pager and tabs from views in that layout.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.OrderPagerAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.TabEntity
import com.quamero.jalnovan.fragment.AllIncomeFragment
import com.quamero.jalnovan.fragment.MonthIncomeFragment
import com.quamero.jalnovan.fragment.YearIncomeFragment
import com.quamero.jalnovan.view.TitleMenuLayout
import kotlinx.android.synthetic.main.activity_price_report.*
import org.jetbrains.anko.startActivity

class PriceReportActivity : BaseActivity() {

    /**
     * Built in initView; lateinit, so any use before init() runs throws.
     */
    private lateinit var mAdapter: OrderPagerAdapter

    /**
     * Selected tab position, starting at 0 (monthly); the tab listener updates it and initView
     * applies it to the tab bar.
     */
    private var mIndex = 0

    /**
     * Order must match fragments, since tab position i shows pager page i.
     */
    private val titles = arrayOf("月收入", "年收入", "总收入")

    private val fragments = arrayListOf<Fragment>(
            MonthIncomeFragment.newInstance(),
            YearIncomeFragment.newInstance(),
            AllIncomeFragment.newInstance()
    )

    private fun initMenu() {
        // Back closes the screen with the reverse of the slide used in startAction.
        titleMenu("运费报表", false, object : TitleMenuLayout.OnMenuClickListener{
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {}
        })
    }

    private val mTabEntity = ArrayList<CustomTabEntity>()

    private fun initView() {

        mAdapter = OrderPagerAdapter(this, fragments)

        viewPager?.also {
            // Swiping is off so the page can never drift away from the selected tab.
            it.isUserInputEnabled = false
            // A limit of 3 (all pages) keeps every fragment alive, so switching tabs does not
            // rebuild them.
            it.offscreenPageLimit = titles.size
            it.adapter = mAdapter
        }

        for (i in titles.indices) {
            // Each tab uses the same icon for its selected and unselected states.
            mTabEntity.add(TabEntity(titles[i], R.mipmap.ic_launcher, R.mipmap.ic_launcher))
        }

        tabLayout.setTabData(mTabEntity)

        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.setCurrentItem(position)
                mIndex = position
            }

            override fun onTabReselect(position: Int) {}
        })

        tabLayout.currentTab = mIndex
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    override fun init() {
        initMenu()
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_price_report)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<PriceReportActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

}
