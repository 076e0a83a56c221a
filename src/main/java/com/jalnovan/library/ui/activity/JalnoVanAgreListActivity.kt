/*
 * Shows a paged list of agreements for the signed-in account and opens a preview of any one of
 * them. init sets up the pull-to-refresh header, the RecyclerView, the adapter and a
 * bottom-of-list scroll listener. It then reads the token and user info from stored preferences
 * and calls refresh. refresh resets to page 1 and replaces the shared mList, while loadMore moves
 * to the next page and appends to it; both pass the response's "entity" array through setDatas,
 * which fills the adapter. An item button calls getArgeUrl, which asks for a preview URL and opens
 * PreviewAgreActivity with it.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.BestSignAgreementEntity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.ui.adapter.JalnoVanAgreAdapter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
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

import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Paging state (pageCurrent, pageSize) and the single mList rendered by the adapter are shared by
 * refresh, loadMore and setDatas, so every load path changes this one list.
 */
class JalnoVanAgreListActivity : CBaseActivity() {

    private lateinit var smartRefreshLayout: SmartRefreshLayout
    /**
     * Sent unchanged in every list request; the server decides how many items a page actually
     * holds.
     */
    private val pageSize: Int = 10
    /**
     * 1-based page number. refresh sets it to 1, and loadMore raises it before sending and lowers
     * it again on failure: if page 3 fails it goes back to 2, so the next scroll asks for 3 again.
     */
    private var pageCurrent: Int = 1
    private lateinit var mMaterialHeader: MaterialHeader
    private lateinit var adapter: JalnoVanAgreAdapter
    private lateinit var mMultipleStatusView: MultipleStatusView
    /**
     * Read from preferences in init and sent with every request; refresh and loadMore assume it is
     * set, which init only guarantees by returning early when it is empty.
     */
    private var token: String? = null
    /**
     * Taken from the parsed user info and sent as "account" in list requests.
     */
    private var phone: String? = null
    /**
     * The adapter is built with this same list object; refresh clears it and setDatas appends to
     * it, then both hand it back through adapter.setDatas.
     */
    private var mList: MutableList<BestSignAgreementEntity> = ArrayList()
    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_agre_list)
        init()
    }

    /**
     * Clearing disposes the list requests still in flight, so their callbacks do not touch views
     * after the activity is gone.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }


    /**
     * Views and the adapter are set up before the token check, so an empty token still gives a
     * drawn screen. In that case only the alert is shown; no scroll listener, item listener or
     * first refresh is registered.
     */
    fun init(){


        smartRefreshLayout = findViewById(R.id.refreshLayout)
        // The cast requires the layout's refresh header to be a MaterialHeader, otherwise init
        // throws ClassCastException.
        mMaterialHeader = this.smartRefreshLayout.refreshHeader as MaterialHeader
        mMaterialHeader.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader.setShowBezierWave(true)
        mMultipleStatusView = findViewById(R.id.multipleStatusView)

        // Pull-to-refresh always reloads from page 1 and never continues paging.
        smartRefreshLayout.setOnRefreshListener { refresh() }

        val  recyclerView= findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The scroll listener below casts whatever manager is set here to LinearLayoutManager to
        // find the last visible position.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
        RecyclerViewNoBugLinearLayoutManager(this)
        adapter = JalnoVanAgreAdapter(this, mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        token = SPreference.getInstance(this).token
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Remembers whether the latest scroll moved downward (dy > 0), so reaching the bottom
            // by scrolling up does not trigger loadMore.
            internal var isSlidingToLast = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val manager = recyclerView.layoutManager as LinearLayoutManager?

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // With 10 items loaded, loadMore fires once scrolling stops with item index 9
                    // fully visible and the last movement downward.
                    val lastVisibleItem = manager!!.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = manager.itemCount

                    if (lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {

                        loadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = dy > 0

            }
        })


        // If the stored user info is empty or parses to null, phone stays null. The alert is shown,
        // but init still continues and calls refresh().
        val userInfo = SPreference.getInstance(this).userinfo
        if (userInfo!!.isNotEmpty()){
            // The date format only affects date fields of CpmttDriverInfo parsed from the stored
            // JSON.
            val  gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()

            val cpmttDriverInfo = gson.fromJson(userInfo, CpmttDriverInfo::class.java)
            if (cpmttDriverInfo!=null){
                phone = cpmttDriverInfo.phone
            }else{
                showMsgView("用户信息为空，请重新登陆！")
            }
        }else{
            showMsgView("用户信息为空，请重新登陆！")
        }

        adapter.setOnItemBtnClickListener(object :JalnoVanAgreAdapter.OnItemBtnClickListener{
            // Both account and rowid must be non-empty before the preview URL is requested;
            // otherwise only a toast is shown.
            override fun onItemClick(i: Int, bestSignAgreementEntity: BestSignAgreementEntity?) {

                /* account 是手机号，rowid 是运单id */

                if(bestSignAgreementEntity!!.account.isNullOrEmpty()||bestSignAgreementEntity!!.rowid.isNullOrEmpty()){
                    val toast = Toast.makeText(this@JalnoVanAgreListActivity, "手机号或运单id为空！", Toast.LENGTH_SHORT)
                    toast.show()
                }else{
                    getArgeUrl(bestSignAgreementEntity!!.account,bestSignAgreementEntity!!.rowid)
                }




            }
        })

      refresh()

    }
     /**
      * Sends {account, rowid}; a response with success true carries the preview URL in "message".
      * When success is false, the dialog closes and nothing else happens.
      */
     fun getArgeUrl(account:String? ,rowid:String?) {
        val progressDialogFragment = CLoadingDialogFragment.getInstance()
        progressDialogFragment.showF(supportFragmentManager, "getArgeUrlView");
        var  json=JSONObject()
        // With org.json, putting a null value removes the key, so a null account or rowid is left
        // out of the body.
        json.put("account",account)
        json.put("rowid",rowid)

        var body =
            RequestBody.create(MediaType.parse("application/json"), json.toString())
        RetrofitManager.getService().checkAgreByRowid(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(
                Consumer{
                    // The dialog is dismissed first so it closes on every success path; the
                    // state-loss variant lets this run after the activity state is saved.
                    progressDialogFragment.dismissAllowingStateLoss();
                    try {
                        val json = JSONObject(it.string())
                        // A missing "success" or "message" throws JSONException, which the catch
                        // below turns into a toast.
                        if (json.getBoolean("success")) {
                            var  purl=json.getString("message")

                            val intent = Intent(this, PreviewAgreActivity::class.java)
                            intent.putExtra("url", purl)
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }

                    } catch (e: Exception) {
                        val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },
                Consumer{
                    progressDialogFragment.dismissAllowingStateLoss();
                    val toast = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()

                })
    }


    fun refresh() {
        // Reset before building the body, so the request always asks for page 1.
        pageCurrent = 1
        smartRefreshLayout.autoRefresh()


        var  json=JSONObject()
        // If phone is null, "account" is dropped from the JSON rather than sent as null.
        json.put("account",phone)
        json.put("pageSize",pageSize)
        json.put("pageCurrent",pageCurrent)
        var body =
            RequestBody.create(MediaType.parse("application/json"), json.toString())
        disposables.add(RetrofitManager.getService().selectAllArgeByAccount(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(
                Consumer{
                    // Stops the header animation whatever the response holds.
                    smartRefreshLayout?.finishRefresh();
                    try {
                        val result = it.string()
                        Log.e("selectAllArgeByAccount","selectAllArgeByAccount==${result}")
                        val json = JSONObject(result)
                        val isReturn = json.getBoolean("success");
                        // "msg" is read before success is checked, so a response without it goes
                        // to the catch and shows the error view even when success is true.
                        val msg = json.getString("msg");
                        if (isReturn) {
                            var  entity=json.getString("entity")

                            val jsonArray: JSONArray = JSONArray(entity)

                            // Only a non-empty page replaces the list. An empty first page shows
                            // the empty view but leaves any earlier items in mList.
                            if (jsonArray.length() > 0) {
                                mList.clear()
                                // The emptied list is handed to the adapter before setDatas
                                // refills it, so the adapter never keeps old rows next to new
                                // ones.
                                adapter.setDatas(mList)
                                setDatas(jsonArray)

                                mMultipleStatusView.showContent()


                            } else {
                                mMultipleStatusView.showEmpty()
                            }

                        } else {

                            // When success is false, the list and status view stay as they were
                            // and only the server message is shown.
                            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                            toast.show()
                        }

                    } catch (e: Exception) {
                        // Parsing errors, including JSONException from setDatas, show the error
                        // view.
                        mMultipleStatusView.showError()
                        val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },
                Consumer{
                    smartRefreshLayout?.finishRefresh()
                    Log.e("selectAllArgeByAccount","selectAllArgeByAccount==${it.message}")
                    mMultipleStatusView.showError()
                    val toast = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()

                }))



    }

    /**
     * Increments before sending: after a refresh the first loadMore requests page 2.
     */
    fun loadMore() {




        pageCurrent++

        var  json=JSONObject()
        json.put("account",phone)
        json.put("pageSize",pageSize)
        json.put("pageCurrent",pageCurrent)
        var body =
            RequestBody.create(MediaType.parse("application/json"), json.toString())
        disposables.add(RetrofitManager.getService().selectAllArgeByAccount(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(
                Consumer{
                    smartRefreshLayout?.finishRefresh();
                    try {
                        val result = it.string()
                        Log.e("selectAllArgeByAccount","selectAllArgeByAccount==${result}")
                        val json = JSONObject(result)
                        val isReturn = json.getBoolean("success");
                        val msg = json.getString("msg");
                        if (isReturn) {
                            var  entity=json.getString("entity")

                            val jsonArray: JSONArray = JSONArray(entity)

                            // An empty later page keeps the loaded items. The empty view appears
                            // only when nothing is loaded, and pageCurrent keeps its raised value,
                            // so the next call asks for the page after it.
                            if (jsonArray.length() > 0) {

                                setDatas(jsonArray)

                                mMultipleStatusView.showContent()


                            } else if (mList.isEmpty()) {
                                mMultipleStatusView.showEmpty()
                            }

                        } else {

                            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                            toast.show()
                        }

                    } catch (e: Exception) {
                        // Undo the increment so a failed page is requested again on the next
                        // loadMore.
                        pageCurrent--
                        mMultipleStatusView.showError()
                        val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },
                Consumer{
                    smartRefreshLayout?.finishRefresh()
                    // Same rollback for transport errors as for parse errors above.
                    pageCurrent--
                    Log.e("selectAllArgeByAccount","selectAllArgeByAccount==${it.message}")
                    mMultipleStatusView.showError()
                    val toast = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()

                }))

    }


    /**
     * Each array element is read as its JSON text and parsed with Gson. The results are appended
     * to mList in order and the adapter is given the list again. A JSONException propagates to the
     * caller's catch.
     */
    @Throws(JSONException::class)
    fun setDatas(array: JSONArray) {


        val gson = Gson()
        var datas: MutableList<BestSignAgreementEntity?> = ArrayList()
        var  length = array.length()
        for (i in 0 until length) {

            val customerInfoModel= gson.fromJson(
                array.getString(i), BestSignAgreementEntity::class.java
            )
            datas.add(customerInfoModel)


        }

        // Appends rather than replaces, so refresh must clear mList beforehand while loadMore does
        // not.
        mList.addAll(datas as MutableList<BestSignAgreementEntity>)
        adapter.setDatas(mList)

    }





    /**
     * Shows the message with a prompt title. Confirming clears the stored token, userId and
     * userinfo, opens the "/app/login" route and finishes this screen; cancelling only closes the
     * dialog.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@JalnoVanAgreListActivity).token = null
                SPreference.getInstance(this@JalnoVanAgreListActivity).userId = null
                SPreference.getInstance(this@JalnoVanAgreListActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {

            }
        }.show()
    }

}
