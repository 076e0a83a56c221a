/*
 * Shows two fragments in a pager whose page follows a two-entry tab strip, and adds a title bar
 * whose right button asks for confirmation before opening CertificationDriverActivity. onCreate
 * sets the layout and then calls init, which sets up the title bar and then the pager and tabs.
 * User swiping is turned off, so a tab selection is the only thing that changes the page, and
 * mIndex records which tab that was.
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
import com.quamero.jalnovan.fragment.AuthCarFragment
import com.quamero.jalnovan.fragment.AuthDriverFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TitleMenuLayout

import kotlinx.android.synthetic.main.activity_auth_info.*

import org.jetbrains.anko.startActivity

class CheckAuthActivity : BaseActivity() {

    private lateinit var mAdapter: OrderPagerAdapter
    /**
     * Index of the selected tab. It starts at 0 so the first page shows, and onTabSelect updates
     * it.
     */
    private var mIndex: Int = 0
    private val titles = arrayOf("承运人信息", "车辆信息")
    /**
     * Page i belongs to tab i, so this order must match titles. Both fragments are created once,
     * when the activity is constructed.
     */
    private val fragments = arrayListOf<Fragment>(
                AuthDriverFragment.newInstance(),
                AuthCarFragment.newInstance()
            )

    private var mTabEntity = ArrayList<CustomTabEntity>()

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<CheckAuthActivity>()
            // Called right after startActivity so the slide-in animation applies to this
            // transition.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? = titleLayout

    private fun initMenu() {
        titleMenu(R.mipmap.icon_menu_white_back, "认证信息", R.mipmap.icon_rz_white_new, false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {
                showRestAuthView("重新提交实名认证需要后台进行审核，确定重新认证？")
            }
        })
    }

    private fun initView() {
        mAdapter = OrderPagerAdapter(this,fragments)

        viewPager?.apply {
            // With swiping off, pages change only through tab selection, so the tab strip and the
            // pager cannot drift apart.
            isUserInputEnabled = false
            // titles.size is 2, so both fragments are kept alive off screen instead of being
            // rebuilt on each switch.
            offscreenPageLimit = titles.size
            adapter = mAdapter
        }

        for (i in titles.indices) {
            mTabEntity.add(TabEntity(titles[i], R.mipmap.ic_launcher, R.mipmap.ic_launcher))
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

        // Highlights the tab that matches mIndex, which is 0 when the activity starts.
        tabLayout.currentTab = mIndex
    }

    private fun showRestAuthView(msg: String) {
        DialogView.showView(msg, supportFragmentManager, "RestAuthView",object : OnAcceptAgreListener {
            override fun onSelect() {
                // The new activity opens on top of this one, which stays on the back stack.
                CertificationDriverActivity.startAction(this@CheckAuthActivity)
            }

            override fun onCancel() {
            }
        })
    }


    override fun init() {
        initMenu()
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because titleLayout, viewPager and tabLayout are
        // looked up in it.
        setContentView(R.layout.activity_auth_info)
        init()

    }
}
