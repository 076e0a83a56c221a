/*
 * Shows the logged-in driver's cars in a pull-to-refresh list. On start it reads the token and the
 * stored user JSON from SPreference, takes the user id from it and asks RZCarPresenter for the
 * user info. The presenter answers through getUserInfo with a JSON string; its data object is
 * parsed into CpmttDriverInfo, and that object's car list feeds the ListView. The same request
 * runs again on pull-to-refresh and when an RxBus WAYBILL_USER_CAR event arrives. A missing token
 * or missing user info opens a dialog that can clear the stored login and route to the login page.
 */
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverCar
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.mvp.contract.RZCarContract
import com.jalnovan.library.mvp.presenter.RZCarPresenter
import com.jalnovan.library.ui.adapter.JalnoVanCarInfoAdapter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.quamero.jalnovan.view.MultipleStatusView
import com.jalnovan.library.utils.CRxBus
import com.jalnovan.library.utils.SPreference
import com.google.gson.GsonBuilder
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject

/**
 * 车辆信息页面
 */
class JalnoVanCarInfoActivity : CBaseActivity(), RZCarContract.View {

    /**
     * Attached in init and detached in onDestroy, so every request and callback falls between
     * those two points.
     */
    private val mPresenter by lazy { RZCarPresenter() }
    private var token: String? = null
    /**
     * Set only when the stored user info parses; refresh and bus reloads send it as it stands,
     * which may still be null.
     */
    private var userId: String? = null
    private var multipleStatusView: MultipleStatusView? = null
    /**
     * setDatas replaces this list rather than mutating it. Item clicks index into it, so it must
     * stay the same list the current adapter was built from.
     */
    var mCarList: ArrayList<CpmttDriverCar> = ArrayList<CpmttDriverCar>()
    private var materialHeader: MaterialHeader? = null
    private var smartRefreshLayout: SmartRefreshLayout? = null
    /**
     * One dialog fragment serves every loading, empty and error callback.
     */
    val loadingView=CLoadingDialogFragment.getInstance()
    private var compositeDisposable: CompositeDisposable? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_car_list)
        init()
    }

    private fun init() {
        mPresenter.attachView(this)
        smartRefreshLayout = findViewById(R.id.refreshLayout)
        // The layout's refresh header must be a MaterialHeader for this cast to succeed.
        materialHeader = smartRefreshLayout?.getRefreshHeader() as MaterialHeader
        materialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        materialHeader?.setColorSchemeResources(R.color.actionbar_color)
        materialHeader?.setShowBezierWave(true)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            val intent = Intent(this, JalnoVanAddNewCarActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }

        // With no token, the spinner is stopped before the dialog opens, so it does not keep
        // spinning behind it.
        smartRefreshLayout?.setOnRefreshListener {
            if (token.isNullOrEmpty()) {
                smartRefreshLayout?.finishRefresh()
                showMsgView("Token为空，请重新登陆！")
                return@setOnRefreshListener
            }
            val fields = JSONObject()
            fields.put("userId", userId)
            mPresenter.getUserInfo(fields, token!!)

        }
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        // The position maps straight to mCarList because setDatas builds the adapter from that
        // same list.
        findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, v, position, _ ->
            val car = mCarList[position]
            val intent = Intent(this, JalnoVanUpdateCarActivity::class.java)
            intent.putExtra("entity", car)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }

        // The listeners above are registered before this check, so the screen keeps its back and
        // add buttons even when init returns early.
        token = SPreference.getInstance(this).token
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val user = SPreference.getInstance(this).userinfo
        if (user!!.isNotEmpty()) {
            // Gson reads dates in the stored JSON using this pattern.
            val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
            val userInfo = gson.fromJson<CpmttDriverInfo>(user, CpmttDriverInfo::class.java)
            if (userInfo != null) {
                userId = userInfo.id
                val fields = JSONObject()
                fields.put("userId", userInfo.id)
                mPresenter.getUserInfo(fields, token!!)
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }
        // Reached only when a token exists, so an early return leaves the activity with no bus
        // subscription.
        initBus()
    }


    private fun initBus() {
        //注册事件集合
        compositeDisposable = CompositeDisposable()
        // Events are delivered on the main thread. Only WAYBILL_USER_CAR triggers a reload; every
        // other event is ignored.
        val disposable = CRxBus.getInstance().toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> {
                if (it is RxBusEvent) {
                    if (it.type === RxBusEvent.Event.WAYBILL_USER_CAR) {
                        val fields = JSONObject()
                        fields.put("userId", userId)
                        mPresenter!!.getUserInfo(fields, token!!)
                    }
                }
            })
        compositeDisposable?.add(disposable)
    }

    private fun showMsgView(msg: String) {
        // Confirming clears the token, userId and userinfo, opens /app/login and closes this
        // screen. Declining only dismisses the dialog and leaves the user here.
        alert (msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@JalnoVanCarInfoActivity).token = null
                SPreference.getInstance(this@JalnoVanCarInfoActivity).userId = null
                SPreference.getInstance(this@JalnoVanCarInfoActivity).userinfo = null
                //应用内跳转
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        // Clearing the disposables ends the bus subscription, so events stop triggering reloads
        // after destruction.
        compositeDisposable?.clear()
    }

    /**
     * This contract callback and the next two do nothing on this screen.
     */
    override fun upLoadUserImg(url: String) {

    }

    override fun saveDriverInfo(data: String) {

    }

    override fun saveDriverCarInfo(data: String) {

    }

    /**
     * Expects {"code", "msg", "data"}. A code of 200 parses data into the list; any other code
     * toasts msg, so {"code":500,"msg":"x"} shows "x". A missing key throws JSONException, which
     * is only printed, and the shown list stays unchanged.
     */
    override fun getUserInfo(data: String) {
        // The spinner stops before parsing, so it also stops when parsing fails.
        smartRefreshLayout?.finishRefresh()
        try {
            val jsonObject = JSONObject(data)
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code == 200) {
                val dataObjs = jsonObject.getJSONObject("data")
                val objStr = dataObjs.toString()!!
                if (objStr.isNotEmpty()) {
                    val gson = GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create()
                    val userInfo = gson.fromJson<CpmttDriverInfo>(dataObjs.toString(), CpmttDriverInfo::class.java)
                    if (userInfo != null) {
                        setDatas(userInfo)
                    }
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * A null or empty list clears the shown list and returns early.
     */
    private fun setDatas(userInfo: CpmttDriverInfo) {
        // Otherwise the returned list becomes mCarList itself, and each call builds a fresh
        // adapter.
        val cars = userInfo.cpmttDriverCarList
        if (cars == null || cars.size == 0) {
            mCarList = ArrayList<CpmttDriverCar>()
            findViewById<ListView>(R.id.listView)!!.adapter = JalnoVanCarInfoAdapter(this, mCarList)
            return
        } else {
            mCarList = cars
            val adapter = JalnoVanCarInfoAdapter(this, mCarList)
            findViewById<ListView>(R.id.listView)!!.adapter = adapter
        }
    }


    /**
     * Each loading-state callback also stops the pull-to-refresh spinner, so the spinner and the
     * dialog are never shown together.
     */
    override fun showLoading() {
        smartRefreshLayout?.finishRefresh()
        loadingView.showF(supportFragmentManager, "carinfoView")

    }

    override fun dismissLoading() {
        smartRefreshLayout?.finishRefresh()
        loadingView.dismissAllowingStateLoss()
    }

    /**
     * The list is left as it was; only the dialog and spinner are cleared.
     */
    override fun showEmpty() {
        smartRefreshLayout?.finishRefresh()
        loadingView.dismissAllowingStateLoss()
    }

    override fun showError(errorMsg: String) {
        loadingView.dismissAllowingStateLoss()
        smartRefreshLayout?.finishRefresh()
        val toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * A token timeout reuses the same dialog as a missing token, so confirming also clears the
     * stored login.
     */
    override fun tokenTimeOut() {
        showMsgView("token为空，请重新登陆")
    }
}
