/*
 * Shows a two-tab list screen in which a CommonTabLayout drives a ViewPager2 holding two
 * FrontMoneyFragment pages, created with arguments 1 and 2. onCreate inflates the layout before
 * calling init, because init reaches the layout's views. init sets up the title bar first, then
 * the pager and tabs. Swiping is switched off, so the page changes only through the tab listener,
 * which also records the chosen position.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.OrderPagerAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.TabEntity
import com.quamero.jalnovan.fragment.FrontMoneyFragment
import com.quamero.jalnovan.view.TitleMenuLayout

import kotlinx.android.synthetic.main.activity_front_money_list.*
import org.jetbrains.anko.startActivity

class FrontMoneyActivity : BaseActivity() {
    private val titles = arrayOf("已支付", "已退还")
    /**
     * Position 0 holds newInstance(1) and position 1 holds newInstance(2), in the same order as
     * titles.
     */
    private val fragments: ArrayList<Fragment> = arrayListOf(FrontMoneyFragment.newInstance(1),
        FrontMoneyFragment.newInstance(2))
    private var mTabEntity: ArrayList<CustomTabEntity> = ArrayList()
    private var mIndex: Int = 0// 当前显示的index
    private lateinit var mAdapter: OrderPagerAdapter

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<FrontMoneyActivity>()
            // This slide-in is mirrored by the reverse animation in onBackClick.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    override fun init() {
        initMenu()
        initView()
    }

    private fun initMenu() {
        titleMenu("订金账单", false, object :
            TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {
            }
        })
    }

    private fun initView() {
        mAdapter = OrderPagerAdapter(this, fragments)
        viewPager?.apply {
            isUserInputEnabled = false
            // With two titles the limit is 2, so both pages stay alive once created.
            offscreenPageLimit = titles.size
            adapter = mAdapter
        }

        titles.forEach {
            // One entry per title, in order, so tab position n selects pager page n.
            mTabEntity.add(TabEntity(it, R.mipmap.ic_launcher, R.mipmap.ic_launcher))
        }

        tabLayout.setTabData(mTabEntity)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
                mIndex = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // mIndex starts at 0, so the first tab is selected on open.
        tabLayout.currentTab = mIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_front_money_list)
        init()
    }
}
