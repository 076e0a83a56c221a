/*
 * Shows waybills under three tabs: a CommonTabLayout drives a ViewPager2 with swiping disabled, so
 * pages change only through tab selection. Each page is a WaybillFragment created with its own
 * numeric argument. The pager adapter and tab entities are rebuilt in initView. mIndex keeps the
 * last selected tab so that a recreated view reopens on it.
 */
package com.quamero.jalnovan.fragment

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.quamero.jalnovan.MainActivity
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.OrderPagerAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.TabEntity
import java.lang.ref.WeakReference

/**
 * 订单列表（运单列表）
 * */
class OrderFragment :  BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): OrderFragment = OrderFragment()
    }

    private val titles = arrayOf("今日运单", "未完成", "已完成")

    /**
     * Holds the host activity weakly so this fragment does not keep it alive.
     */
    private var mActivityReference: WeakReference<MainActivity>? = null

    /**
     * Position of the selected tab, updated on each selection and reapplied at the end of
     * initView.
     */
    private var mIndex: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivityReference = WeakReference(context as MainActivity?)
    }

    override fun initView(view: View) {
        mAdapter = OrderPagerAdapter(requireActivity(), fragments)
        requireView().findViewById<ViewPager2>(R.id.viewPager)?.run {
            // User swiping is off, so the tab bar stays in step with the pager.
            this.isUserInputEnabled = false
            //设置页面缓存
            this.offscreenPageLimit = titles.size
            this.adapter = mAdapter
        }

        // Cleared first because the list is a field that outlives the view, so a second initView
        // would otherwise double the tabs.
        mTabEntity.clear()
        for (i in titles.indices) {
            mTabEntity!!.add(TabEntity(titles[i], R.mipmap.ic_launcher, R.mipmap.ic_launcher))
        }
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).run {
            this.setTabData(mTabEntity)
        }
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = position
                mIndex = position
            }
            override fun onTabReselect(position: Int) {

            }
        })
        // Restores the tab chosen before the view was recreated; on first display this is 0.
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = mIndex
    }

    override fun getLayoutId(): Int = R.layout.fragment_order

    override fun initData() {

    }

    /**
     * 适配器
     */
    private lateinit var mAdapter: OrderPagerAdapter

    /**
     * Order matches titles, so the first tab "今日运单" shows newInstance(3), the second
     * newInstance(0) and the third newInstance(1).
     */
    private val fragments = arrayListOf<Fragment>(WaybillFragment.newInstance(3), WaybillFragment.newInstance(0), WaybillFragment.newInstance(1))

    private val mTabEntity: ArrayList<CustomTabEntity> = ArrayList()

}
