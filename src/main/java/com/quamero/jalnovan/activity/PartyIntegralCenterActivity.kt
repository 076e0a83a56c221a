/*
 * Shows the signed-in user's point balance, party membership status and a list of point tasks, and
 * routes taps to record, exchange, ranking and task screens. onCreate sets the layout and calls
 * init, which sets up the title bar, fires two token-authorised requests, then registers observers
 * on the view model's two LiveData results. The score-account result fills the balance and task
 * list, and the party-check result stores the user and status in the view model. Both results
 * refresh the status label through setUserStatus and dismiss the shared loading popup.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.IntegralTaskAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.ItemEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.IntegralTaskEntity
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.UserIntegralEntity
import com.quamero.jalnovan.ui.partybuild.IntegralCenterViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import org.jetbrains.anko.startActivity

class PartyIntegralCenterActivity : BaseActivity(), View.OnClickListener {
    private val TAG = PartyIntegralCenterActivity::class.java.simpleName

    /**
     * Created on first use, so the popup exists only once initViews or an observer touches it.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(this)
    }
    private lateinit var adapter:IntegralTaskAdapter

    /**
     * Scoped to this activity through ViewModelProviders, so the token, partyUser and partyStatus
     * it holds are shared by every method here.
     */
    private val integralCenterViewModel: IntegralCenterViewModel by lazy {
        ViewModelProviders.of(this).get(IntegralCenterViewModel::class.java)
    }

    private fun initEvent() {
        findViewById<RelativeLayout>(R.id.layout_record).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_jfdh).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_integral).setOnClickListener(this)

        // Registered after initViews has already sent the requests; a LiveData observer still
        // receives the latest value once the activity is active.
        integralCenterViewModel.scoreaccountLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val data = result.getOrNull()
            if (data != null) {
                setData(data.data)
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            // Whichever of the two responses arrives first hides the popup, including on failure.
            loadingView.dismiss()
        })

        integralCenterViewModel.partyCheckLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val data = result.getOrNull()
            // A party-check reply counts as success only when its code is 0; otherwise only a
            // thrown exception's message is shown.
            if (data != null && data.code == 0) {
                setPartyInfo(data.data)
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })
    }

    private fun initMenu() {
        titleMenu("个人中心", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    private fun initViews() {
        val token = integralCenterViewModel.token
        // With no token, neither request is sent and the loading popup is never shown, but init
        // still runs initEvent afterwards.
        if (token == null || token.isEmpty()) {
            showToast("token信息为空")
            return
        }
        // Both requests use the same header with an empty second map, e.g. token "abc" gives
        // "bearer abc".
        val header = mapOf("Authorization" to "bearer " + token)
        loadingView.show()
        integralCenterViewModel.scoreaccount(RequestEntity(header, emptyMap()))
        integralCenterViewModel.partyCheck(RequestEntity(header, emptyMap()))
    }

    private fun setData(data: UserIntegralEntity) {
        // The name is written only if the party-check reply has already stored partyUser;
        // setPartyInfo itself never sets the name.
        integralCenterViewModel.partyUser?.run {
            findViewById<TextView>(R.id.tv_party_name).text = username
        }
        setUserStatus()

        data.totalBalance.let {
            findViewById<TextView>(R.id.tv_wdjf).text = "$it"
        }

        // The task list comes from ItemEntity.integralTask, not from the response, and a new
        // adapter is built on each score-account result.
        adapter =  IntegralTaskAdapter(ItemEntity.integralTask)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        adapter.setOnListItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
               if (entity is IntegralTaskEntity){
                   // Type 1 opens PartyActionActivity and type 2 opens PartyPowerActivity; any
                   // other type or a non-task item does nothing.
                   when( entity.type) {
                       1 -> {
                           PartyActionActivity.startAction(this@PartyIntegralCenterActivity)
                       }
                       2 -> {
                           PartyPowerActivity.startAction(this@PartyIntegralCenterActivity)
                       }
                   }
               }
            }
        })
    }

    private fun setPartyInfo(entity: PartyUserVerify) {
        // Storing the user and status in the view model lets a later setData call read them.
        integralCenterViewModel.partyUser = entity
        val status = entity.status
        integralCenterViewModel.partyStatus = status
        setUserStatus()
    }

    private fun setUserStatus() {
        val partyStatus = integralCenterViewModel.partyStatus
        // Codes 1 to 5 each map to a fixed label; any other value, including the view model's
        // initial one, leaves the label unchanged.
        when (partyStatus) {
            1 -> findViewById<TextView>(R.id.tv_party_status).text =
                "未注册"
            2 -> findViewById<TextView>(R.id.tv_party_status).text =
                "待审核"
            3 -> findViewById<TextView>(R.id.tv_party_status).text =
                "党员"
            4 -> findViewById<TextView>(R.id.tv_party_status).text =
                "驳回"
            5 -> findViewById<TextView>(R.id.tv_party_status).text =
                "群众"
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * Order matters: initViews needs the view model's token, and initEvent's observers rely on the
     * requests it sends.
     */
    override fun init() {
        initMenu()
        initViews()
        initEvent()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<PartyIntegralCenterActivity>()
            // Called on the launching activity right after startActivity, so the slide animations
            // match the reverse ones used by the back button.
            activity.overridePendingTransition(
                    R.anim.slide_from_right,
                    R.anim.slide_to_left
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_integral_center)
        init()
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id falls through without action.
        when (v?.id) {
            R.id.layout_record -> {
                PartyIntegralRrcordActivity.startAction(this)
            }  // 积分记录
            R.id.tv_jfdh -> {
                PartyIntegralShopActivity.startAction(this)
            }// 积分兑换
            R.id.layout_integral -> {
                IntegralRankingListActivity.startAction(this)
            }// 排行榜
        }
    }

}
