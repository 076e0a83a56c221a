/*
 * Shows a paged list of SuggestionEntity records fetched from the complainList service, with
 * pull-to-refresh and load-more on scroll. init reads the token and user info from SPreference,
 * wires the views and listeners, then calls refresh and subscribes to the bus. refresh fetches
 * page 1 and replaces the list, while loadMore fetches the next page and appends to it. Both parse
 * the JSON by hand and pass data.list to setDatas, which fills mList and hands it to the adapter.
 * Every subscription goes into mCompositeDisposable, which onDestroy clears, and a 401 code or
 * missing login data opens showMsgView, which can wipe the stored login.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.entity.SuggestionEntity
import com.jalnovan.library.ui.adapter.MySuggAdapter
import com.quamero.jalnovan.view.MultipleStatusView
import com.jalnovan.library.ui.view.RecyclerViewNoBugLinearLayoutManager
import com.jalnovan.library.utils.CRxBus
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JalnoVanSuggListActivity : CBaseActivity() {


    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var mMaterialHeader: MaterialHeader? = null
    private var adapter: MySuggAdapter? = null
    /**
     * One-based page index sent to the server. refresh resets it to 1 and loadMore advances it.
     */
    private var pageNum = 1
    /**
     * Number of items requested per page.
     */
    private var pageSize = 10
    /**
     * The single backing list shared with the adapter. setDatas appends to it, and refresh empties
     * it first.
     */
    private val mList = ArrayList<SuggestionEntity>()
    /**
     * Read once in init. refresh and loadMore use token!!, so they rely on init having passed the
     * empty check.
     */
    private var token: String? = null
    private var userId: String? = null
    /**
     * Created on demand by initBus, refresh or loadMore, and cleared in onDestroy.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    private var mMultipleStatusView: MultipleStatusView? = null


    /**
     * The layout must be set before init, because init looks up its views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_sugg_list)
        init()

    }

    /**
     * With an empty token, init stops after showing the dialog, so no views are wired, no request
     * is sent and no bus subscription is made.
     */
    private fun init() {
        token = SPreference.getInstance(this).token
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val userinfo = SPreference.getInstance(this).userinfo

        // A null userinfo throws here. When it is empty or parses to null, the dialog is shown but
        // setup still continues with userId left null. JSONObject.put then drops the "id" key from
        // the request.
        if (userinfo!!.length > 0) {
            // The date format lets date strings in the stored JSON parse in that pattern.
            val userInfoEntity: CpmttDriverInfo? = GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create().fromJson<CpmttDriverInfo>(userinfo, CpmttDriverInfo::class.java)
            if (null != userInfoEntity) {
                userId = userInfoEntity.id
            }else{
                showMsgView("用户信息为空，请重新登陆！")
            }
        }else{
            showMsgView("用户信息为空，请重新登陆！")
        }


        smartRefreshLayout = findViewById(R.id.refreshLayout)
        // The cast requires the layout's refresh header to be a MaterialHeader, or it throws.
        mMaterialHeader = smartRefreshLayout?.refreshHeader as MaterialHeader
        mMaterialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader?.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader?.setShowBezierWave(true)
        mMultipleStatusView = findViewById(R.id.multipleStatusView)
        // A pull gesture reloads from page 1.
        smartRefreshLayout?.setOnRefreshListener { refreshLayout -> refresh() }
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(this@JalnoVanSuggListActivity)
        // The adapter receives the same mList instance that setDatas later fills.
        adapter = MySuggAdapter(this@JalnoVanSuggListActivity, mList)
        recyclerView.adapter = adapter
        // Returning from the add screen does not reload this list by itself. A reload happens only
        // on pull, or when the bus delivers SUGG_LIST_REFRASH.
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            val intent = Intent(this@JalnoVanSuggListActivity, JalnoVanAddSuggActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left)

        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
        }

        adapter!!.setOnItemBtnClickListener(object : MySuggAdapter.OnItemBtnClickListener {
            override fun onItemClick(i: Int, entity: SuggestionEntity?) {
                val intent = Intent(this@JalnoVanSuggListActivity, SuggestionDetailsActivity::class.java)
                // The detail screen reads the entity from the "entity" extra. The cast requires
                // SuggestionEntity to be Serializable, and a null entity passes through as null.
                intent.putExtra("entity", entity as Serializable?)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left)
            }
        })


        //设置滑动监听，加载数据
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            //是否滑动到了最低部
            internal var isSlidingToLast = false
            // loadMore runs only when scrolling stops with the last item fully visible and the
            // last movement was downward. For example, with 10 items, the last fully visible index
            // 9 equals 10 - 1, so a downward fling that settles there loads page 2.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //获取最后一个完全显示的itemposition
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全可见view的位置
                    val lastCompletelyVisibleItemPosition = layoutManager!!.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = layoutManager.itemCount
                    if (lastCompletelyVisibleItemPosition == totalItemCount - 1) {
                        // This guard skips loading after an upward scroll. It also skips loading
                        // when the list is too short to scroll down at all.
                        if (isSlidingToLast) {
                            loadMore()
                        }
                    }
                }
            }

            // Records the direction of only the latest scroll step, which onScrollStateChanged
            // reads once scrolling settles.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = if (dy > 0) {
                    //大于0表示，正在向下滚动
                    true
                } else {
                    //小于等于0 表示停止或向上滚动
                    false
                }
            }
        })

        // The first page is requested before the bus subscription is made.
        refresh()

        initBus()
    }


    /**
     * Bus items that are not RxBusEvent, or carry another type, are ignored. A matching event
     * reloads page 1 on the main thread.
     */
    private fun initBus() {
        if (mCompositeDisposable == null) mCompositeDisposable = CompositeDisposable()
        val disposable = CRxBus.getInstance()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { o ->
                    if (o is RxBusEvent) {
                        if (RxBusEvent.Event.SUGG_LIST_REFRASH === o.type) {
                            refresh()
                        }
                    }
                }

        mCompositeDisposable!!.add(disposable)
    }


    /**
     * clear disposes pending requests and the bus subscription, so no callback touches views after
     * the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.clear()
        }
    }


    /**
     * Confirming wipes the stored token, userId and userinfo, routes to "/app/login" and closes
     * this screen. Cancelling only closes the dialog.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@JalnoVanSuggListActivity).token = null
                SPreference.getInstance(this@JalnoVanSuggListActivity).userId = null
                SPreference.getInstance(this@JalnoVanSuggListActivity).userinfo = null

                ARouter.getInstance()
                        .build("/app/login")
                        .navigation()
                finish()
            }
            negativeButton(android.R.string.no) {}
        }.show()
    }


    /**
     * Sends the JSON body {id, pageNum, pageSize} with pageNum forced to 1, and starts the header
     * animation with autoRefresh.
     */
    fun refresh() {
        pageNum = 1
        smartRefreshLayout?.autoRefresh()
        val jsonObject = JSONObject()
        jsonObject.put("id", userId)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        Log.e("loadMore", "loadMore===" + jsonObject.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        if (mCompositeDisposable == null) mCompositeDisposable = CompositeDisposable()
        mCompositeDisposable!!.add(RetrofitManager.getService().complainList(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer { it ->
                    if (smartRefreshLayout != null) {
                        // The header is stopped as soon as a response arrives, before its content
                        // is checked.
                        smartRefreshLayout!!.finishRefresh()
                    }
                    try {
                        val json = it.string()
                        Log.e("getWaybillListByType", "getWaybillListByType==$json")
                        val jo = JSONObject(json)
                        // A 401 code is handled before msg is read, so a 401 body without msg
                        // still shows the login dialog.
                        if (jo.getInt("code") == 401) {
                            showMsgView("Token过期，请重新登陆！")
                        } else {
                            val responseJson = JSONObject(json)
                            val code = responseJson.getInt("code")
                            val message = responseJson.getString("msg")
                            if (code == 200) {
                                // A 200 response must hold data.list. A missing key throws and
                                // lands in the catch below.
                                val resultJsonArray = responseJson.getJSONObject("data").getJSONArray("list")
                                if (resultJsonArray.length() > 0) {
                                    mMultipleStatusView!!.showContent()
                                    // Clearing before setDatas makes refresh replace the list
                                    // rather than append. If the new page is empty, the empty view
                                    // is shown but the old items stay in mList.
                                    mList.clear()
                                    adapter!!.setDatas(mList)
                                    setDatas(resultJsonArray)
                                } else {
                                    mMultipleStatusView!!.showEmpty()
                                }
                            } else {
                                // Any code other than 200 or 401 shows the error view and the
                                // server's msg.
                                mMultipleStatusView!!.showError()
                                Toast.makeText(this@JalnoVanSuggListActivity, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        // JSON errors and Gson failures inside setDatas end here.
                        mMultipleStatusView!!.showError()
                        Toast.makeText(this@JalnoVanSuggListActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, Consumer { t ->
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout!!.finishRefresh()
                    }
                    Log.e("getWaybillListByType", "getWaybillListByType==" + t.message)

                    mMultipleStatusView!!.showError()
                    Toast.makeText(this@JalnoVanSuggListActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
                }))
    }


    /**
     * Unlike refresh, loadMore keeps mList, does not call autoRefresh and rolls pageNum back on
     * failure.
     */
    fun loadMore() {
        // The page number is advanced before the request and rolled back only when the request
        // itself fails. After an empty page, the next scroll asks for the page after it. For
        // example, two successful loadMore calls leave pageNum at 3.
        pageNum++
        val jsonObject = JSONObject()
        jsonObject.put("id", userId)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        if (mCompositeDisposable == null) mCompositeDisposable = CompositeDisposable()
        mCompositeDisposable!!.add(RetrofitManager.getService().complainList(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer { it ->
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout!!.finishRefresh()
                    }
                    try {
                        val json = it.string()
                        Log.e("getWaybillListByType", "getWaybillListByType==$json")
                        val jo = JSONObject(json)
                        if (jo.getInt("code") == 401) {
                            showMsgView("Token过期，请重新登陆！")
                        } else {
                            val responseJson = JSONObject(json)
                            val code = responseJson.getInt("code")
                            val message = responseJson.getString("msg")
                            if (code == 200) {
                                val resultJsonArray = responseJson.getJSONObject("data").getJSONArray("list")
                                if (resultJsonArray.length() > 0) {
                                    mMultipleStatusView!!.showContent()
                                    setDatas(resultJsonArray)
                                } else {
                                    // An empty page keeps the items already shown and only shows a
                                    // toast.
                                    Toast.makeText(this@JalnoVanSuggListActivity, "没有更多数据！", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                mMultipleStatusView!!.showError()
                                Toast.makeText(this@JalnoVanSuggListActivity, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        mMultipleStatusView!!.showError()
                        Toast.makeText(this@JalnoVanSuggListActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, Consumer { t ->
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout!!.finishRefresh()
                    }
                    Log.e("getWaybillListByType", "getWaybillListByType==" + t.message)

                    // A failed request undoes the advance above. For example, pageNum goes from 2
                    // to 3 for the request, and back to 2 after the failure.
                    pageNum--
                    if (mList.isEmpty()) mMultipleStatusView!!.showError()
                    Toast.makeText(this@JalnoVanSuggListActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
                }))
    }

    //将json数据转化为实体bean集合，并让adapter更新数据
    @Throws(JSONException::class)
    fun setDatas(array: JSONArray) {
        // Each array element is turned back into a string and parsed by Gson on its own. One bad
        // element throws before anything is added, so mList gains a whole page or nothing.
        val gson = Gson()
        val entityList: MutableList<SuggestionEntity> = ArrayList()
        for (i in 0 until array.length()) {
            val entity = gson.fromJson(array.getString(i), SuggestionEntity::class.java)
            entityList.add(entity)
        }
        // The full mList is passed to the adapter after every append, not just the new page.
        mList.addAll(entityList)
        //更新adapter数据
        adapter!!.setDatas(mList)
    }

}
