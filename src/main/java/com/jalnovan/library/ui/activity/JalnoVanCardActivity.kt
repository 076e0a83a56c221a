/*
 * Lists the logged-in driver's bank cards in a pull-to-refresh list and lets the driver add or
 * delete cards. init wires the views and reads the token and the stored driver JSON from
 * SPreference to get userId, then calls initdatas. initdatas posts that userId to
 * getDriverInfoById and passes the body to setDatas, which refills mCardList and switches the
 * MultipleStatusView. Deleting goes through cardDel and then setDelDatas, which reloads on code
 * 200; coming back from the add screen with result 1002 also reloads. A 401 code, or a missing
 * token or user info, opens showMsgView, whose confirm button clears the stored login and routes
 * to the login screen.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverBankCard
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.ui.adapter.JalnoVanMyCardAdapter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.quamero.jalnovan.view.MultipleStatusView
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.GsonBuilder
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.functions.Consumer

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject

class JalnoVanCardActivity : CBaseActivity() {

    private var userId: String?=null
    private var smartRefreshLayout : SmartRefreshLayout?=null
    private var mMaterialHeader:MaterialHeader ?= null
    /**
     * Used together with result code 1002 in onActivityResult; only that pair triggers a reload.
     */
    private val REQUEST_CODE:Int = 1001
    private var mMultipleStatusView: MultipleStatusView?=null
    private var adapter: JalnoVanMyCardAdapter?=null
    /**
     * The one list instance handed to the adapter in init; setDatas clears and refills it in
     * place, so the adapter keeps pointing at the same object.
     */
    private val mCardList = ArrayList<CpmttDriverBankCard>()
    /**
     * Read once in init and passed as the first argument of both service calls; init returns
     * before the first load when it is null or empty.
     */
    private var token: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_jalnovan_card_list)
        init()
    }

    fun init(){
        smartRefreshLayout = findViewById(R.id.refreshLayout)
        // The cast assumes the layout's refresh header is a MaterialHeader; any other header type
        // throws ClassCastException here.
        mMaterialHeader = smartRefreshLayout?.getRefreshHeader() as MaterialHeader
        mMaterialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader?.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader?.setShowBezierWave(true)
        mMultipleStatusView = findViewById(R.id.multipleStatusView)
        // Each pull-down reloads the whole list from the server through initdatas.
        smartRefreshLayout?.setOnRefreshListener(OnRefreshListener {
            initdatas()
        })
        adapter = JalnoVanMyCardAdapter(this, mCardList)
        var cardListView = findViewById<ListView>(R.id.cardListView)
        cardListView.adapter = adapter
        token = SPreference.getInstance(this).token
        // On a missing token the rest of init is skipped, so the back and add click handlers, the
        // delete listener and the first load are never set up.
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val data = SPreference.getInstance(this).userinfo
        // In both failure branches below init carries on, so the listeners are attached and
        // initdatas still runs with userId left null.
        if (data!!.length > 0) {
            val user = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create()
                    .fromJson(data, CpmttDriverInfo::class.java)
            if (user != null) {
                userId = user.id
                JSONObject().put("userId", user.id)
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        }else{
            showMsgView("用户信息为空，请重新登陆！")
        }
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        // Item clicks do nothing; only the delete action reaches cardDel, with the row position
        // and its card.
        adapter!!.setOnCardItemClickListener(object : JalnoVanMyCardAdapter.OnCardItemClickListener{
            override fun onCardItemClick(pos: Int, entity: CpmttDriverBankCard) {

            }

            override fun onCardDelClick(pos: Int, entity: CpmttDriverBankCard) {
                cardDel(pos,entity)
            }
        })
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            var intent = Intent(this,JalnoVanAddCardActivity::class.java)
            startActivityForResult(intent,REQUEST_CODE)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
        initdatas()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1002 is returned when a card was added
        if(resultCode == 1002 && requestCode == REQUEST_CODE){
            initdatas()
        }
    }

    fun cardDel(pos: Int,entity:CpmttDriverBankCard ){
        // The loading dialog is dismissed first thing in both the success and the error consumer.
        var b = CLoadingDialogFragment.getInstance()
        b.showF(supportFragmentManager, "loadinView")
        var jsObj = JSONObject()
        jsObj.put("userId", userId)
        // The body sent is {"userId": ..., "bandCardId": card id}, built with the key name as
        // written here.
        jsObj.put("bandCardId",entity.id)
        Log.e("delcard","delcard=="+jsObj.toString())
        var jsonBody = RequestBody.create(MediaType.parse("application/json"),
                jsObj.toString())
        RetrofitManager.getService().deleteDriverBandCardInfo(token!!, jsonBody)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer{
                    try {
                        b.dismissAllowingStateLoss()
                        // The body is parsed here only to catch 401; setDelDatas parses the same
                        // string again to tell 200 from other codes.
                        var data = it.string()
                        var json = JSONObject(data)
                        var code = json.getInt("code")
                        if (code == 401){
                            showMsgView("token过期，请重新登陆")
                        }else{
                            setDelDatas(data)
                        }
                    }catch (e:Exception){
                        // Failures reading or parsing the body show the exception message as a
                        // toast.
                        var b = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                        b.show()
                    }
                },
                        Consumer{
                            b.dismissAllowingStateLoss()
                            // Request errors also show the throwable's message as a toast.
                            var b = Toast.makeText(this,it.message.toString(), Toast.LENGTH_SHORT)
                            b.show()
                        })
    }

    fun setDelDatas(data:String){
        try {
            var json = JSONObject(data)
            var code = json.getInt("code")
            // getString throws when "msg" is missing, so even a 200 reply without it ends in the
            // catch below and shows nothing.
            var msg = json.getString("msg")
            if (code ==200){
                var b = Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT)
                b.show()
                // On success the list is reloaded from the server rather than edited locally, so
                // it reflects the server's state.
                initdatas()
            }else{
                var b = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                b.show()
            }
        }catch (e: JSONException) {
            // A malformed body here only prints the stack trace; the user sees no message.
            e.printStackTrace()
        }
    }

    fun initdatas(){
        // autoRefresh shows the header animation; finishRefresh in either consumer stops it.
        smartRefreshLayout!!.autoRefresh()
        var jsObj = JSONObject()
        jsObj.put("userId", userId)
        var jsonBody = RequestBody.create(MediaType.parse("application/json"),
                jsObj.toString())
        // The cards come from the driver-info endpoint: the reply's "data" object is a driver
        // whose cpmttDriverBankCardList fills the list.
        RetrofitManager.getService().getDriverInfoById(token!!, jsonBody)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer {
                    smartRefreshLayout!!.finishRefresh()
                    try {
                        var data = it.string()
                        var json = JSONObject(data)
                        var code = json.getInt("code")
                        if (code == 401){
                            showMsgView("token过期，请重新登陆")
                        }else{
                            setDatas(data)
                        }

                    }catch (e:Exception){
                        // Any failure reading or parsing the body switches the status view to the
                        // error state and shows the message.
                        mMultipleStatusView!!.showError()
                        var b = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                        b.show()
                    }
                },
                        Consumer {
                            smartRefreshLayout!!.finishRefresh()
                            // Request errors stop the refresh animation, show the error state and
                            // toast the message.
                            mMultipleStatusView!!.showError()
                            var b = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
                            b.show()
                        })
    }

    fun setDatas(data:String){
        try {
            var json = JSONObject(data)
            var code = json.getInt("code")
            // "msg" is read before the code check, so a missing "msg" sends even a 200 reply to
            // the error state.
            var msg = json.getString("msg")
            if (code ==200){
                // This throws if "data" is missing or is not an object. The JSONException then
                // switches the status view to the error state.
                val jsonObj = json.getJSONObject("data")
                val datas = jsonObj.toString()
                if (datas.length > 0) {
                    val driver = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create()
                            .fromJson(jsonObj.toString(), CpmttDriverInfo::class.java)
                    if (driver != null) {
                        var cards = driver.cpmttDriverBankCardList
                        // For example, 3 returned cards replace the old items and show the content
                        // view; a null or empty list shows the empty view without touching
                        // mCardList or the adapter.
                        if (cards != null && cards.size > 0) {
                            mCardList.clear();
                            mCardList.addAll(cards)
                            adapter!!.setList(mCardList)
                            mMultipleStatusView!!.showContent()
                        } else {
                            mMultipleStatusView!!.showEmpty()
                        }
                    }
                }
            }else{
                // Any code other than 200 (401 is handled earlier by the caller) shows the error
                // state plus the server's msg.
                mMultipleStatusView!!.showError()
                var b = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                b.show()
            }
        }catch (e: JSONException) {
            e.printStackTrace()
            mMultipleStatusView!!.showError()
        }
    }

    // Confirming clears the stored login state and opens the login screen
    private fun showMsgView(msg: String) {
        // Both buttons dismiss the dialog; only the positive one acts.
        alert(msg,"提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@JalnoVanCardActivity).token = null
                SPreference.getInstance(this@JalnoVanCardActivity).userId = null
                SPreference.getInstance(this@JalnoVanCardActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            // Declining only closes the dialog and leaves this screen open with its current state.
            negativeButton(android.R.string.no) {

            }
        }.show()
    }
}
