/*
 * Shows one party message fetched by its id and lets the user delete it. `startAction` passes the
 * id as an extra. `onCreate` then runs `init`, which calls `initEvent` before `initData`.
 * `initEvent` copies the id into the view model and registers observers for both requests, so the
 * id is set before any request parameters are built. Each request shows the shared loading popup,
 * and its observer dismisses it once a result arrives.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.logic.model.PartyMsgEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.partybuild.PartyMsgViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 党建消息-详细信息
 *
 */
class PartyMsgDeatilsActivity : BaseActivity() {

    override fun getTitleMenu(): TitleMenuLayout? {
        return null
    }

    /**
     * Log tag used by both LiveData observers.
     */
    private val TAG = PartyMsgDeatilsActivity::class.java.simpleName

    /**
     * Created on first use and shared by the get and delete requests; each observer dismisses it
     * whatever the outcome.
     */
    private val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(this) }

    private val partyMsgViewModel by lazy {
        ViewModelProviders.of(this).get(PartyMsgViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_msg_details)
        init()
    }

    override fun init() {
        initEvent()
        initData()
    }

    private fun initEvent() {
        // Without an "id" extra this is 0, and "0" is then sent as the request id.
        partyMsgViewModel.id = intent.getIntExtra("id", 0)
        findViewById<RelativeLayout>(R.id.layout_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        findViewById<TextView>(R.id.right_menu).setOnClickListener {
            doDelMsg()
        }
        // A server code of 0 counts as success. Any other code, or a failed result, falls to the
        // else branch.
        partyMsgViewModel.messageDelLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            if (it.getOrNull()?.code == 0) {
                showToast("删除成功")
                // Broadcasts `EventEntity(16)` on `RxBus` so subscribers elsewhere can react to
                // the deletion before this screen closes.
                RxBus.getInstance().send(EventEntity(16))
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            } else {
                // A result that succeeded with a non-zero code has no exception, so nothing is
                // toasted and the popup just closes.
                val msg = it.exceptionOrNull()?.message
                if (msg != null) {
                    showToast(msg)
                }
            }
            loadingView.dismiss()
        })
        partyMsgViewModel.messageGetLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val data = it.getOrNull()
            if (data?.code == 0) {
                // Only a zero code fills the title, content and time views; otherwise they keep
                // their layout defaults.
                setData(data.data)
            } else {
                val msg = it.exceptionOrNull()?.message
                if (msg != null) {
                    showToast(msg)
                }
            }
            loadingView.dismiss()
        })
    }

    private fun doDelMsg() {
        // Builds the same bearer header and id parameter as `initData`.
        val headers = mapOf("Authorization" to "bearer ${partyMsgViewModel.token}")
        val params = mapOf("id" to "${partyMsgViewModel.id}")
        loadingView.show()
        partyMsgViewModel.messageDel(
            RequestEntity(
                headers, params
            )
        )
    }

    private fun setData(data: PartyMsgEntity) {
        findViewById<TextView>(R.id.tv_msg_title).text = data.title
        findViewById<TextView>(R.id.tv_msg_content).text = data.content
        findViewById<TextView>(R.id.tv_time).text = data.createDateTime
    }


    /**
     * 初始化数据
     */
    private fun initData() {
        // A null or empty token stops here before the popup is shown, so no request is made and
        // the views stay unfilled.
        if (partyMsgViewModel.token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        val headers = mapOf("Authorization" to "bearer ${partyMsgViewModel.token}")
        val params = mapOf("id" to "${partyMsgViewModel.id}")
        loadingView.show()
        partyMsgViewModel.messageGet(
            RequestEntity(
                headers, params
            )
        )
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, id: Int) {
            // The id travels as the "id" extra that `initEvent` reads. The slide-in animation
            // mirrors the slide-out used when closing.
            AnkoInternals.internalStartActivity(
                activity, PartyMsgDeatilsActivity::class.java, arrayOf("id" to id)
            )
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

}
