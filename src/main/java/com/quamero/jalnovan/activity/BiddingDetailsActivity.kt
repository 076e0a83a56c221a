/*
 * Hosts three BiddingRecordFragment pages, created with indexes 0, 1 and 2, in a ViewPager2 whose
 * pages change only through the tab layout. The title bar's right button toggles a batch mode by
 * sending EventEntity 8 on entry and 9 on exit over RxBus, and isBatch remembers which of the two
 * was sent last. Tabs are built from titles and pages from fragments, so both arrays must keep the
 * same length and order.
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
import com.quamero.jalnovan.fragment.BiddingRecordFragment
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.view.TitleMenuLayout
import kotlinx.android.synthetic.main.activity_msg_list.*
import org.jetbrains.anko.startActivity

class BiddingDetailsActivity : BaseActivity() {

    /**
     * Position i labels the fragment created with index i. The array's size also sets the pager's
     * offscreen limit.
     */
    private val titles= arrayOf("生效","失效", "完成")

    private lateinit var mAdapter:OrderPagerAdapter

    private val fragments = arrayListOf<Fragment>(
        BiddingRecordFragment.newInstance(0),
        BiddingRecordFragment.newInstance(1),
        BiddingRecordFragment.newInstance(2)
    )

    private var mTabEntity = ArrayList<CustomTabEntity>()



    /**
     * Starts false, so the first tap sends 8, the second sends 9, and so on alternately. Switching
     * tabs does not reset it.
     */
    private var isBatch=false
    /**
     * Records the last selected tab. It is still 0 when initView applies it, so the first tab is
     * selected at start.
     */
    private var mIndex=0

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<BiddingDetailsActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_list)
        init()
    }

    override fun init() {
        initMenu()
        initView()
    }

    private fun initMenu() {
        titleMenu(R.mipmap.icon_menu_white_back, "竞价记录", R.mipmap.icon_batch_white, false, object :
            TitleMenuLayout.OnMenuClickListener{
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {
                doBatch()
            }

        })
    }

    /**
     * 批量操作
     */
    private fun doBatch() {
        if (!isBatch) {
            isBatch=true
            RxBus.instance.send(EventEntity(8))
        } else {
            isBatch=false
            RxBus.instance.send(EventEntity(9))
        }

    }

    private fun initView() {
        mAdapter= OrderPagerAdapter(this, fragments)
        viewPager?.let {
            // Swiping is disabled, so the page can only change through onTabSelect, which keeps
            // the tab and the page aligned.
            it.isUserInputEnabled = false
            // A limit equal to the page count (3) keeps every page created instead of rebuilding
            // it when the user switches tabs.
            it.offscreenPageLimit=titles.size
            it.adapter=mAdapter
        }

        for (i in titles.indices) {
            // Each title gets a TabEntity that uses the same launcher icon for both its selected
            // and unselected states.
            mTabEntity.add(TabEntity(titles[i], R.mipmap.ic_launcher, R.mipmap.ic_launcher))
        }
        tabLayout.setTabData(mTabEntity)
        //tab选择事件
        tabLayout.setOnTabSelectListener(object:OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                viewPager.currentItem=position
                mIndex=position
            }

            override fun onTabReselect(position: Int) {

            }

        })

        // Applies the stored index, which is 0 on creation, so the tab strip matches the pager's
        // first page.
        tabLayout.currentTab = mIndex

    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }
}
