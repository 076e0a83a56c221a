/*
 * Shows a driver's orders as three swipeable tabs (undone, done, cancel) and puts a count badge on
 * each tab from a server response. initView builds the pages, binds the tab strip and subscribes
 * to the event bus. On a WAYBILL_COUNT_REFRASH event, initData loads the token and user id from
 * preferences and calls getWaybillCount, which posts the id and passes the JSON reply to setDatas
 * to update the badges. A missing token, missing user info or a 401 code opens showMsgView, which
 * offers to clear the stored login and go to the login screen. The bus subscription and count
 * requests share mCompositeDisposable, which onDestroy clears.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.ui.adapter.OrderPagerAdapter
import com.jalnovan.library.utils.CRxBus
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_jalnovan_order.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class JalnoVanOrderFragment: CBaseFragment() {

    /**
     * Page order must match tabTitles and mTypes, because setDatas uses the same indices 0 to 2 as
     * badge positions.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    private val tabTitles = arrayOf("未完成", "已完成", "已取消")
    /**
     * Type keys passed to each page's newInstance, at the same index as the tab title.
     */
    private val mTypes = arrayOf("undone", "done", "cancel")
    private lateinit var viewPagerAdapter : OrderPagerAdapter
    private var token:String? = null
    private var id: String? = null // 用户id
    private var mCompositeDisposable: CompositeDisposable? = null
    private var mTabLayout: SlidingTabLayout? = null

    override fun getLayoutId(): Int = R.layout.fragment_jalnovan_order

    override fun initView(view: View) {
        mTabLayout = slidingTabLayout
        fragments.add(JalnoVanWWCFragment.newInstance(mTypes[0])) //未完成
        fragments.add(JalnoVanYWCFragment.newInstance(mTypes[1])) //已完成
        fragments.add(JalnoVanYQXFragment.newInstance(mTypes[2])) //已取消
        viewPagerAdapter = OrderPagerAdapter(childFragmentManager, fragments, tabTitles)
        orderViewPager.adapter = viewPagerAdapter
        // With only three pages, a limit of 3 keeps every page alive once created instead of
        // rebuilding it on swipe.
        orderViewPager.offscreenPageLimit = 3
        // Bound after the adapter is set, so the tab strip takes its titles and page count from
        // the adapter.
        slidingTabLayout.setViewPager(orderViewPager)
        initBus()
    }

    private fun initBus() {
        mCompositeDisposable = CompositeDisposable()
        // Events are delivered on the main thread because the refresh path ends in setDatas, which
        // changes tab views.
        val disposable = CRxBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it is RxBusEvent) {
                        when(it.type) {
                            // Only this event reloads the counts; every other event type is
                            // ignored.
                            RxBusEvent.Event.WAYBILL_COUNT_REFRASH -> {
                                initData()
                            }else ->{

                        }
                        }
                    }
                }
        mCompositeDisposable!!.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the bus subscription and any count request still in flight.
        mCompositeDisposable!!.clear()
    }


    override fun initData() {
        // Token and id are kept in fields because getWaybillCount reads them, not its arguments.
        token = SPreference.getInstance(activity!!).token
        if (token.isNullOrEmpty()){
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val userinfo = SPreference.getInstance(activity!!).userinfo
        // An empty string and a null Gson result both lead to the same dialog, and the return
        // stops the request from going out without an id.
        if (userinfo!!.isNotEmpty()){
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val userinfoBean: CpmttDriverInfo? = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if (userinfoBean != null){
                id = userinfoBean.id
            }else{
                showMsgView("用户信息为空，请重新登陆！")
                return
            }
        }else{
            showMsgView("用户信息为空，请重新登陆！")
            return
        }

        getWaybillCount()
    }

    /**
     * 获取运单数量
     */
    fun  getWaybillCount(){
        val jsonObject = JSONObject()
        jsonObject.put("userId", id)
        // The body is a JSON object with the single key userId, and the token goes as a separate
        // argument.
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        val disposable = RetrofitManager.getService()
                .getWaybillCount(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({ responseBody ->
                    try {
                        val obj = responseBody.string()
                        val errorCode = JSONObject(obj).getInt("code")
                        // A 401 shows the re-login dialog and leaves the badges as they are. A
                        // reply that is not JSON is caught below and shown as a toast.
                        if (errorCode == 401) {
                            showMsgView("token过期，请重新登陆")
                        } else {
                            setDatas(obj)
                        }
                    } catch (e: Exception) {
                        Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }) { throwable ->
                    Toast.makeText(activity!!, throwable.message.toString(),Toast.LENGTH_SHORT)!!.show()
                }
        mCompositeDisposable?.add(disposable)
    }

    /**
     * 处理数据
     * @param res 数据
     */
    @Throws(JSONException::class)
    fun setDatas(res: String){
        // The reply is parsed again here. "msg" must be present even on code 200, because
        // getString throws if it is missing.
        val obj = JSONObject(res)
        val code = obj.getInt("code")
        val msg = obj.getString("msg")
        if (code == 200){
            // For example, data of undoneCount 3, doneCount 0 and cancelCount 1 shows badge 3 on
            // tab 0, hides the badge on tab 1 and shows badge 1 on tab 2.
            val value = obj.getJSONObject("data")
            val undoneCount = value.getInt("undoneCount")  // 未完成
            if (undoneCount > 0){
                mTabLayout!!.showMsg(0, undoneCount)
                mTabLayout!!.setMsgMargin(0,8f,12f)
                // The badge view is fetched after showMsg so its colour can be set; the safe call
                // skips styling if it comes back null.
                val msgTip0 = mTabLayout!!.getMsgView(0)
                msgTip0?.setBackgroundColor(Color.parseColor("#2182d1"))
            }else{
                mTabLayout!!.hideMsg(0)
            }
            val doneCount = value.getInt("doneCount")  // 已完成
            if (doneCount > 0){
                mTabLayout!!.showMsg(1, doneCount)
                mTabLayout!!.setMsgMargin(1,8f,12f)
                val msgTip1 = mTabLayout!!.getMsgView(1)
                msgTip1?.setBackgroundColor(Color.parseColor("#2182d1"))
            }else{
                mTabLayout!!.hideMsg(1)
            }
            val cancelCount = value.getInt("cancelCount")  // 已取消
            if (cancelCount > 0){
                mTabLayout!!.showMsg(2, cancelCount)
                mTabLayout!!.setMsgMargin(2,8f,12f)
                val msgTip2 = mTabLayout!!.getMsgView(2)
                msgTip2?.setBackgroundColor(Color.parseColor("#2182d1"))
            }else{
                mTabLayout!!.hideMsg(2)
            }

        }else{
            // On any code other than 200, the server's message is shown and the badges are not
            // changed.
            Toast.makeText(activity!!,msg, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * 显示对话框
     * @param msg 提示
     */
    private fun showMsgView(msg:String){
        // Confirming clears the token, userId and userinfo, opens the "/app/login" route and
        // finishes the host activity. Cancelling only closes the dialog and keeps the stored data.
        activity!!.alert("$msg", "提示"){
            yesButton {
                SPreference.getInstance(activity!!).token = null
                SPreference.getInstance(activity!!).userId = null
                SPreference.getInstance(activity!!).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                activity!!.finish()
            }
            noButton { }
        }.show()
    }


    companion object {
        /**
         * Takes no arguments, so the fragment carries no bundle state.
         */
        fun newInstance():JalnoVanOrderFragment{
            return JalnoVanOrderFragment()
        }
    }

}
