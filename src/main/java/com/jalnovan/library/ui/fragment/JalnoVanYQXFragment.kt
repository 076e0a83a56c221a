/*
 * Shows a paged list of waybills of one type, fetched from getWaybillListByType with the stored
 * token and user id. initView wires the views, adapter and listeners, then reads the token and the
 * stored user info to get userId. initData loads the first page, pull-to-refresh reloads page 1,
 * and scrolling down to the last item fetches the next page through loadMore. All three requests
 * send the same JSON body and handle replies the same way: 401 opens the re-login dialog, and code
 * 200 with a non-empty list appends parsed items to mList, which the adapter shares. Pending
 * requests live in one CompositeDisposable that is cleared in onDestroyView.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.ui.activity.GoodsDetailsActivity
import com.jalnovan.library.ui.adapter.JalnovanYQXAdapter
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

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JalnoVanYQXFragment : CBaseFragment() {

    /**
     * Read from SPreference in initView and sent as the first argument of every list request; when
     * null or empty, refresh and initData return without a request.
     */
    private var token:String?=null
    /**
     * Set only when the stored user info parses into a non-null CpmttDriverInfo; otherwise it
     * stays null and the request body carries no userId.
     */
    private var userId:String?=null
    private var adapter: JalnovanYQXAdapter?=null
    /**
     * The one list the adapter displays: refresh and initData clear it before adding page 1, and
     * loadMore only appends to it.
     */
    private var mList:ArrayList<CspsWaybill> = ArrayList()
    /**
     * Taken from the "type" argument and sent as the "type" field of each request, so each
     * instance lists one kind of waybill.
     */
    private var type:String?=null
    //刷新Layout
    private var smartRefreshLayout: SmartRefreshLayout?=null
    //刷新Header
    private var mMaterialHeader: MaterialHeader?=null
    private var mMultipleStatusView: MultipleStatusView?=null
    /**
     * Collects every request subscription so onDestroyView can cancel them all at once.
     */
    private val disposables = CompositeDisposable()
    override fun getLayoutId(): Int {
        return R.layout.fragment_jalnovan_yqx
    }
    companion object {
        @JvmStatic
        fun newInstance(type:String): JalnoVanYQXFragment {
            val fragment = JalnoVanYQXFragment()
            var bundle = Bundle()
            bundle.putString("type",type)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun initView(view: View) {
        type = arguments!!.getString("type")

        smartRefreshLayout = requireView().findViewById(R.id.yqx_RefreshLayout)
        // The unchecked cast requires the layout's refresh header to be a MaterialHeader and
        // throws otherwise.
        mMaterialHeader = smartRefreshLayout?.refreshHeader as MaterialHeader
        mMaterialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader?.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader?.setShowBezierWave(true)

        mMultipleStatusView = requireView().findViewById(R.id.yqx_MultipleStatusView)

        requireView().findViewById<RecyclerView>(R.id.yqx_RecyclerView).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.yqx_RecyclerView).layoutManager = RecyclerViewNoBugLinearLayoutManager(activity)

        // The adapter receives the same mList instance that setDatas later fills.
        adapter = JalnovanYQXAdapter(activity!!,mList)
        requireView().findViewById<RecyclerView>(R.id.yqx_RecyclerView).adapter = adapter
        // Listeners are attached before the token check, so pull-to-refresh stays active even
        // without a token; refresh then just stops the spinner.
        initEvent()
        token = SPreference.getInstance(activity!!).getToken()
        // With no token, only the login dialog is shown, and userId stays null.
        if(token.isNullOrEmpty()){
            showMsgView("Token为空，请重新登陆！")
        }else{
            var uinfo = SPreference.getInstance(activity!!).getUserinfo()
            if (uinfo!!.length >0){
                // Stored user info is JSON whose dates use the "yyyy-MM-dd HH:mm:ss" pattern; a
                // different format would fail to parse.
                val gson2 = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                var mUserInfo: CpmttDriverInfo? = gson2.fromJson(uinfo, CpmttDriverInfo::class.java!!)
                if(mUserInfo!=null){
                    userId = mUserInfo!!.id
                }else{
                    showMsgView("用户信息为空，请重新登陆！")
                }
            }else{
                showMsgView("用户信息为空，请重新登陆！")
            }

        }
    }

    //无限滚动监听
    private var pageCurrent = 1
    /**
     * Each request asks for 10 waybills.
     */
    private val pageSize = 10
    private var isLoadMoreEmpty = false

    fun initEvent(){
        smartRefreshLayout?.setOnRefreshListener {
            refresh()
        }
        //recyclerview滚动监听
        requireView().findViewById<RecyclerView>(R.id.yqx_RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Records the direction of the latest scroll step so the idle check below loads only
            // after a downward scroll.
            internal var isSlidingToLast = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager?

                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    val lastVisibleItem = manager!!.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = manager.getItemCount()

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem === totalItemCount - 1 && isSlidingToLast) {
                        //加载更多功能的代码
                        if (isLoadMoreEmpty == false) {
                            loadMore()
                        }

                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A dy of 0 or less means the view stopped or moved up, which clears the flag.
                if (dy > 0) {
                    //大于0表示，正在向下滚动
                    isSlidingToLast = true
                } else {
                    //小于等于0表示停止或向上滚动
                    isSlidingToLast = false
                }
            }
        })

        // Both callbacks open GoodsDetailsActivity with the tapped waybill as the "entity" extra;
        // pos and isMoreAddrs are not used.
        adapter!!.setOnItemClickListener(object : JalnovanYQXAdapter.OnItemClickListener{

            override fun onItemClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs:Boolean) {
                startActivity(Intent(activity!!, GoodsDetailsActivity::class.java).putExtra("entity",uWaybill))
                // Called right after startActivity so the new screen slides in from the right.
                activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }

            override fun onDetailsClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs:Boolean) {
                startActivity(Intent(activity!!, GoodsDetailsActivity::class.java).putExtra("entity",uWaybill))
                activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
        })
    }
    //刷新
    fun refresh(){
        if (token.isNullOrEmpty()) {
            // Stops the refresh spinner started by the pull gesture, because no request will run
            // to stop it.
            smartRefreshLayout?.finishRefresh()
            return
        }
        // Resets to the first page, so a later loadMore continues from page 2.
        pageCurrent = 1
        val params = JSONObject()
        // With Android's JSONObject, a null userId removes the userId key instead of storing null.
        params.put("userId", userId)
        params.put("pageNum", pageCurrent)
        params.put("pageSize", pageSize)
        params.put("type", type)
        // The parameters are posted as a JSON body rather than as query fields.
        var body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        disposables.add(RetrofitManager.getService().getWaybillListByType(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer {
                    // The spinner is stopped first, so it ends whatever the response holds.
                    smartRefreshLayout?.finishRefresh()
                    try {
                        var result = it.string()
                        Log.e("getWaybillListByType", "getWaybillListByType==${result}")
                        var resArr = JSONObject(result)
                        // A 401 code only opens the re-login dialog and leaves the list and status
                        // view unchanged.
                        if(resArr.getInt("code")==401){
                            showMsgView("Token过期，请重新登陆！")
                        }else{
                            var resultObj = JSONObject(result)

                            var mCode = resultObj.getInt("code")
                            var mMsg = resultObj.getString("msg")
                            if (mCode == 200) {
                                // Only a successful refresh sends WAYBILL_COUNT_REFRASH on CRxBus;
                                // initData and loadMore do not.
                                var event = RxBusEvent()
                                event.type = RxBusEvent.Event.WAYBILL_COUNT_REFRASH
                                CRxBus.getInstance().send(event)
                                // A missing "data" or "list" throws JSONException, which the catch
                                // below turns into the error view.
                                var datas = resultObj.getJSONObject("data").getJSONArray("list")
                                if (datas!!.length() > 0) {
                                    mMultipleStatusView!!.showContent()
                                    // The list is cleared and handed to the adapter before
                                    // setDatas appends page 1, so no earlier items stay in front
                                    // of the new ones.
                                    mList.clear()
                                    adapter!!.setDatas(mList)
                                    setDatas(datas)
                                } else {
                                    // An empty first page shows the empty view, but this branch
                                    // does not clear mList.
                                    mMultipleStatusView!!.showEmpty()
                                }
                            }else{
                                mMultipleStatusView!!.showError()
                                Toast.makeText(activity!!, mMsg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }catch (e:Exception){
                        // Also reached when Gson fails to parse an item inside setDatas.
                        mMultipleStatusView!!.showError()
                        Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }

                }, Consumer {
                    // Network or stream errors arrive here, so the spinner is stopped again and
                    // the error view is shown.
                    smartRefreshLayout?.finishRefresh()
                    Log.e("getWaybillListByType", "getWaybillListByType==${it.message}")
                    mMultipleStatusView!!.showError()
                    Toast.makeText(activity!!, it.message.toString(), Toast.LENGTH_SHORT).show()
                }))
    }
    //加载更多
    fun loadMore(){
        // Incremented before the body is built, so the request asks for the next page.
        pageCurrent ++
        val params = JSONObject()
        params.put("userId", userId)
        params.put("pageNum", pageCurrent)
        params.put("pageSize", pageSize)
        params.put("type", type)
        var body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        disposables.add(RetrofitManager.getService().getWaybillListByType(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer {
                    smartRefreshLayout?.finishRefresh()
                    try {
                        var result = it.string()
                        Log.e("getWaybillListByType", "getWaybillListByType==${result}")
                        var resArr = JSONObject(result)
                        if(resArr.getInt("code")==401){
                            showMsgView("Token过期，请重新登陆！")
                        }else{
                            var resultObj = JSONObject(result)

                            var mCode = resultObj.getInt("code")
                            var mMsg = resultObj.getString("msg")
                            if (mCode == 200) {
                                var datas = resultObj.getJSONObject("data").getJSONArray("list")
                                if (datas!!.length() > 0) {
                                    mMultipleStatusView!!.showContent()
                                    // Unlike refresh, the list is not cleared, so the new page is
                                    // appended after the items already shown.
                                    setDatas(datas)
                                } else {
                                    // An empty page steps the page back and shows a toast. The
                                    // current list and status view stay as they are.
                                    pageCurrent--
                                    Toast.makeText(activity!!, "没有更多数据！", Toast.LENGTH_SHORT).show()
                                }
                            }else{
                                // A non-200 reply returns the page number to the last page that
                                // loaded, so the next scroll requests the same page again.
                                pageCurrent--
                                mMultipleStatusView!!.showError()
                                Toast.makeText(activity!!, mMsg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }catch (e:Exception){
                        pageCurrent--
                        mMultipleStatusView!!.showError()
                        Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }

                }, Consumer {
                    // Network errors also undo the increment, keeping pageCurrent equal to the
                    // last page that loaded.
                    pageCurrent--
                    smartRefreshLayout?.finishRefresh()
                    Log.e("getWaybillListByType", "getWaybillListByType==${it.message}")
                    mMultipleStatusView!!.showError()
                    Toast.makeText(activity!!, it.message.toString(), Toast.LENGTH_SHORT).show()
                }))
    }

    override fun initData() {
        if (token.isNullOrEmpty()) return
        // Starts the header's refresh state, which finishRefresh in this request's handlers ends.
        smartRefreshLayout!!.autoRefresh()//第一次进入触发自动刷新
        val params = JSONObject()
        params.put("userId", userId)
        // pageCurrent is not reset here and is 1 on first entry, so this loads the first page.
        params.put("pageNum", pageCurrent)
        params.put("pageSize", pageSize)
        params.put("type", type)
        var body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        disposables.add(RetrofitManager.getService().getWaybillListByType(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer {

                    smartRefreshLayout?.finishRefresh()

                    try {
                        var result = it.string()
                        Log.e("getWaybillListByType", "getWaybillListByType==${result}")
                        var resArr = JSONObject(result)
                        if(resArr.getInt("code")==401){
                            showMsgView("Token过期，请重新登陆！")
                        }else{
                            var resultObj = JSONObject(result)

                            var mCode = resultObj.getInt("code")
                            var mMsg = resultObj.getString("msg")
                            if (mCode == 200) {
                                var datas = resultObj.getJSONObject("data").getJSONArray("list")
                                if (datas!!.length() > 0) {
                                    mMultipleStatusView!!.showContent()
                                    // Same order as in refresh: clear, give the adapter the empty
                                    // list, then append page 1.
                                    mList.clear()
                                    adapter!!.setDatas(mList)
                                    setDatas(datas)
                                } else {
                                    mMultipleStatusView!!.showEmpty()
                                }
                            }else{
                                mMultipleStatusView!!.showError()
                                Toast.makeText(activity!!, mMsg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }catch (e:Exception){
                        mMultipleStatusView!!.showError()
                        Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }

                }, Consumer {
                    smartRefreshLayout?.finishRefresh()
                    Log.e("getWaybillListByType", "getWaybillListByType==${it.message}")
                    mMultipleStatusView!!.showError()
                    Toast.makeText(activity!!, it.message.toString(), Toast.LENGTH_SHORT).show()
                }))
    }

    override fun onDestroyView() {
        // Cancels requests still in flight so their callbacks cannot touch views after the view is
        // gone; clear keeps the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    @Throws(JSONException::class)
    fun setDatas(array:JSONArray){
        var temp:ArrayList<CspsWaybill> = arrayListOf<CspsWaybill>()
        for(i in 0 until array!!.length()){
            var bean = Gson().fromJson(array.getString(i),CspsWaybill::class!!.java)
            temp.add(bean)
        }
        mList.addAll(temp)
        adapter!!.setDatas(mList)
    }

    /**
     * Opens a dialog titled "提示" with the given message. Yes clears the stored token, user id and
     * user info, opens "/app/login" through ARouter and finishes the host activity; No only closes
     * the dialog. Used for a missing token, missing user info and 401 replies.
     */
    private fun showMsgView(msg:String){var mysel = this!!.activity!!

        mysel!!.alert(msg,"提示"){
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(activity!!).setToken(null)
                SPreference.getInstance(activity!!).setUserId(null)
                SPreference.getInstance(activity!!).setUserinfo(null)
                ARouter.getInstance().build("/app/login").navigation()
                activity!!.finish()
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
    }
}
