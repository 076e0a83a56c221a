/*
 * Shows the details of one task plan picked by id. startAction passes the id as the "taskId"
 * extra, and onCreate inflates the layout and calls init, which sets up the title bar and then the
 * refresh header, observer and refresh listener. A non-empty id is stored on the view model and
 * starts a refresh, whose listener calls refreshDatas to request the details. The observer then
 * fills the views, switches the status view between content, empty and error, and ends the refresh
 * on every result.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.UTaskPlan
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.waybill.SearchTaskViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_task_details.*
import org.jetbrains.anko.internals.AnkoInternals

class SearchTaskDetailActivity : BaseActivity() {

    private val TAG = SearchTaskDetailActivity::class.java.simpleName

    /**
     * Created lazily on first use in initView, after setContentView, and scoped to this activity.
     */
    private val taskViewMode by lazy {
        ViewModelProviders.of(this).get(SearchTaskViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, taskId: String) {
            // The "taskId" key must match the key read back in initView.
            AnkoInternals.internalStartActivity(
                activity, SearchTaskDetailActivity::class.java, arrayOf("taskId" to taskId)
            )
            // Enter animation; onBackClick plays the mirrored pair when leaving.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    private var materialHeader: MaterialHeader? = null


    override fun init() {
        initMenu()
        initView()
    }

    private fun initMenu() {
        titleMenu("任务详情", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onRightMenuClick() {}

            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
    }

    private fun initView() {
        // The cast assumes the layout's refresh header is a MaterialHeader; any other header type
        // throws ClassCastException here.
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader!!.apply {
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.login_register_text_clolor)
            setShowBezierWave(true)
        }
        // Empty is the starting state; with a missing or blank id no request is sent, so the
        // screen stays empty.
        multipleStatusView.showEmpty()
        val taskId = intent.getStringExtra("taskId") ?: ""

        if (!TextUtils.isEmpty(taskId)) {
            taskViewMode.taskId = taskId
            // The request itself is sent by the refresh listener set below, through refreshDatas.
            refreshLayout.autoRefresh()
        }


        taskViewMode.taskDetailsLiveDate.observe(
            this, Observer<Result<ResponseEntity<UTaskPlan>>> { result ->
                LogUtil.d(TAG, result.toString())
                val data = result.getOrNull()
                // Content needs both a successful Result and code 0; a failed Result or any other
                // code shows the error state.
                if (data != null && data.code == 0) {
                    if (data.data != null) {
                        data.data?.let {
                            setData(it)
                        }
                        multipleStatusView?.showContent()
                    } else {
                        multipleStatusView?.showEmpty()
                    }
                } else {
                    multipleStatusView?.showError()
                    // Only a failed Result has an exception, so a server reply with a non-zero
                    // code shows the error view without a toast.
                    val error = result.exceptionOrNull()?.message
                    if (error != null) {
                        showToast(error)
                    }
                }
                // Runs for every outcome, so the header never stays spinning.
                refreshLayout.finishRefresh()

            })

        refreshLayout.setOnRefreshListener {
            refreshDatas()
        }

    }

    private fun refreshDatas() {
        // Token and id are read again on each refresh, so a pull-to-refresh repeats the same
        // query.
        val header = mapOf("Authorization" to "bearer ${taskViewMode.token}")
        val options = mapOf("id" to "${taskViewMode.taskId}")
        taskViewMode.taskDetails(
            RequestEntity(
                header, options
            )
        )
    }


    private fun setData(taskPlan: UTaskPlan) {
        // A string template writes a null part as the text "null".
        tv_start_addr.text = "${taskPlan.fromprovince}-${taskPlan.fromcity}-${taskPlan.fromarea}"
        tv_start_location.text = "${taskPlan.fromlocation}"
        tv_fhrname.text = taskPlan.shippername
        tv_fhr_phone.text = taskPlan.shipperphone
        tv_end_addr.text = "${taskPlan.toprovince}-${taskPlan.tocity}-${taskPlan.toarea}"
        tv_end_location.text = "${taskPlan.tolocation}"
        tv_shrname.text = taskPlan.consigneename
        tv_shr_phone.text = taskPlan.consigneephone
        tv_khm.text = taskPlan.customername
        tv_htbh.text = taskPlan.contractnum
        tv_hwmc.text = taskPlan.goodsname
        tv_hwfl.text = taskPlan.goodname
        // A null or empty unit becomes "", so a tasknum of 5 with no unit shows "5 " with a
        // trailing space.
        val taskunit = if (taskPlan.taskunit.isNullOrEmpty()) {
            ""
        } else {
            taskPlan.taskunit
        }
        tv_hwsl.text = "${taskPlan.tasknum} $taskunit"
        tv_dw.text = "${taskPlan.tasksurplusnum} $taskunit"
        tv_ssgs.text = taskPlan.companyname
        tv_hwms.text = taskPlan.goodsdescribe
        tv_bz.text = taskPlan.remarks
        tv_createtime.text = taskPlan.createtime

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_details)
        // init uses views from the inflated layout, so it must run after setContentView.
        init()
    }
}
