/*
 * Shows the signed-in user's records as a paged list, with pull-to-refresh and loading of the next
 * page when the list is scrolled to its end. On start it reads the stored token and user info,
 * then posts the user id, page number and page size as JSON to getApplicationList. initDatas and
 * refresh load page 1 and replace the rows, while loadMore appends the next page. All three hand
 * the raw JSON to setDatas, which grows the shared mList and passes it to the adapter. A missing
 * token, missing user info or a 401 code raises an alert that can clear the stored login and open
 * the login route.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.YTXEntity
import com.jalnovan.library.ui.adapter.TXRecordAdapter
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
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TXRecordActivity: CBaseActivity() {
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var mMaterialHeader: MaterialHeader? = null
    /**
     * Rows asked for per request, sent as pageSize.
     */
    private val pageSize = 15
    /**
     * One-based page number sent as pageNum; refresh resets it to 1 and loadMore moves it.
     */
    private var pageCurrent = 1
    private var adapter: TXRecordAdapter? = null
    /**
     * Backing list shared with the adapter: page-1 responses clear it before parsing, and setDatas
     * appends to it.
     */
    var mList: ArrayList<YTXEntity> = ArrayList()
    private var mMultipleStatusView: MultipleStatusView? = null
    private var token: String? = null
    /**
     * Stays null when the stored user info is empty or parses to null, yet the request is still
     * sent.
     */
    private var userId: String? = null // 用户id
    /**
     * Holds every request subscription so onDestroy can cancel them all at once.
     */
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_tx_record)
        init()
    }

    override fun onDestroy() {
        // Cleared before super so that no response callback touches the views after the activity
        // is torn down.
        disposables.clear()
        super.onDestroy()
    }

    fun init() {
        smartRefreshLayout = findViewById(R.id.refreshLayout)
        // The cast assumes the layout declares a MaterialHeader; any other header throws here.
        mMaterialHeader = smartRefreshLayout?.refreshHeader as MaterialHeader
        mMaterialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader?.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader?.setShowBezierWave(true)
        mMultipleStatusView = findViewById(R.id.multipleStatusView)
        // The pull gesture goes to refresh, which always starts again from page 1.
        smartRefreshLayout?.setOnRefreshListener {
            refresh()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The scroll listener below casts this manager to LinearLayoutManager, so it must be one.
        recyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
        adapter = TXRecordAdapter(this, mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        token = SPreference.getInstance(this).token
        // With no token, init returns here before any request, before the back button is wired and
        // before the scroll listener is added.
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        // The !! throws if no user info was ever stored; an empty string is handled below instead.
        val userinfo = SPreference.getInstance(this).userinfo!!
        if (userinfo.isNotEmpty()) {
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val entity = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            // If Gson yields null, the alert is shown and userId stays null.
            entity?.apply {
                userId = entity.id
            } ?: run {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }
        // Runs even after a user-info alert, so the first request may carry no user id.
        initDatas()
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Remembers the direction of the most recent scroll event, which is read when
            // scrolling stops.
            internal var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部，并且是向下滚动
                    if (manager!!.findLastCompletelyVisibleItemPosition() == manager.itemCount - 1&&isSlidingToLast) {
                        loadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //dx表示横向滑动距离，dy表示纵向滑动距离，当dy大于0时，列表向上滑动(显示下面),否则向下滑动
                isSlidingToLast = dy > 0
            }
        })
    }

    fun initDatas() {
        // Starts the header's refresh animation; both callbacks below end it with finishRefresh.
        smartRefreshLayout!!.autoRefresh()
        val jsonObject: JSONObject
        jsonObject = JSONObject()
        jsonObject.put("userId", userId)
        jsonObject.put("pageNum", pageCurrent)
        jsonObject.put("pageSize", pageSize)
        val requestBody =
            RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        // A network error ends the refresh header and, when no rows are loaded, shows the error
        // view; rows already shown stay.
        disposables.add(RetrofitManager.getService().getApplicationList(token!!, requestBody)
            .compose(SchedulerUtils.ioToMain<ResponseBody>())
            .subscribe(Consumer<ResponseBody> { responseBody ->
                smartRefreshLayout!!.finishRefresh()
                try {
                    val json = responseBody.string()
                    val obj = JSONObject(json)
                    // A 401 code is checked before the list is touched, so the rows already shown
                    // stay under the alert.
                    if (obj.getInt("code") == 401) {
                        mMultipleStatusView!!.showError()
                        showMsgView("token过期，请重新登陆")
                    } else {
                        // Rows are cleared before the code is checked, so a non-200 code leaves an
                        // empty list with only a toast.
                        mList.clear()
                        adapter!!.setDatas(mList)
                        val code = obj.getInt("code")
                        val message = obj.getString("msg")
                        if (code == 200) {
                            // Only the length of data.list is read here; setDatas parses the same
                            // JSON string again to build the entities.
                            if (obj.getJSONObject("data").getJSONArray("list").length() > 0) {
                                mMultipleStatusView!!.showContent()
                                setDatas(json)
                            } else {
                                mMultipleStatusView!!.showEmpty()
                            }
                        } else {
                            Toast.makeText(this@TXRecordActivity, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    // Reached when the body can't be read or the code, msg, data or list keys are
                    // missing.
                    mMultipleStatusView!!.showError()
                }
            }, Consumer<Throwable> {
                smartRefreshLayout!!.finishRefresh()
                if (mList.isEmpty()) mMultipleStatusView!!.showError()
            }))
    }

    /**
     * Sends the same page-1 request as initDatas, but it first resets pageCurrent and skips
     * autoRefresh, since the pull gesture already shows the header.
     */
    fun refresh() {
        pageCurrent = 1
        val jsonObject: JSONObject
        jsonObject = JSONObject()
        jsonObject.put("userId", userId)
        jsonObject.put("pageNum", pageCurrent)
        jsonObject.put("pageSize", pageSize)
        val requestBody =
            RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        disposables.add(RetrofitManager.getService().getApplicationList(token!!, requestBody)
            .compose(SchedulerUtils.ioToMain<ResponseBody>())
            .subscribe(Consumer<ResponseBody> { responseBody ->
                smartRefreshLayout!!.finishRefresh()
                try {
                    val json = responseBody.string()
                    val obj = JSONObject(json)
                    if (obj.getInt("code") == 401) {
                        mMultipleStatusView!!.showError()
                        showMsgView("token过期，请重新登陆")
                    } else {
                        mList.clear()
                        adapter!!.setDatas(mList)
                        val code = obj.getInt("code")
                        val message = obj.getString("msg")
                        if (code == 200) {
                            if (obj.getJSONObject("data").getJSONArray("list").length() > 0) {
                                mMultipleStatusView!!.showContent()
                                setDatas(json)
                            } else {
                                mMultipleStatusView!!.showEmpty()
                            }
                        } else {
                            Toast.makeText(this@TXRecordActivity, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    mMultipleStatusView!!.showError()
                }
            }, Consumer<Throwable> {
                smartRefreshLayout!!.finishRefresh()
                if (mList.isEmpty()) mMultipleStatusView!!.showError()
            }))
    }

    // 上拉加载
    fun loadMore() {
        // The page counter moves forward before the request and is moved back on a request error.
        // For example, after page 1 the next call asks for page 2, which holds items 16 to 30 at 15
        // per page.
        pageCurrent++
        val jsonObject: JSONObject
        jsonObject = JSONObject()
        jsonObject.put("userId", userId)
        jsonObject.put("pageNum", pageCurrent)
        jsonObject.put("pageSize", pageSize)
        val requestBody =
            RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        disposables.add(RetrofitManager.getService().getApplicationList(token!!, requestBody)
            .compose(SchedulerUtils.ioToMain<ResponseBody>())
            .subscribe(Consumer<ResponseBody> { responseBody ->
                smartRefreshLayout!!.finishRefresh()
                try {
                    val json = responseBody.string()
                    val obj = JSONObject(json)
                    if (obj.getInt("code") == 401) {
                        mMultipleStatusView!!.showError()
                        showMsgView("token过期，请重新登陆")
                    } else {
                        // Rows are appended without clearing, so earlier pages stay; an empty page
                        // adds nothing but still shows the content view.
                        mMultipleStatusView!!.showContent()
                        setDatas(json)
                    }
                } catch (e: Exception) {
                    mMultipleStatusView!!.showError()
                }
            }, Consumer<Throwable> {
                smartRefreshLayout!!.finishRefresh()
                pageCurrent--
            }))
    }

    /**
     * Parses the whole response again and throws JSONException on missing keys, which every caller
     * catches and turns into the error view.
     */
    @Throws(JSONException::class)
    fun setDatas(data: String) {
        val obj = JSONObject(data)
        val code = obj.getInt("code")
        val message = obj.getString("msg")
        if (code == 200) {
            val jsonObject: JSONObject = obj.getJSONObject("data")
            val jsonArray: JSONArray = jsonObject.getJSONArray("list")
            val list: MutableList<YTXEntity> = java.util.ArrayList()
            val gson = Gson()
            // Each array element is turned back into a string so that Gson can map it to a
            // YTXEntity.
            for (i in 0 until jsonArray.length()) { // 遍历jsonArray数组，把每一个对象转成json对象
                list.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), YTXEntity::class.java)) // 把json对象转成实体类对象
            }
            // Appends to the existing rows: after pages 1 and 2 of 15 rows each, mList holds 30
            // entries, and the adapter gets the same list object again.
            mList.addAll(list)
            adapter!!.setDatas(mList)
        } else {
            // Only reachable from loadMore, since the other callers check for code 200 first.
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The positive button wipes the stored token, user id and user info, opens /app/login and
     * closes this screen. The negative button only dismisses the alert, so the screen stays open
     * with whatever rows it already has.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@TXRecordActivity).token = null
                SPreference.getInstance(this@TXRecordActivity).userId = null
                SPreference.getInstance(this@TXRecordActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
    }
}
