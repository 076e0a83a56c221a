/*
 * Shows the signed-in driver's wallet balance and hosts two tabbed pages of withdrawal
 * information, plus links to the bank card and withdrawal screens. On creation it reads the token
 * and the stored user-info JSON from SPreference, then asks WalletPresenter for fresh user data.
 * The presenter answers through getUserInfo, which writes the balance into tv_money. An RxBus
 * subscription repeats that request whenever a WAYBILL_USER_PRICE event arrives. Missing
 * credentials or a token timeout open a dialog that can wipe the stored session and route to
 * login.
 */
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.mvp.contract.WalletContract
import com.jalnovan.library.mvp.presenter.WalletPresenter
import com.jalnovan.library.ui.adapter.OrderPagerAdapter
import com.jalnovan.library.ui.fragment.JalnoVanWTXInfoFragment
import com.jalnovan.library.ui.fragment.JalnoVanYTXInfoFragment
import com.jalnovan.library.ui.view.JalnoVanVPScrollView
import com.jalnovan.library.utils.CRxBus
import com.jalnovan.library.utils.SPreference
import com.google.android.material.tabs.TabLayout
import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject

class JalnoVanWalletActivity : CBaseActivity(), WalletContract.View {

    /**
     * Created on first use in init, which attaches this activity as the view before any request is
     * made.
     */
    private val mPresenter: WalletPresenter by lazy {
        WalletPresenter()
    }

    private lateinit var mTextBankCard: TextView
    private lateinit var mTextTx: TextView
    private lateinit var mTabLayout: TabLayout  //分类tab
    private lateinit var mViewPager: JalnoVanVPScrollView//viewpager
    private lateinit var fragmentList: ArrayList<Fragment>  //fragment列表
    private lateinit var tabTitles: Array<String>  //标题列表
    private lateinit var mAdapter: OrderPagerAdapter
    private var token: String? = null
    /**
     * Holds the user id parsed from the stored user info; the RxBus handler reuses it for later
     * balance requests.
     */
    private var id: String? = null
    private var mCompositeDisposable: CompositeDisposable? = null  //rxbus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_wallet)
        init()
    }

    private fun init() {
        // Attach must come before getUserInfo so the presenter's reply has a view to call back.
        mPresenter.attachView(this)
        //获取token
        token = SPreference.getInstance(this).token
        // An empty token ends init here, so no views, listeners or bus subscription are set up and
        // mCompositeDisposable stays null.
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        //获取用户信息
        val result = SPreference.getInstance(this).userinfo
        // The stored user info is JSON for CpmttDriverInfo; Gson uses the same date format as the
        // server response parsed in getUserInfo.
        if (result!!.isNotEmpty()) {
            val mJson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
            val responseBean = mJson.fromJson(result, CpmttDriverInfo::class.java)
            if (responseBean != null) {
                // The id is kept even if the request below fails, so a later bus event can retry
                // with it.
                id = responseBean.id
                //获取钱包余额
                val getUserInfoParams = JSONObject()
                getUserInfoParams.put("userId", responseBean.id)
                mPresenter.getUserInfo(getUserInfoParams, token!!)
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }

        mTextBankCard = findViewById(R.id.tv_bankcard)
        mTextTx = findViewById(R.id.tv_tx)
        mTabLayout = findViewById(R.id.tabLayout)
        mViewPager = findViewById(R.id.viewPager)
        // A limit of 2 keeps both pages in memory, so switching tabs does not recreate either
        // fragment.
        mViewPager.setOffscreenPageLimit(2)

        fragmentList = arrayListOf()
        fragmentList.add(JalnoVanYTXInfoFragment.newInstance())
        fragmentList.add(JalnoVanWTXInfoFragment.newInstance())

        // Index 0 pairs with JalnoVanYTXInfoFragment and index 1 with
        // JalnoVanWTXInfoFragment, matching fragmentList.
        tabTitles = arrayOf("已提现", "未提现")

        mTabLayout.tabMode = TabLayout.MODE_FIXED
        mTabLayout.addTab(mTabLayout.newTab().setText(tabTitles[0]))
        mTabLayout.addTab(mTabLayout.newTab().setText(tabTitles[1]))
        mAdapter = OrderPagerAdapter(supportFragmentManager, fragmentList, tabTitles)
        mViewPager.adapter = mAdapter
        mViewPager.setOffscreenPageLimit(2)
        // setupWithViewPager removes the existing tabs and rebuilds them from the adapter's page
        // titles, keeping tab selection and page swipes in step.
        mTabLayout.setupWithViewPager(mViewPager)

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        mTextBankCard.setOnClickListener {
            val intent = Intent(this, JalnoVanCardActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
        mTextTx.setOnClickListener {
            val intent = Intent(this, JalnoVanTXActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
        initBus()
    }

    /**
     * 订阅RxBus，收到WAYBILL_USER_PRICE事件后重新获取钱包余额
     */
    private fun initBus() {
        // A new container per init; onDestroy clears it to end the subscription.
        mCompositeDisposable = CompositeDisposable()
        val disposable = CRxBus.getInstance().toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { o ->
                if (o is RxBusEvent) {
                    // Any other event type or object on the bus is ignored.
                    if (o.type == RxBusEvent.Event.WAYBILL_USER_PRICE) {
                        //获取钱包余额
                        val getUserInfoParams = JSONObject()
                        getUserInfoParams.put("userId", id)
                        // Runs on the main thread because of observeOn, and sends the same request
                        // as init, so the reply refreshes tv_money.
                        mPresenter.getUserInfo(getUserInfoParams, token!!)
                    }
                }
            }
        mCompositeDisposable!!.add(disposable)
    }

    /**
     * Shared by every failure path: missing token, missing user info and token timeout.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                // Clearing the token, user id and user info means the next launch of this screen
                // stops at the empty-token check instead of reusing stale data.
                SPreference.getInstance(this@JalnoVanWalletActivity).setToken(null)
                SPreference.getInstance(this@JalnoVanWalletActivity).setUserId(null)
                SPreference.getInstance(this@JalnoVanWalletActivity).setUserinfo(null)
                // Routes by ARouter path to the login screen and then closes this activity; the
                // negative button only dismisses the dialog.
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {}
        }.show()
    }

    /**
     * Expects JSON with an integer code, a msg string and, on success, a data object in
     * CpmttDriverInfo form.
     */
    override fun getUserInfo(data: String) {
        Log.e("getUserInfo", "getUserInfo=$data")
        try {
            val mJson = JSONObject(data)
            // If code or msg is absent, getInt or getString throws JSONException, the catch below
            // handles it, and nothing is shown.
            val code: Int = mJson.getInt("code")
            val msg: String = mJson.getString("msg")
            if (code == 200) {
                val userinfo = mJson.getJSONObject("data")
                val result = userinfo.toString()
                if (result.isNotEmpty()) {
                    var mJson = GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create()
                    // Only walletCount is used from the parsed object; for example, data
                    // {"walletCount":"12.50"} shows 12.50.
                    val responseBean = mJson.fromJson(userinfo.toString(), CpmttDriverInfo::class.java)
                    if (responseBean != null) {
                        (findViewById(R.id.tv_money) as TextView).setText(responseBean.walletCount)
                    }
                }
            } else {
                // Any code other than 200 shows the server's msg, for example a 500 with msg
                // "error" toasts "error".
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Called by the presenter when the server reports an expired token; it offers the same logout
     * dialog.
     */
    override fun tokenTimeOut() {
        showMsgView("token为空、请重新登陆")
    }

    /**
     * Detaching first stops presenter callbacks; clearing the disposables then ends the bus
     * subscription, and the safe call covers the case where init returned early.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        mCompositeDisposable?.clear()
    }

    /**
     * Left empty, so no loading indicator appears while a balance request is running.
     */
    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun showEmpty() {

    }

    /**
     * Request errors reported by the presenter appear only as a short toast; the balance text
     * keeps its previous value.
     */
    override fun showError(errorMsg: String) {
        val toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT)
        toast.show()
    }

}
