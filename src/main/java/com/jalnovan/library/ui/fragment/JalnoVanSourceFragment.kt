/*
 * Shows published waybills one page at a time in a pull-to-refresh list and lets a driver filter
 * them by start and end district and snatch one with a chosen car. After the view is created,
 * initView reads the token and user info from SPreference, sets up the pickers and listeners, then
 * initData loads page 1. Scrolling to the end calls loadMore, which appends the next page, and
 * pulling down calls refresh, which clears the filters and reloads page 1. The item menu click
 * runs getMyCarInfo, then setCarDatas, then showSelectCarView, then doQD, which reloads the list
 * on success. mList, pageCurrent and the two area filters are shared by every list request, and
 * any 401 reply goes to showMsgView, which offers to log out.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.entity.CpmttDriverCar
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.ui.activity.GoodsDetailsActivity
import com.jalnovan.library.ui.adapter.JalnoVanSourceAdapter
import com.jalnovan.library.ui.view.JalnovanSelectCarDialog
import com.quamero.jalnovan.view.MultipleStatusView
import com.jalnovan.library.ui.view.RecyclerViewNoBugLinearLayoutManager
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citypickerview.CityPickerView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.functions.Consumer
import java.util.ArrayList
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JalnoVanSourceFragment : Fragment() {

    /**
     * These view fields are null until initView fills them, so the list and snatch methods must
     * only run after onViewCreated.
     */
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var mMaterialHeader: MaterialHeader? = null
    private var mMultipleStatusView: MultipleStatusView? = null
    private var mTextStart: TextView? = null
    private var mTextEnd: TextView? = null
    private var mImgSearch: ImageView? = null

    /**
     * There are two pickers so each keeps its own listener; both get the same CityConfig in
     * initCityPicker.
     */
    private val mStartCityPickerView = CityPickerView()
    private val mEndCityPickerView = CityPickerView()
    /**
     * The district names from the pickers. Each list request sends them as fromArea and toArea
     * only when they are non-empty.
     */
    private var startArea: String? = null
    private var endArea: String? = null
    private var adapter: JalnoVanSourceAdapter? = null
    /**
     * The same list instance is given to the adapter and is handed back on every setDatas.
     * initData and refresh clear it before the new page 1, and loadMore only appends to it.
     */
    private var mList: ArrayList<CspsWaybill> = ArrayList()
    /**
     * Sent as pageSize with every list request, together with pageCurrent as pageNum.
     */
    private val pageSize = 10
    /**
     * This starts at 1. doSearch and refresh reset it, and loadMore moves it forward and back.
     */
    private var pageCurrent = 1 // 当前页码
    /**
     * loadMore is started from the scroll listener only while this is false.
     */
    private var isLoadMoreEmpty = false
    /**
     * This is passed as the first argument to every service call. The !! at those calls relies on
     * initView returning early when it is empty.
     */
    private var token: String? = null
    private var userId: String? = null
    private var type: String? = null

    /**
     * Shown before the car info and snatch requests and dismissed in both the success and the
     * error consumers of each.
     */
    val loadingView = CLoadingDialogFragment.getInstance()

    val layoutId: Int
        get() = R.layout.fragment_jalnovan_source

    /**
     * The layout is inflated without attaching it to the container. The returned root becomes
     * this.view, which initView reads.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs here, not in onCreateView, because initView looks up views through this.view,
        // which is only set once onCreateView has returned.
        initView(view)
    }

    /**
     * Binds the views, then checks the stored login data before any picker, listener or request is
     * set up.
     */
    fun initView(view: View) {
        smartRefreshLayout = this.view?.findViewById(R.id.source_refreshLayout)
        // The as cast needs the layout's header to be a MaterialHeader. A different header, or a
        // missing refresh layout, throws here.
        mMaterialHeader = smartRefreshLayout?.getRefreshHeader() as MaterialHeader
        mMaterialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader?.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader?.setShowBezierWave(true)

        mMultipleStatusView = this.view?.findViewById(R.id.source_multipleStatusView)
        // The list starts in the empty state. A page 1 response with items switches it to content.
        mMultipleStatusView!!.showEmpty()

        this.view?.findViewById<RecyclerView>(R.id.source_recyclerView)!!.setItemAnimator(DefaultItemAnimator())
        this.view?.findViewById<RecyclerView>(R.id.source_recyclerView)!!.layoutManager = RecyclerViewNoBugLinearLayoutManager(activity)
        // The adapter keeps a reference to mList, so later setDatas calls and this field refer to
        // the same list.
        adapter = JalnoVanSourceAdapter(activity!!, mList)
        this.view?.findViewById<RecyclerView>(R.id.source_recyclerView)!!.adapter = adapter

        mTextStart = view.findViewById(R.id.tv_start)
        mTextEnd = view.findViewById(R.id.tv_end)
        mImgSearch = view.findViewById(R.id.img_search)
        token = SPreference.getInstance(activity!!).getToken()
        // Without a token, the method returns before the pickers, listeners and initData. The list
        // stays in its empty state and the search and picker views get no click handlers.
        if (token.isNullOrEmpty()){
            showMsgView("Token为空，请重新登陆！")
            return
        }
        // A null user info throws here. An empty string shows the dialog but setup continues with
        // userId null. org.json drops keys put with a null value, so driverId and userId are then
        // left out of every request.
        val s = SPreference.getInstance(activity!!).getUserinfo()!!
        if (s.length > 0) {
            // The user info is stored as JSON. Only its id is kept, as userId.
            val entity = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(s, CpmttDriverInfo::class.java)
            if (entity != null) {
                userId = entity.id
            }else{
                showMsgView("用户信息为空，请重新登陆！")
            }
        }else{
            showMsgView("用户信息为空，请重新登陆！")
        }

        // The pickers must be configured before initEvent opens them on click. initData runs last
        // because it needs smartRefreshLayout and the adapter.
        initCityPicker()
        initEvent()
        initData()
    }

    /**
     * Both pickers need the activity from init before setConfig. Their selections write startArea
     * and endArea, which the next list request reads.
     */
    fun initCityPicker() {
        mStartCityPickerView.init(activity)
        mEndCityPickerView.init(activity)
        //配置项
        val cfcg = CityConfig.Builder()
                .title("选择城市")//标题
                .title("选择城市")
                .confirTextColor("#298cf5")//确认按钮文字颜色
                .province("河南省")//默认显示的省份
                .city("郑州市")//默认显示省份下面的城市
                .district("金水区")//默认显示省市下面的区县数据
                .provinceCyclic(false)//省份滚轮是否可以循环滚动
                .cityCyclic(false)//城市滚轮是否可以循环滚动
                .districtCyclic(false)//区县滚轮是否循环滚动
                .build()
        // Both pickers use one config object, so both open on the same default province, city and
        // district.
        mStartCityPickerView.setConfig(cfcg)
        mEndCityPickerView.setConfig(cfcg)
        //添加选择监听
        mStartCityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
            // Only a selection that includes a district changes startArea and the start label.
            // When district is null, the previous filter and label stay as they were.
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                var name = city?.name
                if (district != null) {
                    name = district.name
                    startArea = name
                    mTextStart!!.text = startArea
                }
            }

            override fun onCancel() {}
        })

        //添加选择监听
        mEndCityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
            // Works the same way as the start picker: a district selection sets endArea and the
            // end label, and anything else leaves them unchanged.
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                var name = city?.name
                if (district != null) {
                    name = district.name
                    endArea = name
                    mTextEnd!!.text = endArea
                }
            }

            override fun onCancel() {}
        })
    }

    /**
     * Wires the picker labels, the search icon, pull-to-refresh, scroll-based paging and the three
     * adapter callbacks.
     */
    fun initEvent() {
        mTextStart!!.setOnClickListener { view -> mStartCityPickerView.showCityPicker() }

        mTextEnd!!.setOnClickListener { view -> mEndCityPickerView.showCityPicker() }

        // Searching reruns initData from page 1 with the current startArea/endArea.
        mImgSearch!!.setOnClickListener { view -> doSearch() }

        // Pulling down calls refresh, which also clears both area filters, unlike the search icon.
        smartRefreshLayout?.setOnRefreshListener { refresh() }
        this.view?.findViewById<RecyclerView>(R.id.source_recyclerView)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Records whether the latest scroll moved down. Reaching the end by scrolling up, or
            // with no movement, does not page.
            internal var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全可见view的位置
                    val lastVisibleItemPosition = manager!!.findLastCompletelyVisibleItemPosition()
                    // 获取总条目数
                    val itemCount = manager.getItemCount()
                    // With 10 items, the last completely visible index must be 9 and the last dy
                    // must have been positive. When the list comes to rest in that state, the next
                    // page is requested.
                    if (lastVisibleItemPosition == itemCount - 1 && isSlidingToLast) {
                        // 执行加载更多的逻辑（网络请求）
                        if (!isLoadMoreEmpty) {
                            loadMore()
                        }
                    }
                }
            }

            // This fires for every scroll delta, so the flag reflects only the most recent
            // movement before the list goes idle.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 大于0表示向下滑动 dy：（y轴移动的位置，向下为正，向上为负。）
                isSlidingToLast = dy > 0
            }
        })

        // The menu click starts the snatch flow. The details click and a whole-item click both
        // open GoodsDetailsActivity with the waybill under the "entity" extra.
        adapter!!.setOnItemClickListener(object : JalnoVanSourceAdapter.OnItemClickListener {
            override fun onMenuClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                getMyCarInfo(uWaybill)
            }

            override fun onDetailsClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                val intent = Intent(activity!!, GoodsDetailsActivity::class.java)
                intent.putExtra("entity", uWaybill)
                startActivity(intent)
                //  设置跳转动画(需要在startActivity(intent)或finish()后调用)
                activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }

            override fun onItemClick(pos: Int, uWaybill: CspsWaybill, isMoreAddrs: Boolean) {
                val intent = Intent(activity!!, GoodsDetailsActivity::class.java)
                intent.putExtra("entity", uWaybill)
                startActivity(intent)
                //  设置跳转动画(需要在startActivity(intent)或finish()后调用)
                activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
        })
    }

    /**
     * Posts userId to fetch the driver info, which includes the car list. The waybill passes
     * through unchanged so the chosen car can be matched with it later.
     */
    fun getMyCarInfo(b:CspsWaybill){
        loadingView.showF(childFragmentManager, "getSourceInfo")
        val `object` = JSONObject()
        `object`.put("userId", userId)
        val body = RequestBody.create(MediaType.parse("application/json"), `object`.toString())
        RetrofitManager.getService().getDriverInfoById(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(
                        Consumer { it ->
                            loadingView.dismissAllowingStateLoss()
                            try {
                                // The response body is read once as a string. On any code other
                                // than 401, the same string is parsed again in setCarDatas.
                                val data = it.string()
                                Log.e("getMyCarInfo", "getMyCarInfo=$data")
                                val obj = JSONObject(data)
                                // A missing or non-integer code throws, and the catch below shows
                                // the exception message as a toast.
                                val code = obj.getInt("code")
                                if (code == 401) {
                                    showMsgView("token过期，请重新登陆")
                                } else {
                                    setCarDatas(data, b)
                                }
                            } catch (e: Exception) {
                                if (activity != null) {
                                    Toast.makeText(activity, e.message + "", Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        Consumer {
                            Log.e("getMyCarInfo", "getMyCarInfo=" + it.message)
                            loadingView.dismissAllowingStateLoss()
                            if (activity != null) {
                                Toast.makeText(activity, it.message + "", Toast.LENGTH_SHORT).show()
                            }
                        }
                )
    }

    /**
     * On code 200 with a non-empty car list, this opens the car picker. On an empty or missing
     * list it shows a toast, and on any other code it toasts the server's msg.
     */
    fun setCarDatas(data: String,cspsWaybill: CspsWaybill?) {
        try {
            val obj = JSONObject(data)
            val code = obj.getInt("code")
            // msg is read before code is checked, so a reply without msg throws JSONException even
            // on 200, and that is only printed.
            val msg = obj.getString("msg")
            if (code == 200) {
                val json = obj.getJSONObject("data")
                // A JSONObject's text is at least two characters, so this check passes for any
                // object. A missing or non-object data throws JSONException at getJSONObject
                // instead.
                if (json.toString().length > 0) {
                    val entity = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json.toString(), CpmttDriverInfo::class.java)
                    if (entity != null) {
                        if (entity.cpmttDriverCarList != null && entity.cpmttDriverCarList!!.size > 0) {
                            showSelectCarView(entity.cpmttDriverCarList!!, cspsWaybill)
                        }else{
                            if (activity != null) {
                                Toast.makeText(activity, "银行卡信息为空！请绑定银行卡", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            } else {
                if (activity != null) {
                    Toast.makeText(activity, msg + "", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the car list dialog in the child fragment manager. Picking a car sends its id,
     * together with the waybill, to doQD.
     */
    fun showSelectCarView(cardList: ArrayList<CpmttDriverCar>, b: CspsWaybill?) {
        val selectCarDialog = JalnovanSelectCarDialog.getInstance(cardList)
        selectCarDialog.show(childFragmentManager, "SelectCarDialogView")
        // The listener is set right after show. The dialog's fragment transaction is committed
        // later, so the listener is in place before the user can pick a car.
        selectCarDialog.setOnSelectListener(object : JalnovanSelectCarDialog.OnSelectListener {
            override fun onSelect(pos: Int, entity: CpmttDriverCar) {
                doQD(b, entity.id)
            }
        })
    }

    /**
     * Posts userId, waybillId and chooseCarId to snatchWaybill. org.json leaves out any key whose
     * value is null, so a null waybill or car id is not sent.
     */
    fun doQD(uWaybill: CspsWaybill?, chooseCarId: String?) {
        loadingView.showF(childFragmentManager, "getSourceInfo")
        val `object` = JSONObject()
        `object`.put("userId", userId)
        `object`.put("waybillId", uWaybill?.id)
        `object`.put("chooseCarId", chooseCarId)
        val body = RequestBody.create(MediaType.parse("application/json"), `object`.toString())
        RetrofitManager.getService().snatchWaybill(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(
                        Consumer { it ->
                            loadingView.dismissAllowingStateLoss()
                            try {
                                val data = it.string()
                                Log.e("beginWaybill", "beginWaybill==$data")
                                val obj = JSONObject(data)
                                val code = obj.getInt("code")
                                if (code == 401) {
                                    showMsgView("Token过期，请重新登陆！")
                                } else {
                                    val `object` = JSONObject(data)
                                    val code = `object`.getInt("code")
                                    val msg = `object`.getString("msg")
                                    if (code == 200) {
                                        // A successful snatch reloads page 1 through refresh,
                                        // which also clears both area filters and their labels.
                                        refresh()
                                        activity?.let { Toast.makeText(it, "抢单成功！", Toast.LENGTH_SHORT).show() }
                                    }else{
                                        activity?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
                                    }
                                }
                            } catch (e: Exception) {
                                activity?.let { Toast.makeText(it, e.message + "", Toast.LENGTH_SHORT).show() }
                            }
                        },
                        Consumer {
                            Log.e("beginWaybill", "beginWaybill==" + it.message)
                            loadingView.dismissAllowingStateLoss()
                            activity?.let { a -> Toast.makeText(a, it.message + "", Toast.LENGTH_SHORT).show() }
                        }
                )
    }

    /**
     * Keeps startArea and endArea but restarts paging. mList is replaced only if the new page 1
     * has items. On an empty page only the status view changes.
     */
    fun doSearch() {
        pageCurrent = 1
        initData()
    }

    /**
     * Resets to page 1 and clears both area filters and their labels. This request and the loadMore
     * pages after it carry no fromArea/toArea until the pickers set them again.
     */
    fun refresh() {
        pageCurrent = 1
        startArea = null
        endArea = null
        mTextStart?.text = ""
        mTextEnd?.text = ""
        val `object` = JSONObject()
        if (!TextUtils.isEmpty(startArea)){
            `object`.put("fromArea", startArea)
        }
        if (!TextUtils.isEmpty(endArea)){
            `object`.put("toArea", endArea)
        }
        // pageCurrent is always 1 here because it was reset at the start of the method.
        `object`.put("pageNum", pageCurrent)
        `object`.put("pageSize", pageSize)
        `object`.put("driverId", userId)
        Log.e("getPublishWaybillList", "getPublishWaybillList params==" + `object`.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), `object`.toString())
        RetrofitManager.getService().getPublishWaybillList(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(
                        Consumer { it ->
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout!!.finishRefresh()
                            }
                            try {
                                val data = it.string()
                                Log.e("getPublishWaybillList", "getPublishWaybillList==$data")
                                val obj = JSONObject(data)
                                val code2 = obj.getInt("code")
                                if (code2 == 401) {
                                    showMsgView("Token过期，请重新登陆！")
                                } else {
                                    val `object` = JSONObject(data)
                                    val code3 = `object`.getInt("code")
                                    val msg2 = `object`.getString("msg")
                                    if (code3 == 200) {
                                        // The waybills are expected at data.list. Any other shape
                                        // throws and shows the error view.
                                        val json = `object`.getJSONObject("data").getJSONArray("list")
                                        if (json.length() > 0) {
                                            mMultipleStatusView!!.showContent()
                                            // The list is cleared before setDatas appends, so
                                            // after a non-empty reply it holds exactly this page:
                                            // 7 items give a size of 7.
                                            mList.clear()
                                            adapter!!.setDatas(mList)
                                            setDatas(json)
                                        } else {
                                            mMultipleStatusView!!.showEmpty()
                                        }
                                    } else {
                                        mMultipleStatusView!!.showError()
                                        Toast.makeText(this@JalnoVanSourceFragment.activity!!, msg2 + "", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } catch (e: Exception) {
                                mMultipleStatusView!!.showError()
                                Toast.makeText(this@JalnoVanSourceFragment.activity!!, e.message + "", Toast.LENGTH_SHORT).show()
                            }
                        },
                        Consumer {
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout!!.finishRefresh()
                            }
                            Log.e("getWaybillListByType", "getWaybillListByType==" + it.message)
                            mMultipleStatusView!!.showError()
                            Toast.makeText(activity!!, it.message + "", Toast.LENGTH_SHORT).show()
                        }
                )
    }

    /**
     * pageCurrent is incremented before the request is sent. It stays advanced on an empty page, so
     * the next scroll asks for the following page. On failure it is stepped back, so after page 2
     * fails, the next try asks for page 2 again.
     */
    fun loadMore() {
        // With page 1 loaded, the first loadMore asks for pageNum 2 with the same filters and
        // pageSize 10.
        pageCurrent++
        val `object` = JSONObject()
        if (!TextUtils.isEmpty(startArea)){
            `object`.put("fromArea", startArea)
        }
        if (!TextUtils.isEmpty(endArea)){
            `object`.put("toArea", endArea)
        }
        `object`.put("pageNum", pageCurrent)
        `object`.put("pageSize", pageSize)
        `object`.put("driverId", userId)
        val body = RequestBody.create(MediaType.parse("application/json"), `object`.toString())
        RetrofitManager.getService().getPublishWaybillList(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(
                        Consumer { it ->
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout!!.finishRefresh()
                            }
                            try {
                                val data = it.string()
                                Log.e("getWaybillListByType", "getWaybillListByType==$data")
                                val obj = JSONObject(data)
                                val code = obj.getInt("code")
                                if (code == 401) {
                                    showMsgView("Token过期，请重新登陆！")
                                } else {
                                    val `object` = JSONObject(data)
                                    val code2 = `object`.getInt("code")
                                    val msg2 = `object`.getString("msg")
                                    if (code2 == 200) {
                                        // Pages are appended without clearing. Two full pages
                                        // leave mList with 20 items.
                                        val json = `object`.getJSONObject("data").getJSONArray("list")
                                        if (json.length() > 0) {
                                            mMultipleStatusView!!.showContent()
                                            setDatas(json)
                                        } else {
                                            // An empty page keeps the content on screen and only
                                            // shows the no-more-data toast.
                                            Toast.makeText(activity!!, "没有更多数据！", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        mMultipleStatusView!!.showError()
                                        // A non-200 code also steps pageCurrent back, so the
                                        // failed page is requested again on the next scroll.
                                        pageCurrent--
                                        Toast.makeText(activity!!, msg2 + "", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } catch (e: Exception) {
                                mMultipleStatusView!!.showError()
                                pageCurrent--
                                Toast.makeText(activity!!, e.message + "", Toast.LENGTH_SHORT).show()
                            }
                        },
                        Consumer {
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout!!.finishRefresh()
                            }
                            Log.e("getWaybillListByType", "getWaybillListByType==" + it.message)
                            mMultipleStatusView!!.showError()
                            pageCurrent--
                            Toast.makeText(activity!!, it.message + "", Toast.LENGTH_SHORT).show()
                        }
                )
    }

    /**
     * Loads the page given by pageCurrent with the current filters. Callers set pageCurrent to 1
     * first: the initial call has it at its starting value, and doSearch resets it.
     */
    fun initData() {
        // Plays the header's refresh animation without calling the refresh listener, so refresh
        // does not also run. finishRefresh in the consumers stops it.
        smartRefreshLayout!!.autoRefreshAnimationOnly()
        val `object` = JSONObject()
        if (!TextUtils.isEmpty(startArea)){
            `object`.put("fromArea", startArea)
        }
        if (!TextUtils.isEmpty(endArea)){
            `object`.put("toArea", endArea)
        }
        `object`.put("pageNum", pageCurrent)
        `object`.put("pageSize", pageSize)
        // The server filters by driverId, which is the stored user's id. When userId is null,
        // org.json leaves the key out.
        `object`.put("driverId", userId)
        Log.e("getPublishWaybillList", "getPublishWaybillList params==" + `object`.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), `object`.toString())
        RetrofitManager.getService().getPublishWaybillList(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(
                        Consumer { it ->
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout!!.finishRefresh()
                            }
                            try {
                                val data = it.string()
                                Log.e("getPublishWaybillList", "getPublishWaybillList==$data")
                                val obj = JSONObject(data)
                                val code2 = obj.getInt("code")
                                if (code2 == 401) {
                                    showMsgView("Token过期，请重新登陆！")
                                } else {
                                    val `object` = JSONObject(data)
                                    val code3 = `object`.getInt("code")
                                    val msg2 = `object`.getString("msg")
                                    if (code3 == 200) {
                                        val json = `object`.getJSONObject("data").getJSONArray("list")
                                        // Only a non-empty page replaces mList. An empty reply
                                        // switches to the empty view and leaves the old items in
                                        // mList.
                                        if (json.length() > 0) {
                                            mMultipleStatusView!!.showContent()
                                            mList.clear()
                                            adapter!!.setDatas(mList)
                                            setDatas(json)
                                        } else {
                                            mMultipleStatusView!!.showEmpty()
                                        }
                                    } else {
                                        mMultipleStatusView!!.showError()
                                        Toast.makeText(this@JalnoVanSourceFragment.activity!!, msg2 + "", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } catch (e: Exception) {
                                mMultipleStatusView!!.showError()
                                Toast.makeText(this@JalnoVanSourceFragment.activity!!, e.message + "", Toast.LENGTH_SHORT).show()
                            }
                        },
                        Consumer {
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout!!.finishRefresh()
                            }
                            Log.e("getWaybillListByType", "getWaybillListByType==" + it.message)
                            mMultipleStatusView!!.showError()
                            Toast.makeText(activity!!, it.message + "", Toast.LENGTH_SHORT).show()
                        }
                )
    }

    /**
     * Converts each array element to a CspsWaybill and appends it to mList. The declared
     * JSONException reaches the callers, whose catch shows the error view.
     */
    @Throws(JSONException::class)
    fun setDatas(array: JSONArray) {
        val list = ArrayList<CspsWaybill>()
        for (i in 0 until array.length()) {
            // getString on an object element returns its JSON text, which Gson parses again. No
            // date format is set here, unlike the user info parsing in initView.
            val entity = Gson().fromJson(array.getString(i),CspsWaybill::class.java)
            list.add(entity)
        }
        // The new items are appended, then the same list is handed back to the adapter so it shows
        // the combined list.
        mList.addAll(list)
        adapter!!.setDatas(mList)
    }
    /**
     * Used for a missing token or user info and for 401 replies. Confirming clears the stored
     * token, user id and user info, opens the "/app/login" route through ARouter and finishes the
     * host activity. Cancelling only closes the dialog.
     */
    private fun showMsgView(msg: String) {
        activity!!.alert(msg, "提示") {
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

    companion object {

        /**
         * Takes no arguments. All state comes from SPreference and the pickers after the view is
         * created.
         */
        fun newInstance(): JalnoVanSourceFragment {
            return JalnoVanSourceFragment()
        }
    }
}
