/*
 * Shows a pull-to-refresh list of app messages inside a multi-state status view. initView styles
 * the refresh header and gives the RecyclerView an animator, a linear layout manager and an
 * adapter bound to the fragment's own list. initData then switches the status view to its empty
 * state. No code in this class fills the list or listens for a refresh, so the list stays empty.
 */
package com.jalnovan.library.ui.fragment

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.AppMsgEveEntity
import com.jalnovan.library.ui.adapter.AppMsgAdapter
import com.quamero.jalnovan.view.MultipleStatusView
import com.jalnovan.library.ui.view.RecyclerViewNoBugLinearLayoutManager
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * @ Describe：消息列表
 */
class JalnoVanMsgFragment : CBaseFragment() {

    private var mMultipleStatusView: MultipleStatusView? = null
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var mMaterialHeader: MaterialHeader? = null
    private var appMsgAdapter: AppMsgAdapter? = null
    /**
     * Owned by the fragment and handed to the adapter in initView; it starts empty.
     */
    private val list: ArrayList<AppMsgEveEntity> = ArrayList<AppMsgEveEntity>()

    companion object {
        fun newInstance(): JalnoVanMsgFragment {
            return JalnoVanMsgFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_jalnovan_msg_list
    }

    override fun initView(view: View) {
        // Uses requireView() rather than the view parameter, so the fragment's root view must
        // already be set when initView runs; otherwise requireView throws.
        smartRefreshLayout = requireView().findViewById(R.id.refreshLayout)
        // The cast requires the layout's refresh header to be a MaterialHeader; a missing or
        // different header throws here.
        mMaterialHeader = smartRefreshLayout?.getRefreshHeader() as MaterialHeader
        mMaterialHeader?.setProgressBackgroundColorSchemeResource(
            R.color.base_color_text_white
        );
        mMaterialHeader?.setColorSchemeResources(R.color.actionbar_color);//设置下拉刷新箭头颜色
        mMaterialHeader?.setShowBezierWave(true);//水滴阻尼效果
        mMultipleStatusView = requireView().findViewById(R.id.multipleStatusView)
        // The RecyclerView is looked up by the same id on each of these lines, so all of them
        // configure one view.
        requireView().findViewById<RecyclerView>(R.id.mecyclerView).itemAnimator = DefaultItemAnimator() //添加动画
        requireView().findViewById<RecyclerView>(R.id.mecyclerView).layoutManager =
            RecyclerViewNoBugLinearLayoutManager(
                activity
            )
        // activity!! throws if the fragment is detached at this point.
        appMsgAdapter = AppMsgAdapter(activity!!, list)
        requireView().findViewById<RecyclerView>(R.id.mecyclerView).adapter = appMsgAdapter
    }

    override fun initData() {
        // The list is still empty when this runs, so the empty state is shown.
        mMultipleStatusView?.showEmpty()
    }
}
