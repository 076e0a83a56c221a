/*
 * A screen that assigns a waybill for one task. It reads the task ID from the launching intent,
 * loads the user's vehicles with a bearer-token request, lets the user pick a plate and enter a
 * quantity, and then submits the assignment. The view model holds the shared state: the token, the
 * task ID, the plate list and the selected plate. The UI and the observers write that state, and
 * the submit step reads it. Each request shows the loading view, and its observer dismisses the
 * view whatever the result.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.MainActivity
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.waybill.AppointWaybillViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TipsView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_appoint_waybill.*
import org.jetbrains.anko.startActivity

class AppointWaybillActivity : BaseActivity() {

    private val TAG = javaClass.simpleName

    /**
     * Scoped to this activity through ViewModelProviders, so the fields set here are the ones read
     * back when submitting.
     */
    private val appointWaybillViewModel by lazy {
        ViewModelProviders.of(this).get(AppointWaybillViewModel::class.java)
    }
    private val loadingView by lazy {
        LoadingViewUtil.init(this)
    }

    override fun getTitleMenu(): TitleMenuLayout? = titleLayout

    /**
     * initView must run before a submit can pass its task-ID check. initEvent registers the
     * observers before initData starts the vehicle request.
     */
    override fun init() {
        initMenu()
        initView()
        initEvent()
        initData()
    }

    private fun initData() {
        // With no token, no request is sent, so the plate list stays empty and tapping the plate
        // field shows the empty-vehicles toast.
        if (appointWaybillViewModel.token.isNullOrEmpty()) {
            "用户信息为空，请重新登陆！".showToast()
            return
        }
        // The header value is "bearer " followed by the token; doSubmit builds the same header.
        val headers = mapOf("Authorization" to "bearer " + appointWaybillViewModel.token)
        loadingView.show()
        appointWaybillViewModel.getMyCars(RequestEntity(headers,
            emptyMap()))
    }

    private fun initView() {
        // A missing extra becomes an empty string, and an empty ID leaves the view model's taskId
        // untouched, so doSubmit rejects it if it is still empty.
        val taskId = intent.getStringExtra("taskId") ?: ""
        if (taskId.isNotEmpty()) {
            appointWaybillViewModel.taskId = taskId
        }
    }

    private fun showSelectCphView() {
        if (appointWaybillViewModel.cars.isNotEmpty()) {
            XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .maxHeight(800)
                .asCenterList("选择车辆",
                    appointWaybillViewModel.cars.toTypedArray(),
                    null,
                    -1
                ) { position, text ->
                    tv_cph.text = text
                    // The chosen text is stored as well as shown, because doSubmit sends the view
                    // model field, not the label.
                    appointWaybillViewModel.licenseplateno = text
                }.show()
        }else{
            "车辆为空".showToast()
        }
    }

    private fun initEvent() {
        appointWaybillViewModel.appointWaybillLiveData.observe(this,
            Observer { result ->
                LogUtil.d(TAG, result.toString())
                // getOrNull yields null for a failed result, so only a response with code 0 counts
                // as success.
                val responseEntity = result.getOrNull()
                if (responseEntity?.code == 0) {
                    showSuccessView()
                } else {
                    result.exceptionOrNull()?.message?.showToast()
                }
                loadingView.dismiss()
            })

        appointWaybillViewModel.getMyCarsLiveData.observe(this,
            Observer { result ->
                LogUtil.d(TAG, result.toString())
                val responseEntity = result.getOrNull()
                if (responseEntity?.code == 0) {
                    // The list is replaced with the returned plates, and the first one is
                    // preselected as the default vehicle.
                    appointWaybillViewModel.cars.clear()
                    // Runs only when code is 0, so responseEntity is known to be non-null here.
                    responseEntity.data.forEach {
                        appointWaybillViewModel.cars.add(it.licenseplateno)
                    }
                    // An empty returned list leaves the label and the previously selected plate
                    // unchanged.
                    if (appointWaybillViewModel.cars.isNotEmpty()) {
                        val fistCph = appointWaybillViewModel.cars.get(0)
                        tv_cph.text = fistCph
                        appointWaybillViewModel.licenseplateno = fistCph
                    }
                } else {
                    result.exceptionOrNull()?.message?.showToast()
                }
                loadingView.dismiss()
            })
        // The plate text and its icon open the same picker.
        tv_cph.setOnClickListener {
            showSelectCphView()
        }
        img_cph.setOnClickListener {
            showSelectCphView()
        }

        tv_submit.setOnClickListener {
            doSubmit()
        }

    }

    /**
     * The checks run in order, and the first failure shows a toast and returns without sending
     * anything.
     */
    private fun doSubmit() {
        if (appointWaybillViewModel.taskId.isNullOrEmpty()) {
            "任务ID为空".showToast()
            return
        }
        if (appointWaybillViewModel.licenseplateno.isNullOrEmpty()) {
            "车牌号为空".showToast()
            return
        }
        val inputWeight = input_weight.text.toString()
        if (inputWeight.isEmpty()) {
            "请输入单位数量".showToast()
            return
        }
        var weight = 0.0
        // For input such as "abc", the toast fires but weight stays 0.0, so the range check below
        // rejects it too and a second toast appears.
        try {
            weight = inputWeight.toDouble()
        } catch (e: Exception) {
            "单位数量格式错误".showToast()
        }
        // The range is exclusive at both ends: "50" and "0" are rejected, while "49.5" is
        // accepted.
        if (weight <= 0 || weight >= 50) {
            "请输入正确单位数量".showToast()
            return
        }
        val headers = mapOf("Authorization" to "bearer " + appointWaybillViewModel.token)
        // All query values are sent as strings. Both nullable fields were already checked as
        // non-empty above.
        val queryMap = mapOf(
            "taskId" to appointWaybillViewModel.taskId.toString(),
            "licenseplateno" to appointWaybillViewModel.licenseplateno.toString(),
            "weight" to weight.toString())
        loadingView.show()
        appointWaybillViewModel.appointWaybill(RequestEntity(headers, queryMap))
    }

    private fun initMenu() {
        // Back closes the screen with the reverse of the slide used in startAction. The right menu
        // does nothing.
        titleMenu("选择货源", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(
                    R.anim.slide_from_left,
                    R.anim.slide_to_right
                )
            }

            override fun onRightMenuClick() {
            }
        })
    }

    private fun showSuccessView() {
        // Only the positive button is handled. It opens MainActivity on tab 0 and then finishes
        // this screen.
        TipsView.showView(
            "派单成功！请到运单列表查看。",
            supportFragmentManager,
            "AppointWaybillView",
            object : OnButtonClickListener {
                override fun onPositiveClick() {
                    startActivity<MainActivity>("currTabIndex" to 0)
                    overridePendingTransition(
                        R.anim.slide_from_right,
                        R.anim.slide_to_left
                    )
                    finish()
                }
            }
        )
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, taskId: String) {
            activity.startActivity<AppointWaybillActivity>("taskId" to taskId)
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init(), because the synthetic view references in init
        // resolve against it.
        setContentView(R.layout.activity_appoint_waybill)
        init()
    }
}
