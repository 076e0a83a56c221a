/*
 * Shows exception waybills split into two tabs, unprocessed and processed, each backed by its own
 * DeductFragment. The fragments sit in a pager whose swiping is turned off, so the tab bar is the
 * only way to switch pages. Selecting a tab moves the pager and records the position in mIndex,
 * which also sets the starting tab.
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
import com.quamero.jalnovan.fragment.DeductFragment
import com.quamero.jalnovan.view.TitleMenuLayout
import com.quamero.jalnovan.view.TitleMenuLayout.OnMenuClickListener
import kotlinx.android.synthetic.main.layout_deduct_main.*
import org.jetbrains.anko.startActivity

class DeductActivity : BaseActivity() {

    private lateinit var mAdapter: OrderPagerAdapter
    private var mIndex = 0
    /**
     * Tab order must match fragments: index 0 is paired with DeductFragment.newInstance(0) and
     * index 1 with newInstance(1).
     */
    private val titles = arrayOf("未处理", "已处理")
    private val fragments =
        arrayListOf<Fragment>(DeductFragment.newInstance(0), DeductFragment.newInstance(1))

    private var mTabEntity = ArrayList<CustomTabEntity>()

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<DeductActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private fun initMenu() {
        titleMenu("异常运单", false, object : OnMenuClickListener {
            override fun onRightMenuClick() {

            }

            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

        })
    }

    private fun initView() {

        mAdapter = OrderPagerAdapter(this, fragments)

        viewPager?.let {
            // With swiping disabled, the pager and tab bar cannot fall out of step through a
            // gesture.
            it.isUserInputEnabled = false
            // A limit equal to the tab count (2) keeps both fragments alive, so switching tabs
            // does not rebuild either one.
            it.offscreenPageLimit = titles.size
            it.adapter = mAdapter
        }

        for (i in titles.indices) {
            // Every tab uses the launcher icon for both its selected and unselected states.
            mTabEntity.add(TabEntity(titles[i], R.mipmap.ic_launcher, R.mipmap.ic_launcher))
        }

        tabLayout.setTabData(mTabEntity)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager!!.setCurrentItem(position)
                mIndex = position
            }

            override fun onTabReselect(position: Int) {

            }
        })

        // Applies the initial position (0 unless changed earlier) after the tab data is set; the
        // pager starts on its first page by default, which matches index 0.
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
        setContentView(R.layout.layout_deduct_main)
        init()
    }

}
