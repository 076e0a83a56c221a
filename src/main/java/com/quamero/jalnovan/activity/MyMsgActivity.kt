/*
 * Shows messages in three tabs, each a MsgFragment built with index 0, 1 or 2, hosted in a pager
 * that cannot be swiped. Choosing a tab moves the pager to it and records the index. The right
 * title button switches a batch flag and sends EventEntity 8 or 9 over RxBus.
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
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.entity.TabEntity
import com.quamero.jalnovan.fragment.MsgFragment
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.view.TitleMenuLayout
import kotlinx.android.synthetic.main.activity_msg_list.*
import org.jetbrains.anko.startActivity

/**
 * 消息列表界面
 */
class MyMsgActivity : BaseActivity() {

    /**
     * Index of the selected tab. It starts at 0, changes on each selection and is applied as the
     * first tab in initView.
     */
    private var mIndex: Int = 0
    private val titles = arrayOf("未读", "已读", "忽略")
    private var mTabEntity = ArrayList<CustomTabEntity>()
    /**
     * Fragment order must match titles, because pager position and tab position are used as the
     * same index.
     */
    private val fragments = arrayListOf<Fragment>(
        MsgFragment.newInstance(0),
        MsgFragment.newInstance(1),
        MsgFragment.newInstance(2)
    )
    private lateinit var mAdapter: OrderPagerAdapter
    private var isBatch = false

    /**
     * Each press flips isBatch, so the sends alternate: the first press sends 8, the next sends 9,
     * and so on.
     */
    private fun doBatch() {
        if (!isBatch) {
            isBatch = true
            RxBus.instance.send(EventEntity(8))
        } else {
            isBatch = false
            RxBus.instance.send(EventEntity(9))
        }
    }

    private fun initMenu() {
        titleMenu(R.mipmap.icon_menu_white_back, "消息", R.mipmap.icon_batch_white,
            false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {
                    doBatch()
                }
            })
    }

    private fun initView() {
        mAdapter = OrderPagerAdapter(this, fragments)
        viewPager?.apply {
            // With swiping off, only the tab layout changes pages. Setting offscreenPageLimit to
            // the title count (3) keeps every page alive.
            isUserInputEnabled = false
            offscreenPageLimit = titles.size
            adapter = mAdapter
        }

        for (i in titles.indices) {
            // Both the selected and unselected icons of each tab are the launcher icon.
            mTabEntity.add(TabEntity(titles[i], R.mipmap.ic_launcher, R.mipmap.ic_launcher))
        }
        tabLayout.setTabData(mTabEntity)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.setCurrentItem(position)
                mIndex = position
            }

            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {

            }
        })
        // 默认选中
        tabLayout.currentTab = mIndex
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    /**
     * initMenu and initView are the only setup steps; no data is loaded here.
     */
    override fun init() {
        initMenu()
        initView()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_list)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<MyMsgActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
