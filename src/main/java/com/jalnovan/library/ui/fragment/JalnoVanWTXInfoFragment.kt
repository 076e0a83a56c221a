/*
 * Loads the first page of records for the signed-in user and shows them in a list. initData reads
 * a token and JSON user info from SPreference and parses the user with Gson. It then asks the
 * presenter for the page. The presenter answers through getUnApplicationList with raw JSON, which
 * setDatas turns into WTXEntity items bound to the list view. Missing credentials or an expired
 * token open a dialog whose confirm button clears stored credentials and routes to login.
 */
package com.jalnovan.library.ui.fragment

import android.util.Log
import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.WTXEntity
import com.jalnovan.library.mvp.contract.WTXContract
import com.jalnovan.library.mvp.presenter.WTXPresenter
import com.jalnovan.library.ui.adapter.JalnoVanWTXAdapter
import com.jalnovan.library.ui.view.WeatherScrollListView
import com.jalnovan.library.utils.SPreference
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONObject

class JalnoVanWTXInfoFragment : CBaseFragment(), WTXContract.View {
    /**
     * Created on first access and reused, so attachView, the request and detachView all act on the
     * same presenter.
     */
    private val mPresenter: WTXPresenter by lazy {
        WTXPresenter()
    }
    private var token : String?=null
    private var userId : String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_wtx_main
    }

    override fun initView(view: View) {
        mPresenter.attachView(this)
    }

    override fun initData() {
        token = SPreference.getInstance(activity!!).getToken()
        if (!token.isNullOrEmpty()) {
            //用户userId
            val mstring: String? = SPreference.getInstance(activity!!).getUserinfo()
            // The `!!` throws if no user info is stored; only an empty string reaches the else
            // branch.
            if (mstring!!.length > 0) {
                val builder = GsonBuilder()
                val gson = builder.setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                // A null parse result takes the else branch below.
                val mCpmttDriverInfo = gson.fromJson(mstring, CpmttDriverInfo::class.java)
                if (mCpmttDriverInfo != null) {
                    userId = mCpmttDriverInfo.id
                    val params = JSONObject()
                    params.put("userId", mCpmttDriverInfo.id)
                    // Only page 1 with five items is requested; this fragment never asks for later
                    // pages.
                    params.put("pageNum", 1)
                    params.put("pageSize", 5)
                    mPresenter.getUnApplicationList(params, token!!)
                } else {
                    showMsgView("用户信息为空，请重新登陆！")
                }
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("Token为空，请重新登陆！")
        }
    }

    private fun showMsgView(msg: String) {
        activity!!.alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                // Clearing token, user id and user info before routing to /app/login and finishing
                // the activity leaves no stale credentials behind.
                SPreference.getInstance(activity!!).setToken(null)
                SPreference.getInstance(activity!!).setUserId(null)
                SPreference.getInstance(activity!!).setUserinfo(null)
                ARouter.getInstance().build("/app/login").navigation()
                activity!!.finish()
            }
            // The negative button only closes the dialog, keeping the current screen and stored
            // values.
            negativeButton(android.R.string.no) {
            }
        }.show()
    }

    companion object {
        fun newInstance(): JalnoVanWTXInfoFragment {
            return JalnoVanWTXInfoFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun getUnApplicationList(data: String) {
        Log.e("未提现", "未提现===" + data)
        // Malformed JSON, or a missing code or msg key, throws JSONException here.
        val mJSONObject = JSONObject(data)
        val code = mJSONObject.getInt("code")
        val msg = mJSONObject.getString("msg")
        if (code == 200) {
            val mData = mJSONObject.getJSONObject("data")
            val list = mData.getJSONArray("list")
            // An empty list leaves the current adapter untouched, so earlier items stay on screen.
            if(list.length()>0){
                setDatas(list)
            }
        } else {
            Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setDatas(list: JSONArray) {
        val dataList : ArrayList<WTXEntity> = arrayListOf()
        val gson = Gson()
        for(i in 0 until  list.length()){
            // Each element is turned back into a string so Gson can map it onto WTXEntity.
            dataList.add(gson.fromJson(list.getJSONObject(i).toString(),WTXEntity::class.java))
        }
        // The response is dropped when the fragment's view no longer exists.
        val rootView = view ?: return
        // Each response builds a new adapter that replaces the previous one.
        val mWTXAdapter = JalnoVanWTXAdapter(activity!!,dataList)
        val listView = rootView.findViewById<WeatherScrollListView>(R.id.wtx_listView)
        listView.adapter = mWTXAdapter
    }

    override fun showError(errorMsg: String) {
        Toast.makeText(activity!!, errorMsg, Toast.LENGTH_SHORT).show()
    }

    override fun showEmpty() {

    }

    override fun tokenTimeOut() {
        showMsgView("token过期，请重新登陆")
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
    }

}
