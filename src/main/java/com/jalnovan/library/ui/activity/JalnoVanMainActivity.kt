/*
 * Runs the main screen: a four-page ViewPager kept in step with a tab bar and with a toolbar whose
 * title and right-hand action depend on the page. On creation it builds the views, requests
 * permissions and, using the stored token and user JSON, asks the presenter for the driver's
 * profile. The reply comes back through getUserInfo, which either sends the user to login on code
 * 401 or hands the reply to setUserDatas. setUserDatas stores the profile, starts the question
 * dialog and MQTT service for certified drivers, and registers with the alct manager, whose
 * results return to onSuccess and onError. The current page index mIndex is shared by onCreate,
 * both listeners and onSaveInstanceState.
 */
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.mvp.contract.MyInfoContract
import com.jalnovan.library.mvp.presenter.MyInfoPresenter
import com.jalnovan.library.ui.adapter.MainViewPagerAdapter
import com.jalnovan.library.ui.fragment.JalnoVanDriverFragment
import com.jalnovan.library.ui.fragment.JalnoVanMyInfoFragment
import com.jalnovan.library.ui.fragment.JalnoVanOrderFragment
import com.jalnovan.library.ui.fragment.JalnoVanSourceMapFragment
import com.jalnovan.library.ui.service.JalnovanMQTTService
import com.jalnovan.library.ui.view.JalnoVanPrivacyAgreDialog
import com.jalnovan.library.ui.view.JalnoVanQuestionFragment
import com.quamero.jalnovan.view.SelectDialog
import com.jalnovan.library.utils.JalnoVanAlctManager
import com.jalnovan.library.utils.JalnoVanServiceUtils
import com.jalnovan.library.utils.SPreference
import com.quamero.jalnovan.entity.TabEntity
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.quamero.jalnovan.utils.FcfrtAppBhUtils

import kotlinx.android.synthetic.main.layout_jalnovan_main.*

import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

class JalnoVanMainActivity : CBaseActivity(), MyInfoContract.View, JalnoVanAlctManager.OnAlctResultListener, EasyPermissions.PermissionCallbacks {
    /**
     * Created on first use; attached in initDatas and detached in onDestroy, so view callbacks
     * only arrive between those two calls.
     */
    private val mPresenter: MyInfoPresenter by lazy { MyInfoPresenter() }
    /**
     * Read from preferences in initDatas and sent with the profile request.
     */
    private var token: String? = null
    /**
     * Set from the id in the stored user JSON before the profile request is made.
     */
    private var driverId: String? = null

    private var mTitle: TextView? = null
    private var mRightTitle: TextView? = null

    /**
     * All six are requested together under code 1001 by getPersimmions. call checks CALL_PHONE on
     * its own to choose between dialing directly and opening the dialer.
     */
    private val strs = arrayOf(
        android.Manifest.permission.ACCESS_FINE_LOCATION
        , android.Manifest.permission.ACCESS_COARSE_LOCATION
        , android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        , android.Manifest.permission.READ_EXTERNAL_STORAGE
        , android.Manifest.permission.CAMERA
        , android.Manifest.permission.CALL_PHONE)

    private var viewPagerAdapter: MainViewPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // mIndex already holds 0 from field initialisation. Restoring it here, before
        // super.onCreate and init, makes init select the page that was showing when state was
        // saved.
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("currTabIndex");
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_main)
        init()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which reports back through onPermissionsGranted or
        // onPermissionsDenied; both are empty here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Accepting stores the flag as true and runs init. Cancelling stores it as false and closes
     * the activity.
     */
    fun checkPrivacyAgre() {
        val dialog = JalnoVanPrivacyAgreDialog.newInstance()
        dialog.showF(this.supportFragmentManager, "privacyAgre")
        dialog.setOnSelectListener(object : JalnoVanPrivacyAgreDialog.OnSelectListener {
            override fun onSelect() {
                dialog.dismissAllowingStateLoss()
                SPreference.getInstance(this@JalnoVanMainActivity).privacyAgre = true
                init()
            }

            override fun onCancel() {
                dialog.dismissAllowingStateLoss()
                SPreference.getInstance(this@JalnoVanMainActivity).privacyAgre = false
                finish()
            }
        })
    }

    /**
     * Order matters: initView must run before initViewPger, because that step attaches a click
     * listener to mRightTitle. Tabs and pages must also exist before currentTab and currentItem
     * are set to mIndex.
     */
    fun init() {
        initView()
        initTab()
        initViewPger()
        getPersimmions()
        initDatas()
        tab_layout.currentTab = mIndex
        viewPager.currentItem = mIndex
        mTitle?.text = mTitles[mIndex]
        // Same toolbar rules as the tab listener and updateToolbar. Pages 2 and 3 hide the
        // toolbar, while pages 0 and 1 show the right menu with the label that its click handler
        // later checks.
        when (mIndex) {
            0 -> {
                layout_toolbar.visibility = View.VISIBLE
                mRightTitle?.visibility = View.VISIBLE
                mRightTitle?.text = "咨询热线"
            }
            1 -> {
                layout_toolbar.visibility = View.VISIBLE
                mRightTitle?.visibility = View.VISIBLE
                mRightTitle?.text = "找货"
            }
            2 -> {
                layout_toolbar.visibility = View.GONE
            }
            3 -> {
                layout_toolbar.visibility = View.GONE
            }
            else -> {
                mRightTitle?.visibility = View.GONE
                layout_toolbar.visibility = View.VISIBLE
            }
        }
    }

    fun initDatas() {
        mPresenter.attachView(this)
        token = SPreference.getInstance(this).token
        // A null or empty token stops loading here and offers to clear the session and return to
        // login; the presenter is never called.
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        val u = SPreference.getInstance(this).userinfo
        if (u!!.isEmpty()) {
            showMsgView("用户信息为空，请重新登陆！")
            return
        } else {
            // The stored user JSON is parsed with this date pattern for the date fields of
            // CpmttDriverInfo.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val info = gson.fromJson(u, CpmttDriverInfo::class.java)
            if (info != null) {
                driverId = info.id
                // The request body is {"userId": id}, sent with the token; the response arrives in
                // getUserInfo.
                val obj = JSONObject()
                obj.put("userId", info.id)
                mPresenter.getUserInfo(obj, token!!)
            } else {
                showMsgView("用户信息为空，请重新登陆！")
                return
            }
        }
    }

    /**
     * Parses the profile reply. Only code 200 reads the data object; any other code shows the
     * server's msg as a toast. A missing code or data field throws JSONException, which is printed
     * and otherwise ignored.
     */
    fun setUserDatas(data: String) {
        Log.e("setUserDatas", "setUserDatas==${data}")
        try {
            val obj = JSONObject(data)
            val code = obj.getInt("code")
            val msg = obj.optString("msg")
            if (code == 200) {
                val info = obj.getJSONObject("data")
                val gson = Gson()
                val idAndPhone = gson.fromJson(info.toString(), CpmttDriverInfo::class.java)
                // The phone number is stored as the user id, and userinfo is overwritten with the
                // fresh server data, so the next initDatas reads this version.
                SPreference.getInstance(this).setUserId(idAndPhone.phone)
                SPreference.getInstance(this).userinfo = info.toString()
                val u = info.toString()
                if (!u.isNullOrEmpty()) {
                    val info = gson.fromJson(info.toString(), CpmttDriverInfo::class.java)
                    if (info == null) {
                        showRzViews("用户未认证，请进行实名认证！")
                    } else {
                        // Only the exact value "Y" counts as passed. That path shows the question
                        // dialog and starts the MQTT service keyed by phone; any other value
                        // prompts the user to redo real-name verification.
                        if (info.isCertificationPassed == "Y") {
                            initQuestion()
                            startLocalService(info.phone)
                        } else {
                            showRzViews("用户认证未通过，请重新进行实名认证！")
                        }
                        // This runs whether or not certification passed: a non-empty alct value is
                        // turned back into JSON and registered with the identity number.
                        val alct = info.alct
                        if (alct != null && !alct.isEmpty()) {
                            val alctStr = gson.toJson(alct)
                            doRegistAlct(alctStr, info.identityNo)
                        }
                    }
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the service only when it is not already running, passing the phone number as the "id"
     * extra.
     */
    fun startLocalService(mobile: String?) {
        val local = Intent(this, JalnovanMQTTService::class.java)
        // The service is matched by this class-name string, so renaming JalnovanMQTTService
        // without updating the string means it is never found running and gets started again.
        if (!JalnoVanServiceUtils.isServiceWork(this, "com.jalnovan.library.ui.service.JalnovanMQTTService")) {
            local.putExtra("id", mobile)
            // From Android O a background start must use startForegroundService, and the service
            // is then required by the platform to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(local)
            } else {
                startService(local)
            }
        }
    }

    fun doRegistAlct(array: String, driverIdentity: String?) {
        // A new manager is built on each call; its results come back to this activity's onSuccess
        // and onError.
        val manager = JalnoVanAlctManager.newInstance(this)
        manager.setOnAlctResultListener(this)
        manager.alctRegister(array, driverIdentity)
    }

    fun initQuestion() {
        val dialog = JalnoVanQuestionFragment.getInstance()
        dialog.show(supportFragmentManager, "questionDialog")
        dialog.setOnQuestionSelectListener(object : JalnoVanQuestionFragment.OnQuestionSelectListener {
            // Both answers end in the battery-optimisation request; the answer only changes which
            // toast is shown.
            override fun onQuestionSelect(isTrue: Boolean) {
                dialog.dismissAllowingStateLoss()
                if (isTrue) {
                    val toast = Toast.makeText(this@JalnoVanMainActivity, "回答正确！", Toast.LENGTH_SHORT)
                    toast.show()
                    doIgnoreBatteryOptimization()
                } else {
                    val toast = Toast.makeText(this@JalnoVanMainActivity, "回答错误！", Toast.LENGTH_SHORT)
                    toast.show()
                    doIgnoreBatteryOptimization()
                }
            }

            override fun onTextGoClick() {
            }
        })
    }

    fun doIgnoreBatteryOptimization() {
        // Battery-optimisation exemption exists only from API 23, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)) {
                FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(this);
            }
        }
    }

    fun getPersimmions() {
        // Asks only when at least one permission is missing; EasyPermissions shows the rationale
        // text before the system prompt.
        if (!EasyPermissions.hasPermissions(this, *strs)) {
            EasyPermissions.requestPermissions(this, "货运快车应用需要以下权限，请允许", 1001, *strs);
        }
    }

    fun initView() {
        mTitle = findViewById(R.id.tv_title)
        // Defaults for page 0; init then overwrites them for the restored mIndex.
        mTitle?.text = "运单"
        mRightTitle = findViewById(R.id.tv_right_menu)
        mRightTitle?.text = "咨询热线"
    }

    private fun initViewPger() {
        // Fragment order must match the indexes of mTitles, mTabSelect and mTabUnSelect, since
        // tabs, titles and pages are all matched by position.
        fragments.add(JalnoVanOrderFragment.newInstance())
        fragments.add(JalnoVanSourceMapFragment.newInstance())
        fragments.add(JalnoVanDriverFragment.newInstance())
        fragments.add(JalnoVanMyInfoFragment.newInstance())
        viewPagerAdapter = MainViewPagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter = viewPagerAdapter
        // A limit of 4 covers the three other pages, so every fragment stays alive while swiping.
        viewPager.offscreenPageLimit = 4
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // A swipe updates mIndex, the tab bar and the toolbar, keeping them in step with tab
            // clicks.
            override fun onPageSelected(position: Int) {
                mIndex = position
                tab_layout.currentTab = position
                updateToolbar(position)
            }
        })
        mRightTitle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The action is chosen by the label text, so the hotline label must stay identical
                // in initView, init, initTab and updateToolbar. Any other label opens the source
                // list.
                if (mRightTitle?.text.toString() == "咨询热线") {
                    confirmUserPhone()
                } else {
                    val sourceListIntent = Intent(this@JalnoVanMainActivity, JalnoVanSourceListActivity::class.java)
                    startActivity(sourceListIntent)
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                }
            }
        })
    }

    /**
     * For example, position 1 shows the toolbar with the find-goods label, while position 3 hides
     * the toolbar and leaves the right title unchanged under it.
     */
    private fun updateToolbar(position: Int) {
        mTitle?.text = mTitles[position]
        layout_toolbar.visibility = if (position == 2 || position == 3) View.GONE else View.VISIBLE
        if (position == 0 || position == 1) {
            mRightTitle?.visibility = View.VISIBLE
            mRightTitle?.text = if (position == 0) "咨询热线" else "找货"
        } else if (position > 3) {
            mRightTitle?.visibility = View.GONE
        }
    }

    private val phoneNum = arrayOf("13000000001", "13000000002", "13000000003")
    private fun confirmUserPhone() {
        // List order matches phoneNum, so the clicked position maps straight to the number at that
        // index.
        val list = ArrayList<String>()
        list.add("平台运营：" + phoneNum[0])
        list.add("客户服务：" + phoneNum[1])
        list.add("应急救援：" + phoneNum[2])
        showDialog(object : SelectDialog.SelectDialogListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> call(phoneNum[0])
                    1 -> call(phoneNum[1])
                    2 -> call(phoneNum[2])
                }
            }
        }, list)
    }

    private fun call(num: String) {
        // ACTION_CALL dials at once and needs CALL_PHONE. Without that permission, ACTION_DIAL
        // opens the dialer with the number filled in.
        val intent = Intent(if (EasyPermissions.hasPermissions(this, android.Manifest.permission.CALL_PHONE)) Intent.ACTION_CALL else Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:" + num)
        startActivity(intent)
    }

    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this@JalnoVanMainActivity, R.style.transparentFrameWindowStyle,
            listener, names)
        // Showing a dialog on a finishing activity can fail on the platform, so it is skipped
        // then. The dialog is still returned.
        if (!isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * These three arrays are read in parallel: index i gives tab i its title, selected icon and
     * unselected icon.
     */
    private val mTitles = arrayOf("运单", "货源", "司机", "我的")
    private val mTabSelect = intArrayOf(
        R.mipmap.icon_c_order_select,
        R.mipmap.img_hy_select,
        R.mipmap.icon_c_driver_select,
        R.mipmap.img_wd_select)
    private val mTabUnSelect = intArrayOf(
        R.mipmap.icon_c_order_normal,
        R.mipmap.img_hy_normal,
        R.mipmap.icon_c_driver_normal,
        R.mipmap.img_wd_normal)
    private val mTabEntity = ArrayList<CustomTabEntity>()
    private val fragments = ArrayList<Fragment>()
    private var mIndex: Int = 0

    private fun initTab() {
        // Appends one entry per title to mTabEntity.
        for (i in mTitles.indices) {
            mTabEntity.add(TabEntity(mTitles[i], mTabSelect[i], mTabUnSelect[i]))
        }
        tab_layout.setTabData(mTabEntity)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            // A tab click moves the pager and sets mIndex, title and toolbar with the same rules
            // as init.
            override fun onTabSelect(position: Int) {
                mIndex = position
                viewPager.currentItem = position
                mTitle?.text = mTitles[position]
                when (position) {
                    0 -> {
                        layout_toolbar.visibility = View.VISIBLE
                        mRightTitle?.visibility = View.VISIBLE
                        mRightTitle?.text = "咨询热线"
                    }
                    1 -> {
                        layout_toolbar.visibility = View.VISIBLE
                        mRightTitle?.visibility = View.VISIBLE
                        mRightTitle?.text = "找货"
                    }
                    2 -> {
                        layout_toolbar.visibility = View.GONE
                    }
                    3 -> {
                        layout_toolbar.visibility = View.GONE
                    }
                    else -> {
                        mRightTitle?.visibility = View.GONE
                        layout_toolbar.visibility = View.VISIBLE
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun showRzViews(msg: String) {
        // Yes opens the real-name verification screen; no only closes the alert.
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                startActivity(Intent(this@JalnoVanMainActivity, JalnoVanRZTextActivity::class.java))
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
    }

    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                // Clearing the token, user id and user info before routing to /app/login means the
                // next launch starts from an empty session.
                SPreference.getInstance(this@JalnoVanMainActivity).token = null
                SPreference.getInstance(this@JalnoVanMainActivity).setUserId(null)
                SPreference.getInstance(this@JalnoVanMainActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            // Declining leaves the user on this screen with no profile loaded.
            negativeButton(android.R.string.no) {
            }
        }.show()
    }

    private var mExitTime = 0L
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //按下返回键时，两秒内再按一次退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always counts as first. For example, a
            // press at t sets mExitTime = t, a second press before t + 2000 ms closes the app, and
            // a later press restarts the two-second window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                mExitTime = System.currentTimeMillis()
                val toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                toast.show()
            } else {
                finish()
                System.exit(0)
            }
            // The back key is always consumed, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSuccess(type: Int, uWaybill: CspsWaybill?) {
        Log.e("MainAlctArr", "type==$type")
        // Only type 1 is treated as a successful login; other types are just logged.
        if (type == 1) {
            Log.e("alct ", "msg==安联登录成功")
        }
    }

    override fun onError(type: Int, uWaybill: CspsWaybill?, msg: String?) {
        Log.e("MainAlctArr", "type==$type")
        // Only type 2 shows an alert; both of its buttons just close it.
        if (type == 2) {
            Log.e("alct error", "msg==$msg")
            alert("登录错误:$msg\n联系客服！！", "提示") {
                positiveButton(android.R.string.yes) {
                }
                negativeButton(android.R.string.no) {
                }
            }.show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The index is saved only once the layout exists; onCreate reads it back under the same
        // key.
        if (tab_layout != null) {
            outState.putInt("currTabIndex", mIndex);
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy, so presenter callbacks stop reaching this view.
        mPresenter.detachView()
    }

    /**
     * This callback and the view and permission callbacks below it are left empty, so those
     * presenter and EasyPermissions events have no effect here.
     */
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun showEmpty() {
    }

    override fun showError(errorMsg: String) {
    }

    override fun tokenTimeOut() {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun getUserInfo(data: String) {
        Log.e("MaingetUserInfo", "MaingetUserInfo==${data}")
        val obj = JSONObject(data)
        val code = obj.getInt("code")
        // Code 401 means the token has expired and leads to the login prompt. Every other code,
        // including errors, goes to setUserDatas, which shows the server's msg for anything other
        // than 200.
        if (code == 401) {
            showMsgView("token过期，请重新登陆")
        } else {
            setUserDatas(data)
        }
    }
}
