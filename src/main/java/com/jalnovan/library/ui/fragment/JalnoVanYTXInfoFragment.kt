/*
 * Shows a user's application records: initData reads the stored token and serialized user info,
 * then asks YTXPresenter for the first page of records. The presenter answers with raw JSON
 * through the YTXContract.View callbacks. A 200 code with a non-empty list is turned into
 * YTXEntity objects and bound to the list view; any other code shows its message as a toast. A
 * missing token, missing user info or an expired token opens a dialog that can send the user back
 * to login. The presenter is attached in initView and detached in onDestroy.
 */
package com.jalnovan.library.ui.fragment

import android.util.Log
import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.YTXEntity
import com.jalnovan.library.mvp.contract.YTXContract
import com.jalnovan.library.mvp.presenter.YTXPresenter
import com.jalnovan.library.ui.adapter.JalnoVanYTXAdapter
import com.jalnovan.library.ui.view.WeatherScrollListView
import com.jalnovan.library.utils.SPreference
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton
import org.json.JSONArray
import org.json.JSONObject

class JalnoVanYTXInfoFragment : CBaseFragment(), YTXContract.View {

    private var token: String? = null
    private var userId: String? = null

    private val mPresenter: YTXPresenter by lazy {
        YTXPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ytx_main
    }

    override fun initView(view: View) {
        mPresenter.attachView(this)
    }

    override fun initData() {
        token = SPreference.getInstance(activity!!).token
        // This local val shadows the mutable field so that the isNullOrEmpty check smart-casts
        // token to a non-null String for the presenter call.
        val token: String? = this.token
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }


        // The !! throws if no user info is stored, so only an empty string reaches the prompt in
        // the outer else branch.
        val userStr = SPreference.getInstance(activity!!).userinfo!!
        if (userStr.isNotEmpty()) {

            val gsonBuilder = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            val gson: Gson = gsonBuilder.create()
            val userinfo: CpmttDriverInfo? = gson.fromJson(userStr, CpmttDriverInfo::class.java)

            if (userinfo != null) {
                userId = userinfo.id
                val mainInfoJson = JSONObject()
                mainInfoJson.put("userId", userinfo.id)
                // Requests page 1 with five rows; no later page is requested here.
                mainInfoJson.put("pageNum", 1)
                mainInfoJson.put("pageSize", 5)

                mPresenter.getApplicationList(mainInfoJson, token)
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }
    }


    override fun getApplicationList(data: String) {
        Log.e("已提现", "已提现===$data")
        val dataJson = JSONObject(data)
        // getInt and getString throw JSONException when a key is absent, and nothing here catches
        // it.
        val code = dataJson.getInt("code")
        val msg = dataJson.getString("msg")
        if (code == 200) {

            val ytxArray = dataJson.getJSONObject("data").getJSONArray("list")
            // An empty list leaves the list view unchanged.
            if (ytxArray.length() > 0) {
                setDatas(ytxArray)
            }

        } else {
            val toast = Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    private fun setDatas(array: JSONArray) {
        val dataList: MutableList<YTXEntity> = ArrayList()
        val gson = Gson()
        // Each element is turned back into a string and parsed by Gson, one YTXEntity per element,
        // in array order.
        for (i in 0 until array.length()) {
            val entity = gson.fromJson(array.getJSONObject(i).toString(), YTXEntity::class.java)
            dataList.add(entity)
        }
        val adapter = JalnoVanYTXAdapter(activity!!, dataList)
        // If the fragment's view is already gone, view is null and the adapter is not set.
        view?.findViewById<WeatherScrollListView>(R.id.ytx_listView)?.adapter = adapter
    }

    override fun showLoading() {
    }

    override fun showEmpty() {
    }

    override fun showError(errorMsg: String) {
        val toast = Toast.makeText(activity!!, errorMsg, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun tokenTimeOut() {
        showMsgView("token过期，请重新登陆")
    }

    // On confirm, clears the stored session and returns to the login screen
    private fun showMsgView(msg: String) {
        activity!!.alert(msg, "提示") {
            yesButton {
                SPreference.getInstance(activity!!).token = null
                SPreference.getInstance(activity!!).userId = null
                SPreference.getInstance(activity!!).userinfo = null
                ARouter.getInstance().build("/app/login").navigation();
                // Finishing the host activity keeps Back from returning to this screen after the
                // login route opens.
                activity!!.finish()
            }
            noButton {}
        }.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun dismissLoading() {
    }

    companion object {
        fun newInstance(): JalnoVanYTXInfoFragment {
            return JalnoVanYTXInfoFragment()
        }
    }

}
