/*
 * Shows a driver's verification details in four tabbed pages and lets the user start verification
 * again. init builds the tabs, wires the back and re-verify buttons, then reads the token and
 * cached user JSON from SPreference; if either is missing, showMsgView offers to clear the session
 * and go to login. Otherwise initDatas posts the user id with the token to getDriverInfoById. A
 * successful reply goes through setDatas into setViewPagerDatas, which builds one fragment per
 * tab. id and token must be set by init before initDatas runs.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.ui.adapter.OrderPagerAdapter
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.jalnovan.library.ui.fragment.JalnoVanBankCardFragment
import com.jalnovan.library.ui.fragment.JalnoVanCarFragment
import com.jalnovan.library.ui.fragment.JalnoVanImgFragment
import com.jalnovan.library.ui.fragment.JalnoVanUserFragment
import com.jalnovan.library.ui.view.OrderViewPager
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.GsonBuilder

import kotlin.collections.ArrayList

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject

class CheckRzMsgActivity : CBaseActivity() {

    /**
     * Taken from the cached user info in init and sent as "userId" by initDatas.
     */
    private var id: String? = null
    /**
     * Passed as the first argument of getDriverInfoById; initDatas force-unwraps it because init
     * returns before calling it when the token is null or empty.
     */
    private var token: String? = null
    /**
     * Filled in the same order as tabTitles, so page index n matches tab index n.
     */
    private var fragments = ArrayList<Fragment>()
    private var tabTitles = arrayOf("个人", "车辆", "银行卡", "照片")
    private var mTabLayout: TabLayout? = null
    private var viewPagerAdapter: OrderPagerAdapter? = null
    private var cpmttDriverInfo: CpmttDriverInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_check_user)
        init()

    }

    /**
     * Returns early, without any network call, when the token or the cached user info is missing;
     * the token is checked first, so an empty token shows the token message even if the user info
     * is also empty.
     */
    fun init() {
        mTabLayout = findViewById<TabLayout>(R.id.tabLayout)
        mTabLayout!!.tabMode = TabLayout.MODE_FIXED
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(tabTitles[0]))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(tabTitles[1]))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(tabTitles[2]))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(tabTitles[3]))

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
        }
        findViewById<TextView>(R.id.tv_re_rz).setOnClickListener {
            showRZTips("确定重新进行认证？")
        }
        token = SPreference.getInstance(this).token
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val userinfo = SPreference.getInstance(this).userinfo!!
        if (userinfo.length > 0) {
            // Gson reads date strings in this pattern when filling CpmttDriverInfo from the stored
            // JSON.
            val jalnoVanUserInfo = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .fromJson<CpmttDriverInfo>(userinfo, CpmttDriverInfo::class.java)
            if (jalnoVanUserInfo != null) {
                id = jalnoVanUserInfo!!.id
                var params = JSONObject()
                params.put("userId", jalnoVanUserInfo.id)

            } else {
                showMsgView("用户信息为空，请重新登陆！")
                return
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
            return
        }

        // Reached only when both id and token have been set above.
        initDatas()
    }

    @Throws(JSONException::class)
    fun initDatas(){
        // The dialog is dismissed in both the success and error callbacks;
        // dismissAllowingStateLoss does not throw if the activity state was already saved.
        val cLoadingDialogFragment = CLoadingDialogFragment.getInstance()
        cLoadingDialogFragment!!.showF(supportFragmentManager,"loading")
        val params = JSONObject()
        params.put("userId",id)
        // Sends a body such as {"userId":"..."} with the user id read in init.
        val httpBody = RequestBody.create(MediaType.parse("application/json"), params.toString())
        RetrofitManager.getService().getDriverInfoById(token!!,httpBody)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                cLoadingDialogFragment!!.dismissAllowingStateLoss()
                try {
                    // A missing or non-numeric "code" makes getInt throw, and the catch below
                    // shows the message as a toast.
                    var datas = it.string()
                    Log.e("DriverInfo", "DriverInfo==" + datas)
                    val data = JSONObject(datas)
                    var code = data.getInt("code")
                    // Only 401 leads to the login prompt; every other code goes to setDatas, which
                    // parses the string again and builds pages only for 200.
                    if (code == 401){
                        showMsgView("token过期，请重新登陆")
                    }else{
                        setDatas(datas)
                    }
                } catch (e: Exception) {
                    var toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            },  {
                // The network error path only shows and logs the message, so no tabs are
                // populated.
                cLoadingDialogFragment?.dismissAllowingStateLoss()
                var toast = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
                Log.e("DriverInfo", "DriverInfo==" + it.message.toString())
            })
    }

    /**
     * For example, code 500 with msg "x" shows a toast "x", while code 200 without a "data" object
     * makes getJSONObject throw a JSONException that is only printed.
     */
    fun setDatas(data: String) {
        try {
            val jsonObject = JSONObject(data)
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code == 200) {
                val dataObject = jsonObject.getJSONObject("data")
                var str = dataObject.toString()
                if (str.length > 0) {
                    val jalnoVanUserInfo = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                        .fromJson<CpmttDriverInfo>(dataObject.toString(), CpmttDriverInfo::class.java)
                    if (jalnoVanUserInfo != null) {
                          // Kept as the last parsed driver info before the pages are built from
                          // it.
                          cpmttDriverInfo = jalnoVanUserInfo
                          setViewPagerDatas(jalnoVanUserInfo)
                    } else {
                        var toast = Toast.makeText(this, "用户信息为空！", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } else {
                    var toast = Toast.makeText(this, "用户信息为空！", Toast.LENGTH_SHORT)
                    toast.show()
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (e: JSONException) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the four fragments gets the same info object; because fragments are appended, the
     * list holds exactly four entries only after the first call.
     */
    fun setViewPagerDatas(cpmttDriverInfo: CpmttDriverInfo){
        fragments!!.add(JalnoVanUserFragment.newInstance(cpmttDriverInfo))
        fragments!!.add(JalnoVanCarFragment.newInstance(cpmttDriverInfo))
        fragments!!.add(JalnoVanBankCardFragment.newInstance(cpmttDriverInfo))
        fragments!!.add(JalnoVanImgFragment.newInstance(cpmttDriverInfo))
        viewPagerAdapter = OrderPagerAdapter(getSupportFragmentManager(), fragments!!, tabTitles)
        findViewById<OrderViewPager>(R.id.orderViewPager).adapter = viewPagerAdapter
        // With four pages, keeping three off-screen pages on each side means every page stays
        // alive once it has been created.
        findViewById<OrderViewPager>(R.id.orderViewPager).offscreenPageLimit = 3
        // setupWithViewPager replaces the tabs added in init with tabs taken from the adapter's
        // page titles.
        mTabLayout?.setupWithViewPager(findViewById<OrderViewPager>(R.id.orderViewPager))

    }
    /**
     * Confirming clears token, userId and userinfo, opens the "/app/login" route and finishes;
     * cancelling only closes the dialog and leaves this screen without pages.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@CheckRzMsgActivity).token = null
                SPreference.getInstance(this@CheckRzMsgActivity).userId = null
                SPreference.getInstance(this@CheckRzMsgActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no) {}
        }.show()
    }
    /**
     * On confirm, this activity stays on the back stack beneath JalnoVanRZTextActivity.
     */
    fun showRZTips(msg:String){
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                var intent2Status = Intent(this@CheckRzMsgActivity,JalnoVanRZTextActivity::class.java)
                startActivity(intent2Status)
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left)

            }
            negativeButton(android.R.string.no) {}
        }.show()
    }
}
