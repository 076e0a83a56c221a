/*
 * Lists the user's cars in a pull-to-refresh RecyclerView and opens CheckCarInfoActivity when an
 * item is tapped. initView sets up the refresh header, the adapter (backed by carViewModel.mList)
 * and the result observer, then shows the empty state. initData checks the token and starts an
 * automatic refresh, which runs refreshDatas: it clears mList and requests the cars. The
 * getMyCarsLiveData observer appends returned cars to that same list and switches
 * MultipleStatusView between the empty, content and error states. The view model's cache is
 * cleared when the view is destroyed.
 */
package com.quamero.jalnovan.fragment

import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.CheckCarInfoActivity
import com.quamero.jalnovan.adapter.CarListAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.interface_.OnCarItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.car.CarViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class AuthCarFragment : BaseFragment() {
    private val TAG: String = AuthCarFragment::class.java.simpleName
    companion object {
        fun newInstance(): AuthCarFragment {
            return AuthCarFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_auth
    }

    private val carViewModel by lazy {
        ViewModelProviders.of(this).get(CarViewModel::class.java)
    }

    /**
     * Assigned in initView; refreshDatas and the observer both use it, so initView must run before
     * any refresh.
     */
    private lateinit var carAdapter: CarListAdapter

    private var materialHeader: MaterialHeader? = null

    override fun initData() {

        val token = carViewModel.token
        if (token.isNullOrEmpty()) {
            "用户信息为空，请重新登陆！".showToast()
            return
        }
        // autoRefresh triggers the OnRefreshListener registered in initView, which is how the
        // first request is made.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initView(view: View) {
        // The cast fails with an exception unless the layout's refresh header is a MaterialHeader.
        materialHeader = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as MaterialHeader
        materialHeader!!.run {
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.login_register_text_clolor)
            setShowBezierWave(true)
        }
        //下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshDatas()
            }
        })

        // The adapter and the view model share mList, so clearing or appending to it changes what
        // the list shows once setData is called.
        carAdapter = CarListAdapter(requireActivity(), carViewModel.mList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = carAdapter
        carAdapter.setOnCarItemClickListener(object : OnCarItemClickListener{
            override fun onCarClick(pos: Int, carInfo: CarInfo) {
                CheckCarInfoActivity.startAction(requireActivity(), carInfo)
            }
        })
        initViewEvent()
        // The empty state is the starting display until the first result arrives.
        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
    }


    private fun initViewEvent(){
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // requireView() inside it refers to a live view.
        carViewModel.getMyCarsLiveData.observe(viewLifecycleOwner, Observer{ result ->
            LogUtil.d(TAG, result.toString())
            val carListRes = result.getOrNull()
            if (carListRes != null) {
                val data = carListRes.data
                // If a refresh returns no cars, the list is already cleared by refreshDatas, so
                // the empty state matches what is displayed.
                if(data.isNullOrEmpty()){
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                }else{
                    // Results are appended, not replaced; refreshDatas clearing mList first is
                    // what keeps repeated refreshes from duplicating cars.
                    carViewModel.mList.addAll(data)
                    carAdapter.setData(carViewModel.mList)
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }
            } else {
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                result.exceptionOrNull()?.message?.let { it.showToast() }
            }
            // Called on every result, success or failure, so the pull-to-refresh spinner always
            // stops.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })
    }
    /**
     * 刷新数据
     */
    private fun refreshDatas(){
        // The list is emptied and the adapter updated before the request, so the old cars
        // disappear while the new ones load.
        carViewModel.mList.clear()
        carAdapter.setData(carViewModel.mList)
        val req = mapOf("Authorization" to "bearer ${carViewModel.token}")
        carViewModel.getMyCars(RequestEntity(req, emptyMap()))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        carViewModel.clearTampCache()
    }

}
