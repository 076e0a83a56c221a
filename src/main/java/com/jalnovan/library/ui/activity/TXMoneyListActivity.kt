/*
 * Shows a paged list of WTXEntity records from the server and hands the one the user confirms back
 * to the calling screen. onCreate calls init, which sets up the views, reads the token and user
 * info from SPreference and then calls initDatas for the first page. Pull-to-refresh calls
 * refresh, and scrolling to the end calls loadMore. All three post the same JSON body (userId,
 * pageNum, pageSize) to getUnApplicationList and pass a successful body to setDatas, which appends
 * the parsed items to mList and pushes mList to the adapter. mList, pageCurrent, userId and token
 * are shared across these calls, and every subscription is kept in disposables until onDestroy.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.WTXEntity
import com.jalnovan.library.ui.adapter.TXMoneyAdapter
import com.quamero.jalnovan.view.MultipleStatusView
import com.jalnovan.library.ui.view.RecyclerViewNoBugLinearLayoutManager
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.layout_tx_record.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject

class TXMoneyListActivity : CBaseActivity() {

    private var adapter: TXMoneyAdapter? = null
    private var userId: String? = null
    /**
     * Set in init from the refresh layout's header and only used there to style the pull-down
     * spinner.
     */
    private var mMaterialHeader: MaterialHeader? = null
    private var mMultipleStatusView: MultipleStatusView? = null
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var token: String? = null
    /**
     * Fixed page size sent with every request.
     */
    private val pageSize = 15
    /**
     * One-based page number: refresh resets it to 1, and loadMore raises it before requesting and
     * lowers it again when the page fails or comes back empty.
     */
    private var pageCurrent = 1
    /**
     * The same instance is given to the adapter and passed back through adapter.setDatas, so
     * clearing or appending here changes what the adapter holds.
     */
    var mList = ArrayList<WTXEntity>()
    /**
     * Holds the three request subscriptions so that onDestroy can drop them together.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_tx_record)
        init()
    }

    override fun onDestroy() {
        // Clearing disposes the pending requests, so their callbacks do not touch views after the
        // screen is gone.
        disposables.clear()
        super.onDestroy()
    }

    fun init() {

        smartRefreshLayout = findViewById(R.id.refreshLayout)
        // The layout's refresh header has to be a MaterialHeader, because this non-null cast
        // throws for any other header or for null.
        mMaterialHeader = smartRefreshLayout?.refreshHeader as MaterialHeader
        mMaterialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader?.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader?.setShowBezierWave(true)
        mMultipleStatusView = findViewById(R.id.multipleStatusView)
        smartRefreshLayout?.setOnRefreshListener { refresh() }

        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
        // The adapter gets mList itself, not a copy, so later changes to mList reach it.
        adapter = TXMoneyAdapter(this, mList)
        recyclerView.adapter = adapter
        token = SPreference.getInstance(this).token
        // With no token, the login dialog is shown and init returns before loading, so the select
        // listener, back button and scroll listener are never attached.
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val userinfo = SPreference.getInstance(this).userinfo
        // userinfo must not be null here. If it is empty or Gson yields null, the dialog is shown
        // but loading still goes on with userId left null.
        if (userinfo!!.length > 0) {
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val info: CpmttDriverInfo? = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if (info != null) {
                userId = info.id
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }
        // Runs even when the user info was missing. org.json's put drops a key whose value is
        // null, so the request is then sent without userId.
        initDatas()

        // Tapping an item asks the user to confirm its money value. Yes returns the entity under
        // the "entity" extra with RESULT_OK and closes the screen, and No only closes the dialog.
        adapter!!.setOnSelectListener(object : TXMoneyAdapter.OnSelectListener {
            override fun onSelect(position: Int, entity: WTXEntity) {
                alert("确定提现${entity.money}元？", "提示") {
                    positiveButton(android.R.string.yes) {
                        val intent = Intent()
                        intent.putExtra("entity", entity)
                        this@TXMoneyListActivity.setResult(RESULT_OK, intent)
                        this@TXMoneyListActivity.finish()
                        // Called after finish so that the closing uses the slide animation instead
                        // of the default one.
                        this@TXMoneyListActivity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                    }
                    negativeButton(android.R.string.no) {

                    }
                }.show()
            }
        })

        img_back.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }


        // loadMore fires only when scrolling stops, the last fully visible row is the adapter's
        // last row, and the last scroll moved down. For example, with 15 rows, a stop at position
        // 14 after a downward drag loads page 2.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Updated by onScrolled, so a stop at the bottom after an upward drag does not trigger
            // loadMore.
            internal var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager: LinearLayoutManager? = recyclerView.layoutManager as LinearLayoutManager?
                // 当前状态为停止滑动
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast above assumes the layout manager is a LinearLayoutManager, and the
                    // !! throws if it is not.
                    val lastVisibleItemPosition = manager!!.findLastCompletelyVisibleItemPosition()
                    if (lastVisibleItemPosition == manager.itemCount - 1 && isSlidingToLast) {
                        loadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dx表示横向滑动距离，dy表示纵向滑动距离
                isSlidingToLast = dy > 0
            }
        })
    }

    /**
     * Starts the spinner and requests page pageCurrent, which is 1 on the first call from init.
     */
    fun initDatas() {

        smartRefreshLayout!!.autoRefresh()
        val params = JSONObject()
        params.put("userId", userId)
        params.put("pageNum", pageCurrent)
        params.put("pageSize", pageSize)
        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        val service = RetrofitManager.getService()
        // The token is non-null here because init returns before calling this when it is empty.
        val request = service.getUnApplicationList(token!!, body)
                .compose<ResponseBody>(SchedulerUtils.ioToMain())
                .subscribe(
                        { response ->
                            smartRefreshLayout!!.finishRefresh()
                            try {
                                // The body can be read only once, so it is kept as a string and
                                // parsed again wherever it is needed.
                                val s = response.string()
                                // A 401 code is checked before msg is read and leads to the same
                                // login dialog as a missing token.
                                if (JSONObject(s).getInt("code") == 401) {
                                    mMultipleStatusView!!.showError()
                                    showMsgView("token过期，请重新登陆")
                                } else {
                                    val json = JSONObject(s)
                                    val code = json.getInt("code")
                                    val msg = json.getString("msg")
                                    if (code == 200) {
                                        // An empty list shows the empty state and leaves mList as
                                        // it was. A non-empty list clears mList first, so setDatas
                                        // replaces the rows instead of adding to them.
                                        if (json.getJSONObject("data").getJSONArray("list").length() > 0) {
                                            mMultipleStatusView!!.showContent()
                                            mList.clear()
                                            adapter!!.setDatas(mList)
                                            setDatas(s)
                                        } else {
                                            mMultipleStatusView?.showEmpty()
                                        }
                                    } else {
                                        mMultipleStatusView?.showError()
                                        val toast = Toast.makeText(this@TXMoneyListActivity, msg, Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                }

                            } catch (e: Exception) {
                                // Covers missing keys or a body that is not JSON, including a
                                // JSONException thrown by setDatas.
                                mMultipleStatusView!!.showError()
                            }
                        }
                ) { throwable ->
                    smartRefreshLayout!!.finishRefresh()
                    mMultipleStatusView?.showError()
                }
        disposables.add(request)
    }

    /**
     * Follows the same response handling as initDatas, but resets to page 1 first and does not
     * start the spinner itself, since the pull gesture already shows it.
     */
    fun refresh() {
        pageCurrent = 1
        val params = JSONObject()
        params.put("userId", userId)
        params.put("pageNum", pageCurrent)
        params.put("pageSize", pageSize)
        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        val service = RetrofitManager.getService()
        val request = service.getUnApplicationList(token!!, body)
                .compose<ResponseBody>(SchedulerUtils.ioToMain())
                .subscribe(
                        { response ->
                            smartRefreshLayout!!.finishRefresh()
                            try {
                                val s = response.string()
                                if (JSONObject(s).getInt("code") == 401) {
                                    mMultipleStatusView!!.showError()
                                    showMsgView("token过期，请重新登陆")
                                } else {
                                    val json = JSONObject(s)
                                    val code = json.getInt("code")
                                    val msg = json.getString("msg")
                                    if (code == 200) {
                                        if (json.getJSONObject("data").getJSONArray("list").length() > 0) {
                                            mMultipleStatusView!!.showContent()
                                            mList.clear()
                                            adapter!!.setDatas(mList)
                                            setDatas(s)
                                        } else {
                                            mMultipleStatusView?.showEmpty()
                                        }
                                    } else {
                                        mMultipleStatusView?.showError()
                                        val toast = Toast.makeText(this@TXMoneyListActivity, msg, Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                }

                            } catch (e: Exception) {
                                mMultipleStatusView!!.showError()
                            }
                        }
                ) { throwable ->
                    smartRefreshLayout!!.finishRefresh()
                    mMultipleStatusView?.showError()
                }
        disposables.add(request)
    }

    fun loadMore() {
        // Raised before the request, so the body asks for the next page. For example, after page 1
        // has loaded, the next request asks for page 2.
        pageCurrent++
        val params = JSONObject()
        params.put("userId", userId)
        params.put("pageNum", pageCurrent)
        params.put("pageSize", pageSize)
        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        val service = RetrofitManager.getService()
        val request = service.getUnApplicationList(token!!, body)
                .compose<ResponseBody>(SchedulerUtils.ioToMain())
                .subscribe(
                        { response ->
                            smartRefreshLayout!!.finishRefresh()
                            try {
                                val s = response.string()
                                if (JSONObject(s).getInt("code") == 401) {
                                    mMultipleStatusView!!.showError()
                                    showMsgView("token过期，请重新登陆")
                                } else {
                                    // This path appends without clearing and skips the empty-list
                                    // check, so an empty page leaves the list as it was. A non-200
                                    // code is only toasted inside setDatas. Either one steps the
                                    // page back.
                                    mMultipleStatusView!!.showContent()
                                    setDatas(s)
                                    val json = JSONObject(s)
                                    // For example, if page 3 comes back with an empty list,
                                    // pageCurrent drops back to 2, and the next scroll to the end
                                    // asks for page 3 again.
                                    if (json.getInt("code") != 200 || json.getJSONObject("data").getJSONArray("list").length() == 0) pageCurrent--
                                }
                            } catch (e: Exception) {
                                // Undoes the page step when the body cannot be parsed.
                                pageCurrent--
                                mMultipleStatusView!!.showError()
                            }
                        }
                ) { throwable ->
                    smartRefreshLayout!!.finishRefresh()
                    // A network failure also undoes the step, but it keeps the rows and the
                    // content view on screen.
                    pageCurrent--
                }
        disposables.add(request)
    }

    /**
     * Callers must catch JSONException, which all three request callbacks do.
     */
    @Throws(JSONException::class)
    fun setDatas(data: String) {
        val json = JSONObject(data)
        val code = json.getInt("code")
        val msg = json.getString("msg")
        // A non-200 code only shows msg as a toast and leaves mList untouched.
        if (code == 200) {
            val jsonArray = json.getJSONObject("data").getJSONArray("list")
            val list = ArrayList<WTXEntity>()
            val gson = Gson()
            for (i in 0 until jsonArray.length()) {
                // Each element is turned back into a JSON string and mapped onto WTXEntity by
                // Gson's default field matching.
                list.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), WTXEntity::class.java))
            }
            // This only appends. Callers that want to replace the rows clear mList before calling
            // it.
            mList.addAll(list)
            adapter!!.setDatas(mList)
        } else {
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Yes clears the stored token, userId and userinfo, opens "/app/login" through ARouter and
     * closes this screen. No just closes the dialog and leaves the screen open.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@TXMoneyListActivity).token = null
                SPreference.getInstance(this@TXMoneyListActivity).userId = null
                SPreference.getInstance(this@TXMoneyListActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {

            }
        }.show()
    }
}
